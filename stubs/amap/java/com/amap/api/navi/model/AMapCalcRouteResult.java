/* Stand-in for the AMap navigation SDK: the outcome of a route calculation (error code 0 is
   success). */
package com.amap.api.navi.model;

public class AMapCalcRouteResult {

    public static final int SUCCESS = 0;
    /** A start or end point is missing or not a valid coordinate. */
    public static final int ERROR_INVALID_POINT = 1;

    private final int errorCode;

    public AMapCalcRouteResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
