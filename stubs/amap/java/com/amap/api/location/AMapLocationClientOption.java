/* Stand-in for the AMap location SDK: the options of a location client (once or continuous, the
 * reporting interval, GPS first, address wanted, cached fix allowed). The stand-in client reads
 * them when it starts. */
package com.amap.api.location;

public class AMapLocationClientOption {

    /**
     * The AMap SDK also offers HTTPS here and the Battery_Saving and Device_Sensors modes below;
     * this stub has only HTTP and Hight_Accuracy.
     */
    public enum AMapLocationProtocol {
        HTTP
    }

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    /**
     * The client here never reads the protocol, mode, GPS-first timeout, HTTP timeout,
     * latest-once, sensor, kill-process or Wi-Fi-scan settings, so unlike in the SDK they change
     * nothing.
     */
    private static AMapLocationProtocol locationProtocol = AMapLocationProtocol.HTTP;

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private long interval = 2000;
    private boolean gpsFirst = false;
    private long gpsFirstTimeout = 30000;
    private long httpTimeOut = 30000;
    private boolean needAddress = true;
    private boolean onceLocation = false;
    private boolean onceLocationLatest = false;
    private boolean sensorEnable = false;
    private boolean killProcess = false;
    private boolean wifiScan = true;
    private boolean locationCacheEnable = true;

    public static void setLocationProtocol(AMapLocationProtocol protocol) {
        locationProtocol = protocol;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    /**
     * 连续定位时两次回调的间隔（毫秒）
     */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
        return this;
    }

    public boolean isGpsFirst() {
        return gpsFirst;
    }

    public AMapLocationClientOption setGpsFirstTimeout(long timeout) {
        this.gpsFirstTimeout = timeout;
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long timeout) {
        this.httpTimeOut = timeout;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean onceLocationLatest) {
        this.onceLocationLatest = onceLocationLatest;
        return this;
    }

    public AMapLocationClientOption setSensorEnable(boolean sensorEnable) {
        this.sensorEnable = sensorEnable;
        return this;
    }

    public AMapLocationClientOption setKillProcess(boolean killProcess) {
        this.killProcess = killProcess;
        return this;
    }

    public AMapLocationClientOption setWifiScan(boolean wifiScan) {
        this.wifiScan = wifiScan;
        return this;
    }

    /**
     * 允许时，开始定位会先回报系统保存的最近一次位置
     */
    public AMapLocationClientOption setLocationCacheEnable(boolean locationCacheEnable) {
        this.locationCacheEnable = locationCacheEnable;
        return this;
    }

    public boolean isLocationCacheEnable() {
        return locationCacheEnable;
    }

    /**
     * 客户端启动时取一份副本，之后对共享选项的修改不影响已启动的客户端
     */
    AMapLocationClientOption copy() {
        AMapLocationClientOption o = new AMapLocationClientOption();
        o.locationMode = locationMode;
        o.interval = interval;
        o.gpsFirst = gpsFirst;
        o.gpsFirstTimeout = gpsFirstTimeout;
        o.httpTimeOut = httpTimeOut;
        o.needAddress = needAddress;
        o.onceLocation = onceLocation;
        o.onceLocationLatest = onceLocationLatest;
        o.sensorEnable = sensorEnable;
        o.killProcess = killProcess;
        o.wifiScan = wifiScan;
        o.locationCacheEnable = locationCacheEnable;
        return o;
    }
}
