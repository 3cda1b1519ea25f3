/*
 * Adds the shared request fields to a caller's parameter map before a request is sent.
 */
package com.zaldeto.android.center.http;

import com.zaldeto.android.center.base.BaseApplication;
import com.zaldeto.android.center.preference.PreferenceHelper;
import com.zaldeto.android.center.util.CommonUtils;

import java.util.HashMap;

/**
 * 每个请求都带的公共参数
 */
public class CommonParams {

    /**
     * 加入 token、时间戳（毫秒）和应用版本号，返回同一个 map
     */
    public static HashMap<String, Object> commonParams(HashMap<String, Object> params) {
        // Changes the caller's map in place and overwrites any existing token, timestamp or
        // version entries.
        params.put("token", PreferenceHelper.getUserToken());
        params.put("timestamp", System.currentTimeMillis());
        BaseApplication application = BaseApplication.getInstance();
        // Sends an empty version when the application instance is not yet available.
        params.put("version", application == null ? "" : CommonUtils.getVersion(application));
        return params;
    }
}
