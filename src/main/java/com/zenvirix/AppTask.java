/*
 * Samples the stored driver location and uploads it through AppService on several repeating
 * schedules. PollingOrderTask1S copies a fresh snapshot from shared preferences into both static
 * lists. When the network is up, the 3S task drains the first list on each run. The 30S task
 * drains the second list only when it holds points and the order status read from AppService lies
 * from 21 to 49. The 15S and 20Min tasks upload nothing: one starts track points and notifies the
 * service listener, the other reacts to the application's appIsBlack flag. Each task reaches
 * AppService.instance directly.
 */
package com.zenvirix;

import com.blankj.utilcode.util.NetworkUtils;
import com.zaldeto.android.center.base.BaseApplication;
import com.zaldeto.android.center.location.LocationService;
import com.zaldeto.android.center.preference.BaseSettings;
import com.zaldeto.android.center.preference.PreferenceHelper;
import com.zaldeto.android.center.util.LogUtils;
import com.zaldeto.android.thread.RepeatTask;
import com.zaldeto.android.thread.TimeoutThreadPoolExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppTask extends RepeatTask {
    /**
     * Evaluates to "AppTaskOOO" and is shared by every nested task's error log.
     */
    static String TAG=AppTask.class.getSimpleName()+"OOO";

    public static final String KEY20Min=AppTask.class.getSimpleName()+"20m";
    /**
     * 20 * 60 * 1000 = 1,200,000 ms; each task gets its interval through its constructor, so this
     * value applies only where a caller passes it.
     */
    public static final int REPEAT_INTERVAL_20_m = 20 * 60 * 1000;

    /**
     * Filled by PollingOrderTask1S and emptied by the upload tasks, so different threads touch
     * both lists; synchronizedList makes each single add atomic.
     */
    public static List<DriverOriginalPointInfo> driverOriginalPointInfoList3S = Collections.synchronizedList(new ArrayList<>());// 3s上传的
    public static List<DriverOriginalPointInfo> driverOriginalPointInfoList30S = Collections.synchronizedList(new ArrayList<>());// 30s上传大的

    public static DriverOriginalPointInfo driverOriginalPointInfo = new DriverOriginalPointInfo();

    public AppTask(TimeoutThreadPoolExecutor executor, long initialDelay, int repeatCount, long repeatInterval, TimeUnit timeUnit) {
        super(executor, initialDelay, repeatCount, repeatInterval, timeUnit);
    }

    @Override
    public void run() {

    }

    /**
     * Calls startTrackPonts only while connected and the order status is at least 21 and below 50,
     * but notifies appServiceListener on every run whatever the network or status.
     */
    public static class PollingOrderTask15S extends RepeatTask {
        public PollingOrderTask15S(TimeoutThreadPoolExecutor executor, long initialDelay, int repeatCount, long repeatInterval, TimeUnit timeUnit) {
            super(executor, initialDelay, repeatCount, repeatInterval, timeUnit);
        }
        @Override
        public void run() {
            try {
                if (NetworkUtils.isConnected()&& AppService.instance.messageInfo.getOrderStatus()>=21&& AppService.instance.messageInfo.getOrderStatus()<50) {
                    AppService.instance.startTrackPonts();
                }
                if (AppService.instance.appServiceListener != null) {
                    AppService.instance.appServiceListener.appTaskRun15s();
                }
            } catch (Exception e) {
                LogUtils.e(TAG,"======> PollingOrderTask30S error" + e.getMessage());
            }
        }
    }

    /**
     * Sends nothing when the list is empty; otherwise trackPointUpdate runs first, then the batch
     * is serialized, cleared and sent with the flag true.
     */
    public static class PollingOrderTask30S extends RepeatTask {
        public PollingOrderTask30S(TimeoutThreadPoolExecutor executor, long initialDelay, int repeatCount, long repeatInterval, TimeUnit timeUnit) {
            super(executor, initialDelay, repeatCount, repeatInterval, timeUnit);
        }
        @Override
        public void run() {
            try {// 订单开始后才上传 30s上传大的
                if (NetworkUtils.isConnected()&& AppService.instance.messageInfo.getOrderStatus()>=21&& AppService.instance.messageInfo.getOrderStatus()<50&&driverOriginalPointInfoList30S.size()>0) {
                    AppService.instance.trackPointUpdate();
                    String pointsJson;
                    // Gson iterates the list, and iterating a synchronizedList needs its lock held
                    // by hand; keeping the lock across clear also means a point added concurrently
                    // lands either in this JSON or in the next batch, never in neither.
                    synchronized (driverOriginalPointInfoList30S) {
                        pointsJson = AppService.instance.gson.toJson(driverOriginalPointInfoList30S);
                        driverOriginalPointInfoList30S.clear();
                    }
                    AppService.instance.sendMessage( pointsJson, true);
                }
            } catch (Exception e) {
                LogUtils.e(TAG,"======> PollingOrderTask30S error" + e.getMessage());
            }
        }
    }

    /**
     * Does nothing unless BaseApplication.appIsBlack is set, in which case it calls
     * appExitBackTTS.
     */
    public static class PollingOrderTask20Min extends RepeatTask {
        public PollingOrderTask20Min(TimeoutThreadPoolExecutor executor, long initialDelay, int repeatCount, long repeatInterval, TimeUnit timeUnit) {
            super(executor, initialDelay, repeatCount, repeatInterval, timeUnit);
        }
        @Override
        public void run() {
            try {
                if (BaseApplication.getInstance().appIsBlack) {
                    BaseApplication.getInstance().appExitBackTTS();
                }
            } catch (Exception e) {
                LogUtils.e(TAG,"======> PollingOrderTask e" + e.getMessage());
            }
        }
    }

    /**
     * Returns at once when offline, leaving queued points for a later run. Otherwise it starts
     * location and always sends one JSON array with the flag false. For an order status from 21 to
     * 49 that array is the batch queued by the 1S task, which serializes as [] when empty. Outside
     * that range it is the same batch plus one fresh snapshot.
     */
    public static class PollingOrderTask3S extends RepeatTask {
        public PollingOrderTask3S(TimeoutThreadPoolExecutor executor, long initialDelay, int repeatCount, long repeatInterval, TimeUnit timeUnit) {
            super(executor, initialDelay, repeatCount, repeatInterval, timeUnit);
        }
        @Override
        public void run() {// 3s上传的
            try {
                if (!NetworkUtils.isConnected()) {
                    return;
                }
                LocationService.getInstance().startLocation();
                if (AppService.instance.messageInfo.getOrderStatus()>=21&& AppService.instance.messageInfo.getOrderStatus()<50) { //  上报调度中心
                    String pointsJson;
                    synchronized (driverOriginalPointInfoList3S) {
                        pointsJson = AppService.instance.gson.toJson(driverOriginalPointInfoList3S);
                        driverOriginalPointInfoList3S.clear();
                    }
                    AppService.instance.sendMessage( pointsJson, false);
                } else {
                    // Adding a snapshot first means this upload carries a current position even if
                    // the 1S task queued none.
                    driverOriginalPointInfoList3S.add(getDriverOriginalPointInfo());
                    String pointsJson;
                    synchronized (driverOriginalPointInfoList3S) {
                        pointsJson = AppService.instance.gson.toJson(driverOriginalPointInfoList3S);
                        driverOriginalPointInfoList3S.clear();
                    }
                    AppService.instance.sendMessage(pointsJson, false);
                }
            } catch (Exception e) {
                LogUtils.e(TAG,"======> PollingOrderTask3S error" + e.getMessage());
            }
        }
    }

    /**
     * Gson serializes this bean by its field names, so renaming a field changes the JSON keys
     * passed to sendMessage; every value but locationtype stays the string read from preferences.
     */
    public static class DriverOriginalPointInfo {
        private int locationtype;   // 定位方式
        private String lng;         // 经度
        private String lat;         // 纬度
        private String speed;       // 速度
        private String accuracy;    // 精度
        private String radius;      // 方位角
        private String elevation;   // 海拔
        private String time;        // 定位时间

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getLng() {
            return lng;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }

        public String getSpeed() {
            return speed;
        }

        public void setSpeed(String speed) {
            this.speed = speed;
        }

        public String getRadius() {
            return radius;
        }

        public void setRadius(String radius) {
            this.radius = radius;
        }

        public String getElevation() {
            return elevation;
        }

        public void setElevation(String elevation) {
            this.elevation = elevation;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getLocationtype() {
            return this.locationtype;
        }

        public void setLocationtype(int locationtype) {
            this.locationtype = locationtype;
        }

        public String getAccuracy() {
            return this.accuracy;
        }

        public void setAccuracy(String accuracy) {
            this.accuracy = accuracy;
        }
    }

    /**
     * Adds two separate snapshots, one per list, so the 3S and 30S batches hold distinct objects;
     * consecutive snapshots are equal when the stored location has not changed.
     */
    public static class PollingOrderTask1S extends RepeatTask {
        public PollingOrderTask1S(TimeoutThreadPoolExecutor executor, long initialDelay, int repeatCount, long repeatInterval, TimeUnit timeUnit) {
            super(executor, initialDelay, repeatCount, repeatInterval, timeUnit);
        }
        @Override
        public void run() {
            try {
                driverOriginalPointInfoList3S.add(getDriverOriginalPointInfo());
                driverOriginalPointInfoList30S.add(getDriverOriginalPointInfo());
            } catch (Exception e) {
                LogUtils.e(TAG,"======> PollingOrderTask1S error" + e.getMessage());
            }
        }
    }

    /**
     * Builds a new point from the last location stored in shared preferences, with an empty string
     * for any key not yet written; locationtype is always 1. It requests no fix, so the point is
     * only as fresh as the last stored write.
     */
    public static DriverOriginalPointInfo getDriverOriginalPointInfo() {
        DriverOriginalPointInfo info = new DriverOriginalPointInfo();
        info.setLocationtype(1);
        info.setLat(PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LAT.getId(),""));
        info.setLng(PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LNG.getId(),""));
        info.setTime(PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_AD_TIME.getId(),""));
        info.setSpeed(PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_AD_SPEED.getId(),""));
        info.setRadius(PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_AD_BEARING.getId(),""));
        info.setElevation(PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_AD_ALTITUDE.getId(),""));
        info.setAccuracy(PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_AD_ACCURACY.getId(),""));
        return info;
    }
}
