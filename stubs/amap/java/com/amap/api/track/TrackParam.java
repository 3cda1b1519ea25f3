/* Stand-in for the AMap track SDK: which service, terminal and track a started track service
 * records into. */
package com.amap.api.track;

public class TrackParam {
    private final long serviceId;
    private final long terminalId;
    private long trackId = -1;

    public TrackParam(long serviceId, long terminalId) {
        this.serviceId = serviceId;
        this.terminalId = terminalId;
    }

    public long getServiceId() {
        return serviceId;
    }

    public long getTerminalId() {
        return terminalId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public long getTrackId() {
        return trackId;
    }
}
