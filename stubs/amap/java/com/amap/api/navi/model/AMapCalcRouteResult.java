/* Stand-in for the AMap navigation SDK: the outcome of a route calculation (error code 0 is
   success; the route ids of the result). */
package com.amap.api.navi.model;

public class AMapCalcRouteResult {

    public static final int SUCCESS = 0;
    /** A start or end point is missing or not a valid coordinate. */
    public static final int ERROR_INVALID_POINT = 1;

    private final int errorCode;
    private final int[] routeid;
    private final int calcRouteType;
    private final String errorDescription;

    public AMapCalcRouteResult(int errorCode, int[] routeid, int calcRouteType, String errorDescription) {
        this.errorCode = errorCode;
        this.routeid = routeid;
        this.calcRouteType = calcRouteType;
        this.errorDescription = errorDescription;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int[] getRouteid() {
        return routeid;
    }

    /** 0 drive, 1 ride. */
    public int getCalcRouteType() {
        return calcRouteType;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
