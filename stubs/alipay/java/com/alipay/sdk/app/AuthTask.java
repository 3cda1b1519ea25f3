/* Stand-in for the Alipay SDK's account authorisation task: no Alipay account can be reached
 * here, so every authorisation answers "cancelled by the user" (resultStatus 6001). */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    private static final String TAG = "AlipayStandIn";

    private final Activity activity;

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * 授权：替身总是回答用户取消
     * @param authInfo 授权信息串
     * @param isShowLoading 是否显示加载
     */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Log.i(TAG, "authV2 cancelled: " + authInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
