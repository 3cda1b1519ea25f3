/*
 * Singleton locator that stores each successful fix in two places: static fields on
 * BaseApplication for quick reads, and saved settings for later reads. It extends the one-shot
 * location client. The constructor points the inherited listener at saveLocation, and
 * startLocation restarts the client for repeated fixes. Failed fixes are only logged.
 */
package com.zaldeto.android.center.location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.zaldeto.android.center.base.BaseApplication;
import com.zaldeto.android.center.preference.BaseSettings;
import com.zaldeto.android.center.preference.PreferenceHelper;
import com.zaldeto.android.center.util.LogUtils;

import java.io.InvalidClassException;
import java.util.HashMap;
import java.util.Map;

/**
 * 定位服务：单次或连续定位，每次定位成功都保存到配置（DATA_LOCATION_*）和 BaseApplication
 */
public class LocationService extends LocationOnceClient {
    private static final String TAG = "LocationService";
    /**
     * Created lazily by getInstance with a double check, so only the first caller builds it.
     */
    private static LocationService instance;

    public LocationService() {
        super();
        // Replaces the inherited listener so every fix the client reports goes through
        // saveLocation.
        locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                saveLocation(aMapLocation);
            }
        };
    }

    public static LocationService getInstance() {
        if (instance == null) {
            synchronized (LocationService.class) {
                if (instance == null) {
                    instance = new LocationService();
                }
            }
        }
        return instance;
    }

    /**
     * 连续定位（每 TIME_INTERVAL 毫秒一次）；先停掉上一个客户端，避免重复监听
     */
    public void startLocation() {
        stopLocation();
        startOnceLocation(false);
    }

    private void saveLocation(AMapLocation aMapLocation) {
        if (aMapLocation == null) {
            return;
        }
        // A failed fix is logged and dropped, so the previously stored location stays in place.
        if (aMapLocation.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            LogUtils.e(TAG, "定位失败 errorCode=" + aMapLocation.getErrorCode() + " " + aMapLocation.getErrorInfo());
            return;
        }
        // Null address or adcode becomes an empty string, so neither the static fields nor the
        // saved settings hold null.
        String address = aMapLocation.getAddress() == null ? "" : aMapLocation.getAddress();
        String adCode = aMapLocation.getAdCode() == null ? "" : aMapLocation.getAdCode();
        // Static fields are updated before saving, so they hold the new fix even if the save below
        // throws.
        BaseApplication.Latitude = aMapLocation.getLatitude();
        BaseApplication.Longitude = aMapLocation.getLongitude();
        BaseApplication.LocalAddressName = address;
        BaseApplication.adCode = adCode;

        // Every value is saved as a string, including numbers such as speed and bearing.
        Map<BaseSettings, Object> values = new HashMap<>();
        values.put(BaseSettings.DATA_LOCATION_LAT, String.valueOf(aMapLocation.getLatitude()));
        values.put(BaseSettings.DATA_LOCATION_LNG, String.valueOf(aMapLocation.getLongitude()));
        values.put(BaseSettings.DATA_LOCATION_ADDRESS, address);
        values.put(BaseSettings.DATA_LOCATION_AD_CODE, adCode);
        values.put(BaseSettings.DATA_LOCATION_AD_TIME, String.valueOf(aMapLocation.getTime()));
        values.put(BaseSettings.DATA_LOCATION_AD_SPEED, String.valueOf(aMapLocation.getSpeed()));
        values.put(BaseSettings.DATA_LOCATION_AD_BEARING, String.valueOf(aMapLocation.getBearing()));
        values.put(BaseSettings.DATA_LOCATION_AD_ALTITUDE, String.valueOf(aMapLocation.getAltitude()));
        values.put(BaseSettings.DATA_LOCATION_AD_ACCURACY, String.valueOf(aMapLocation.getAccuracy()));
        try {
            PreferenceHelper.savePreferences(values);
        } catch (InvalidClassException e) {
            e.printStackTrace();
        }
    }
}
