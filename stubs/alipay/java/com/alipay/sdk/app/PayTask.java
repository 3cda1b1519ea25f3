/* Stand-in for the Alipay SDK's payment task (billing): no payment can be made here, so every
 * payment answers "cancelled by the user" (resultStatus 6001) and nothing is paid. */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String TAG = "AlipayStandIn";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * 发起支付：替身总是回答用户取消（未支付）
     * @param orderInfo 订单信息串
     * @param isShowPayLoading 是否显示加载
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Log.i(TAG, "payV2 cancelled (unpaid): " + orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
