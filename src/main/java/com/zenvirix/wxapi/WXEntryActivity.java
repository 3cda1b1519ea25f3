/*
 * Activity that the WeChat SDK opens to deliver results back to the app. Each intent, whether the
 * first one or one delivered again through onNewIntent, goes to IWXAPI.handleIntent, which calls
 * onReq or onResp. Sign-in replies go to SocialUtil's helper, other replies are logged, and the
 * activity finishes on every path.
 */
package com.zenvirix.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zaldeto.android.center.constant.CenterConstant;
import com.zaldeto.android.center.util.LogUtils;
import com.zaldeto.android.center.util.SocialUtil;

/**
 * 微信回调页：接收微信的答复（登录授权交给 SocialUtil），处理完即关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument, false, turns off the SDK's signature check.
        api = WXAPIFactory.createWXAPI(this, CenterConstant.WX_ID, false);
        handleWxIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent for any later reads.
        setIntent(intent);
        handleWxIntent(intent);
    }

    private void handleWxIntent(Intent intent) {
        try {
            // handleIntent returns false when the intent carries nothing it can dispatch; the
            // screen then has nothing to wait for and closes.
            if (!api.handleIntent(intent, this)) {
                finish();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "handleIntent: " + e.getMessage());
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SocialUtil.INSTANCE.socialHelper.onWXAuthResp(resp);
        } else {
            // 分享等其他答复只记录
            LogUtils.i(TAG, "wx resp type=" + resp.getType() + " errCode=" + resp.errCode);
        }
        finish();
    }
}
