/*
 * Starts a WeChat authorization login and routes the asynchronous answer back to the caller.
 * loginWX stores the caller's callback and sends the request. onWXAuthResp, called by the activity
 * that receives the SDK's reply, takes that callback out once and turns the error code into either
 * success with the auth code or a readable error. Only one login waits at a time, so a new loginWX
 * replaces any callback still pending.
 */
package com.zaldeto.android.center.util;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zaldeto.android.center.constant.CenterConstant;
import com.zaldeto.android.center.social.callback.SocialLoginCallback;
import com.zaldeto.android.center.social.entities.ThirdInfoEntity;

/**
 * 第三方登录入口：SocialUtil.INSTANCE.socialHelper
 */
public class SocialUtil {

    /**
     * A single process-wide instance. The helper hangs off it as a final field, so every caller
     * shares the same pending callback.
     */
    public static final SocialUtil INSTANCE = new SocialUtil();

    public final SocialHelper socialHelper = new SocialHelper();

    private SocialUtil() {
    }

    /**
     * 微信登录：发出授权请求，微信的答复经 WXEntryActivity 交回 onWXAuthResp
     */
    public static class SocialHelper {

        private static final String TAG = "SocialHelper";

        /** 等待微信答复的回调 */
        private SocialLoginCallback pendingLoginCallback;

        private SocialHelper() {
        }

        public synchronized void loginWX(Activity activity, SocialLoginCallback callback) {
            IWXAPI api = WXAPIFactory.createWXAPI(activity, CenterConstant.WX_ID, true);
            // If WeChat is not installed, the callback fails at once and nothing is stored.
            if (!api.isWXAppInstalled()) {
                callback.socialError("您还未安装微信");
                return;
            }
            api.registerApp(CenterConstant.WX_ID);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "login_" + System.currentTimeMillis();
            // Stored before sendReq so that a reply arriving quickly still finds it. It is cleared
            // again if sending fails, so a later stray reply is only logged.
            pendingLoginCallback = callback;
            if (!api.sendReq(req)) {
                pendingLoginCallback = null;
                callback.socialError("微信登录请求失败");
            }
        }

        /**
         * 微信登录的答复（WXEntryActivity 调用）
         */
        public void onWXAuthResp(BaseResp resp) {
            SocialLoginCallback callback;
            synchronized (this) {
                // Read and cleared under the lock, so one response reaches its callback at most
                // once, while the callbacks themselves run outside the lock.
                callback = pendingLoginCallback;
                pendingLoginCallback = null;
            }
            if (callback == null) {
                LogUtils.e(TAG, "auth response without a pending login");
                return;
            }
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // Only a successful response is cast to SendAuth.Resp. Its code is the value
                    // passed on inside ThirdInfoEntity.
                    SendAuth.Resp authResp = (SendAuth.Resp) resp;
                    callback.loginSuccess(new ThirdInfoEntity(new ThirdInfoEntity.WxInfo(authResp.code)));
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    callback.socialError("微信登录已取消");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    callback.socialError("微信授权被拒绝");
                    break;
                default:
                    // For any other code, the SDK's error text is appended when there is one.
                    callback.socialError("微信登录失败" + (resp.errStr == null ? "" : "：" + resp.errStr));
                    break;
            }
        }
    }
}
