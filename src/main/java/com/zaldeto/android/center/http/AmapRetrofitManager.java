/*
 * Retrofit client whose base URL comes from the TRACK_BASE_URL meta-data key.
 */
package com.zaldeto.android.center.http;

/**
 * 轨迹 Web 服务（轨迹点上传）的 Retrofit，地址取清单 meta-data TRACK_BASE_URL
 */
public class AmapRetrofitManager extends RetrofitManager {

    private AmapRetrofitManager() {
        super("TRACK_BASE_URL");
    }

    public static AmapRetrofitManager newInstance() {
        return new AmapRetrofitManager();
    }
}
