/* Stand-in for the AMap track SDK: what every track query answer carries, an error code
 * (0 = success) and its message. */
package com.amap.api.track.query.model;

public class BaseResponse {
    public static final int SUCCESS = 0;

    private final int errorCode;
    private final String errorMsg;

    public BaseResponse(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }
}
