/*
 * Rx subscriber that turns a request's result into one success or failure callback. onNext and
 * onError both hide the loading dialog first. Errors are normalised to ApiException and logged
 * with the request params. The default onSuccess/onFail wrap the payload or error text in a
 * Message for subclasses that override the Message variants. The loading dialog is shown on the
 * current activity when subscription starts.
 */
package com.zaldeto.android.center.http.response;

import android.os.Message;

import com.zaldeto.android.center.util.LogUtils;
import com.zenvirix.base.BaseActivity;
import com.zenvirix.rnmodule.ReactNativeModule;

import java.util.HashMap;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * 请求结果的订阅者。调用方重写 onSuccess / onFail 之一，
 * 或者重写 onSuccessMessage / onFailMessage（Message.obj 是数据，或失败的文字）。
 * isLoading 为 true 时，请求期间在当前页面显示加载框。
 */
public class SubscriberResult<T> extends DisposableSubscriber<T> {
    private static final String TAG = "SubscriberResult";

    private final HashMap<String, Object> params;
    private final boolean isLoading;
    /**
     * Remembers which activity showed the dialog, so hideLoading targets it even if the current
     * activity has changed since.
     */
    private BaseActivity loadingActivity;

    public SubscriberResult(HashMap<String, Object> params, boolean isLoading) {
        this.params = params;
        this.isLoading = isLoading;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isLoading) {
            showLoading();
        }
    }

    @Override
    public void onNext(T t) {
        // The dialog is hidden before the callback runs, so a callback that opens another screen
        // doesn't leave it behind.
        hideLoading();
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        hideLoading();
        ApiException apiException;
        if (e instanceof ApiException) {
            apiException = (ApiException) e;
        } else {
            // Falls back to toString when the message is null, so onFail always gets non-null
            // text.
            String text = e.getMessage() == null ? e.toString() : e.getMessage();
            apiException = new ApiException(ApiException.CODE_ERROR, text);
        }
        LogUtils.e(TAG, "request " + params + " failed: " + apiException.getCode() + " " + apiException.getMessage());
        onFail(apiException);
    }

    /**
     * 调用方订阅后马上调用 onComplete，所以这里什么都不做，请求不会被取消；
     * 结果仍由 onNext / onError 送达。
     */
    @Override
    public void onComplete() {
    }

    public void onSuccess(T t) {
        Message message = Message.obtain();
        // obj holds the data as received. Subclasses that override onSuccess skip the Message path
        // entirely.
        message.obj = t;
        onSuccessMessage(message);
    }

    protected void onFail(ApiException e) {
        Message message = Message.obtain();
        message.obj = e.getMessage();
        onFailMessage(message);
    }

    protected void onSuccessMessage(Message message) {
    }

    protected void onFailMessage(Message message) {
    }

    /**
     * 订阅可能在后台线程（如预约单轮询），所以在页面的 UI 线程上显示
     */
    private void showLoading() {
        try {
            BaseActivity activity = ReactNativeModule.getCurentActivity();
            if (activity == null) {
                return;
            }
            loadingActivity = activity;
            // The lambda uses the captured activity, so the dialog opens on the same screen that
            // was recorded.
            activity.runOnUiThread(() -> activity.showLoading(""));
        } catch (Exception e) {
            LogUtils.e(TAG, "showLoading: " + e.getMessage());
        }
    }

    private void hideLoading() {
        BaseActivity activity = loadingActivity;
        if (activity == null) {
            return;
        }
        // The field is cleared before posting, so a second call does nothing.
        loadingActivity = null;
        activity.runOnUiThread(activity::hideLoading);
    }
}
