/*
 * Wraps the AMap location SDK so that either a single fix or continuous updates can be run. The
 * constructor fills one option object with high-accuracy, GPS-first settings. Each start call
 * first destroys any earlier client, then builds a fresh one on the application context. It
 * adjusts the once, cache and interval fields of the shared option and starts the new client with
 * the shared listener. Stopping destroys the client, so a later start must create a new one, which
 * startOnceLocation always does.
 */
package com.zaldeto.android.center.location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zaldeto.android.center.base.BaseApplication;

public class LocationOnceClient {
    /**
     * Created lazily by getInstance, so its callers share one option object and whichever client
     * was started last.
     */
    private static LocationOnceClient instance;
    /**
     * 位置变化监听两次发送的时间间隔
     */
    public static final int TIME_INTERVAL = 3000;

    private AMapLocationClient mLocationClient;

    private AMapLocationClientOption mLocationOption;

    private boolean isOnceLocation;
    /**
     * 位置变化监听
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
        }
    };

    /**
     * setLocationProtocol is a static SDK call, so it sets the protocol for every AMap client in
     * the process, not just this option; the values below are a baseline that startOnceLocation
     * partly overrides.
     */
    public LocationOnceClient() {
        mLocationOption = new AMapLocationClientOption();
        //设置定位协议类型
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        //给定位客户端对象设置定位参数,定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位时间间隔
        mLocationOption.setInterval(TIME_INTERVAL);
        //是否优先使用gps定位
        mLocationOption.setGpsFirst(true);
        //设置GPS优先时的超时时间
        mLocationOption.setGpsFirstTimeout(5000);//单位毫秒
        //设置网路定位超时时间
        mLocationOption.setHttpTimeOut(30000);//单位毫秒
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(false);
        //设置是否获取最近精度最高的一次定位结果
        mLocationOption.setOnceLocationLatest(false);
        //设置是否使用传感器
        mLocationOption.setSensorEnable(false);
        //是否杀死相关gps或者网络定位服务
        mLocationOption.setKillProcess(false);
        //设置是否强制刷新WIFI
        mLocationOption.setWifiScan(true);
        //关闭缓存机制
        mLocationOption.setLocationCacheEnable(false);
    }

    public static LocationOnceClient getInstance() {
        if (instance == null) {
            synchronized (LocationOnceClient.class) {
                if (instance == null) {
                    instance = new LocationOnceClient();
                }
            }
        }
        return instance;
    }


    /**
     * 停止定位
     */
    public void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
    }

    /**
     * 设备定位
     */
    public void startOnceLocation(boolean onceLocation) {
        try {
            // A client from an earlier start is stopped and destroyed before it is replaced.
            stopLocation();
            //启动定位
            mLocationClient = new AMapLocationClient(BaseApplication.getInstance());
            // The once and cache flags are written into the shared option and stay there until the
            // next start overwrites them. For example, start(true) leaves once=true and
            // cache=false; a later start(false) flips them to once=false and cache=true and
            // reapplies the 3000 ms interval.
            this.isOnceLocation = onceLocation;
            mLocationOption.setOnceLocation(onceLocation);
            mLocationOption.setLocationCacheEnable(!onceLocation);
            if (!onceLocation) {
                mLocationOption.setInterval(TIME_INTERVAL);
            }
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.setLocationListener(locationListener);
            mLocationClient.stopLocation();
            mLocationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
