/*
 * Immutable result handed to SocialLoginCallback.loginSuccess; each level sets its single field
 * once in the constructor, so the code inside cannot change after creation.
 */
package com.zaldeto.android.center.social.entities;

/**
 * 第三方登录得到的信息
 */
public class ThirdInfoEntity {

    private final WxInfo wxInfo;

    public ThirdInfoEntity(WxInfo wxInfo) {
        this.wxInfo = wxInfo;
    }

    public WxInfo getWxInfo() {
        return wxInfo;
    }

    /**
     * 微信授权结果：换取用户信息用的 code
     */
    public static class WxInfo {
        private final String code;

        public WxInfo(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
