package com.zaldeto.android.center.social.callback;

import com.zaldeto.android.center.social.entities.ThirdInfoEntity;

/**
 * 第三方登录结果回调
 */
public interface SocialLoginCallback {

    /** 授权成功 */
    void loginSuccess(ThirdInfoEntity infoEntity);

    /** 授权失败或取消 */
    void socialError(String message);
}
