/* Stand-in for the AMap track SDK: asks the distance of a terminal's track between two times
 * (epoch milliseconds). */
package com.amap.api.track.query.model;

public class DistanceRequest {
    private final long serviceId;
    private final long terminalId;
    private final long startTime;
    private final long endTime;
    private final long trackId;

    public DistanceRequest(long serviceId, long terminalId, long startTime, long endTime, long trackId) {
        this.serviceId = serviceId;
        this.terminalId = terminalId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.trackId = trackId;
    }

    public long getServiceId() {
        return serviceId;
    }

    public long getTerminalId() {
        return terminalId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getTrackId() {
        return trackId;
    }
}
