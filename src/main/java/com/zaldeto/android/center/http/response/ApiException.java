/*
 * Checked exception holding a numeric code next to the message. Server failures keep their code,
 * and other errors are wrapped with CODE_ERROR.
 */
package com.zaldeto.android.center.http.response;

/**
 * 请求失败：服务端返回的失败码和说明，或网络/解析错误（code 为 CODE_ERROR）。
 */
public class ApiException extends Exception {
    /** 不是服务端返回的失败（连接失败、超时、解析错误等） */
    public static final int CODE_ERROR = -1;

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
