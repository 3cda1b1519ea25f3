/* Stand-in for the AMap track SDK's client (the track service and its server): startTrack /
 * stopTrack / startGather / stopGather answer through the OnTrackLifecycleListener with the SDK's
 * success codes (2005 started, 2007 already started, 2014 stopped, 2010 gathering started, 2009
 * already gathering, 2013 gathering stopped); the other codes are this stand-in's own. While
 * gathering, the fixes of the location stand-in (Android's LocationManager) are kept in an
 * in-memory store per service/terminal/track, and queryDistance answers from that store (the sum
 * of the great-circle legs between the fixes of the asked time span). Callbacks come on the main
 * thread. */
package com.amap.api.track;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.track.query.model.DistanceRequest;
import com.amap.api.track.query.model.DistanceResponse;
import com.amap.api.track.query.model.OnTrackListener;
import com.amap.api.track.query.model.ParamErrorResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AMapTrackClient {
    public static final int BIND_SERVICE_SUCCESS = 0;
    public static final int START_TRACK_SUCCESS = 2005;
    public static final int START_TRACK_ALREADY_STARTED = 2007;
    public static final int STOP_TRACK_SUCCESS = 2014;
    public static final int START_GATHER_ALREADY_STARTED = 2009;
    public static final int START_GATHER_SUCCESS = 2010;
    public static final int STOP_GATHER_SUCCESS = 2013;
    /** 本替身自己的错误码 */
    public static final int ERROR_PARAM = 2101;
    public static final int ERROR_TRACK_NOT_STARTED = 2102;
    public static final int ERROR_GATHER_NOT_STARTED = 2103;
    public static final int ERROR_TRACK_NOT_FOUND = 2104;

    /** 轨迹点：service/terminal/track -> 采集的定位 */
    private static final Map<String, List<Location>> STORE = new HashMap<>();
    private static long nextTrackId = 1;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int gatherIntervalSeconds = 5;

    private TrackParam current;
    private String currentKey;
    private AMapLocationClient gatherClient;

    public AMapTrackClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * @param gatherInterval 采集间隔（秒）
     * @param packInterval 打包上传间隔（秒）；替身的存储即时写入，不需要打包
     */
    public void setInterval(int gatherInterval, int packInterval) {
        this.gatherIntervalSeconds = Math.max(1, gatherInterval);
    }

    public synchronized void startTrack(TrackParam param, OnTrackLifecycleListener listener) {
        if (param == null || param.getServiceId() <= 0 || param.getTerminalId() <= 0) {
            post(listener, Step.START_TRACK, ERROR_PARAM, "invalid service or terminal id");
            return;
        }
        if (current != null) {
            post(listener, Step.START_TRACK, START_TRACK_ALREADY_STARTED, "track service already started");
            return;
        }
        post(listener, Step.BIND, BIND_SERVICE_SUCCESS, "service bound");
        long trackId = param.getTrackId();
        synchronized (STORE) {
            if (trackId <= 0) {
                // 不给轨迹 ID 时新建一条
                trackId = nextTrackId++;
                param.setTrackId(trackId);
            } else if (trackId >= nextTrackId) {
                nextTrackId = trackId + 1;
            }
            currentKey = key(param.getServiceId(), param.getTerminalId(), trackId);
            if (!STORE.containsKey(currentKey)) {
                STORE.put(currentKey, new ArrayList<Location>());
            }
        }
        current = param;
        post(listener, Step.START_TRACK, START_TRACK_SUCCESS, "track service started, trackId " + trackId);
    }

    /**
     * The param is never read here, so stopTrack ends whichever track this client started,
     * whatever ids it holds; the SDK's stopTrack takes the TrackParam to name the service and
     * terminal to stop.
     */
    public synchronized void stopTrack(TrackParam param, OnTrackLifecycleListener listener) {
        if (current == null) {
            post(listener, Step.STOP_TRACK, ERROR_TRACK_NOT_STARTED, "track service not started");
            return;
        }
        stopGatherClient();
        current = null;
        currentKey = null;
        post(listener, Step.STOP_TRACK, STOP_TRACK_SUCCESS, "track service stopped");
    }

    public synchronized void startGather(OnTrackLifecycleListener listener) {
        if (current == null) {
            post(listener, Step.START_GATHER, ERROR_TRACK_NOT_STARTED, "track service not started");
            return;
        }
        if (gatherClient != null) {
            post(listener, Step.START_GATHER, START_GATHER_ALREADY_STARTED, "gathering already started");
            return;
        }
        final String gatherKey = currentKey;
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setOnceLocation(false);
        option.setInterval(gatherIntervalSeconds * 1000L);
        option.setNeedAddress(false);
        option.setLocationCacheEnable(false);
        option.setGpsFirst(true);
        gatherClient = new AMapLocationClient(context);
        gatherClient.setLocationOption(option);
        gatherClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation.getErrorCode() == 0) {
                    addPoint(gatherKey, aMapLocation);
                }
            }
        });
        gatherClient.startLocation();
        post(listener, Step.START_GATHER, START_GATHER_SUCCESS, "gathering started");
    }

    public synchronized void stopGather(OnTrackLifecycleListener listener) {
        if (gatherClient == null) {
            post(listener, Step.STOP_GATHER, ERROR_GATHER_NOT_STARTED, "gathering not started");
            return;
        }
        stopGatherClient();
        post(listener, Step.STOP_GATHER, STOP_GATHER_SUCCESS, "gathering stopped");
    }

    /**
     * 查询一段时间（毫秒时间戳）内的行驶里程（米）
     */
    public void queryDistance(DistanceRequest request, final OnTrackListener listener) {
        if (request == null || request.getServiceId() <= 0 || request.getTerminalId() <= 0
                || request.getEndTime() < request.getStartTime()) {
            final ParamErrorResponse error = new ParamErrorResponse(ERROR_PARAM, "invalid distance request");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onParamErrorCallback(error);
                }
            });
            return;
        }
        final DistanceResponse response;
        synchronized (STORE) {
            List<Location> points = STORE.get(key(request.getServiceId(), request.getTerminalId(), request.getTrackId()));
            if (points == null) {
                response = new DistanceResponse(ERROR_TRACK_NOT_FOUND, "track not found", 0);
            } else {
                double metres = 0;
                Location last = null;
                for (Location p : points) {
                    if (p.getTime() < request.getStartTime() || p.getTime() > request.getEndTime()) {
                        continue;
                    }
                    if (last != null) {
                        metres += last.distanceTo(p);
                    }
                    last = p;
                }
                response = new DistanceResponse(0, "success", metres);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDistanceCallback(response);
            }
        });
    }

    private void stopGatherClient() {
        if (gatherClient != null) {
            gatherClient.onDestroy();
            gatherClient = null;
        }
    }

    private static void addPoint(String key, Location location) {
        synchronized (STORE) {
            List<Location> points = STORE.get(key);
            if (points == null) {
                return;
            }
            // 按时间顺序保存
            int i = points.size();
            while (i > 0 && points.get(i - 1).getTime() > location.getTime()) {
                i--;
            }
            points.add(i, new Location(location));
        }
    }

    private static String key(long serviceId, long terminalId, long trackId) {
        return serviceId + "/" + terminalId + "/" + trackId;
    }

    private enum Step {BIND, START_TRACK, STOP_TRACK, START_GATHER, STOP_GATHER}

    private void post(final OnTrackLifecycleListener listener, final Step step, final int status, final String msg) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (step) {
                    case BIND:
                        listener.onBindServiceCallback(status, msg);
                        break;
                    case START_TRACK:
                        listener.onStartTrackCallback(status, msg);
                        break;
                    case STOP_TRACK:
                        listener.onStopTrackCallback(status, msg);
                        break;
                    case START_GATHER:
                        listener.onStartGatherCallback(status, msg);
                        break;
                    case STOP_GATHER:
                        listener.onStopGatherCallback(status, msg);
                        break;
                }
            }
        });
    }
}
