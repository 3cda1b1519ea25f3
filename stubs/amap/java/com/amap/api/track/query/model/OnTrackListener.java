/* Stand-in for the AMap track SDK: the callbacks of the track queries. */
package com.amap.api.track.query.model;

public interface OnTrackListener {
    void onQueryTerminalCallback(QueryTerminalResponse queryTerminalResponse);

    void onCreateTerminalCallback(AddTerminalResponse addTerminalResponse);

    void onDistanceCallback(DistanceResponse distanceResponse);

    void onLatestPointCallback(LatestPointResponse latestPointResponse);

    void onAddTrackCallback(AddTrackResponse addTrackResponse);

    void onParamErrorCallback(ParamErrorResponse paramErrorResponse);

    void onQueryTrackCallback(QueryTrackResponse queryTrackResponse);

    void onHistoryTrackCallback(HistoryTrackResponse historyTrackResponse);
}
