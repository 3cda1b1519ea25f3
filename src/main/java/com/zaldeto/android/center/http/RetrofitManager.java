/*
 * Builds a Retrofit instance for a base URL read from manifest meta-data, using Gson conversion
 * and RxJava2 call adapters. All instances, including the subclass for the track service, share
 * one lazily built OkHttpClient. Callers create a manager and then ask it for API interfaces.
 */
package com.zaldeto.android.center.http;

import com.zaldeto.android.center.constant.CenterConstant;
import com.zaldeto.android.center.util.CommonUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 公司接口的 Retrofit，地址取清单 meta-data API_BASE_URL
 */
public class RetrofitManager {
    /**
     * Shared across all managers, so connection pooling and timeouts are common to every service.
     */
    private static OkHttpClient client;

    private final Retrofit retrofit;

    protected RetrofitManager(String baseUrlKey) {
        // The meta-data value is turned into text with String.valueOf before Retrofit checks it as
        // a URL.
        retrofit = new Retrofit.Builder()
                .baseUrl(String.valueOf(CommonUtils.getMetaData(baseUrlKey)))
                .client(getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static RetrofitManager newInstance() {
        return new RetrofitManager("API_BASE_URL");
    }

    public <T> T getApiService(Class<T> service) {
        // Each call creates a new proxy for the interface on the same Retrofit.
        return retrofit.create(service);
    }

    /**
     * 所有请求共用一个 OkHttpClient，超时见 CenterConstant（毫秒）
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(CenterConstant.CONNECT_TIME_OUT, TimeUnit.MILLISECONDS)
                    .readTimeout(CenterConstant.READ_TIME_OUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(CenterConstant.WRITE_TIME_OUT, TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }
}
