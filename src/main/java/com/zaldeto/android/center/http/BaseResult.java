/*
 * Generic response envelope. It has no setters, so Gson fills its fields by reflection through the
 * converter set in RetrofitManager.
 */
package com.zaldeto.android.center.http;

/**
 * 接口统一返回格式：{"code":1,"message":"...","data":...}
 * code 等于 CenterConstant.RESPONSE_SUCCESS (1) 为成功，其它为失败，message 是服务端的说明。
 */
public class BaseResult<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
