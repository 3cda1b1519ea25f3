/*
 * Helpers for Rx request chains: a transformer that sets request and result threads, and a mapper
 * that unpacks BaseResult into its data or raises ApiException for SubscriberResult to report.
 */
package com.zaldeto.android.center.http;

import com.zaldeto.android.center.constant.CenterConstant;
import com.zaldeto.android.center.http.response.ApiException;

import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * 请求的线程切换和结果解包
 */
public class FlowableManager {

    /**
     * 请求在 io 线程执行，结果回到主线程
     */
    public static <T> FlowableTransformer<T, T> rxSchedulerHelper() {
        // subscribeOn puts the network call on the io pool, and observeOn delivers onNext and
        // onError on the Android main thread.
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 解包 BaseResult：code == CenterConstant.RESPONSE_SUCCESS 时返回 data，
     * 否则抛出 ApiException(code, message)，由 SubscriberResult.onFail 收到。
     * rxjava 的 map 不能返回 null，而调用方都要用 data（OrderInfoBean、JsonElement、Boolean），
     * 所以成功却没有 data 也当作失败：ApiException(code, "返回数据为空")。
     */
    public static class ResultLFunction<T> implements Function<BaseResult<T>, T> {
        @Override
        public T apply(BaseResult<T> result) throws Exception {
            // The code is checked first, so a failed response reports the server's message even
            // when data is also null.
            if (result.getCode() != CenterConstant.RESPONSE_SUCCESS) {
                throw new ApiException(result.getCode(), result.getMessage());
            }
            if (result.getData() == null) {
                throw new ApiException(result.getCode(), "返回数据为空");
            }
            return result.getData();
        }
    }
}
