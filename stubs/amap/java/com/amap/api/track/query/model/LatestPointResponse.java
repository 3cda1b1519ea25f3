/* Stand-in for the AMap track SDK: the answer type of a track query callback. */
package com.amap.api.track.query.model;

public class LatestPointResponse extends BaseResponse {
    public LatestPointResponse(int errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }
}
