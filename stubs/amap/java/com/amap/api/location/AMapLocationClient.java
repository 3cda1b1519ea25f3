/* Stand-in for the AMap location SDK's client: it hands on to Android's LocationManager (GPS and
 * network providers) and Geocoder (address and ad code), and reports each fix as an AMapLocation
 * to its listener on the main thread. Once mode reports one fix and stops; continuous mode asks
 * the providers for a fix every option interval. */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private static final String TAG = "AMapLocationStandIn";

    private static Geocoder geocoder;
    private static Context geocoderContext;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private volatile boolean started;
    private volatile boolean reported;

    private final LocationListener providerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The one Geocoder the stand-in asks for addresses, so that a host (tests, the launcher) can feed
     * it, e.g. with Robolectric's ShadowGeocoder.setFromLocation.
     */
    public static synchronized Geocoder getGeocoder(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (geocoder == null || geocoderContext != app) {
            geocoder = new Geocoder(app, Locale.CHINA);
            geocoderContext = app;
        }
        return geocoder;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        // 与 SDK 一样取一份副本
        this.option = option.copy();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public synchronized void startLocation() {
        if (started) {
            return;
        }
        started = true;
        reported = false;
        List<String> providers = new ArrayList<>();
        if (locationManager != null) {
            // GPS 优先时先问 GPS；两者都开启时都监听，先到的先报
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // Unlike the AMap SDK, where GPS first makes a once request wait up to the
                // GPS-first timeout for a satellite fix, this flag here only sets the list order:
                // both providers are still listened to, the first fix to arrive wins, and the
                // order only settles a tie between cached fixes of equal time.
                if (option.isGpsFirst()) {
                    providers.add(LocationManager.NETWORK_PROVIDER);
                } else {
                    providers.add(0, LocationManager.NETWORK_PROVIDER);
                }
            }
        }
        if (providers.isEmpty()) {
            started = false;
            reportError(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP, "no location provider enabled");
            return;
        }
        try {
            // Unlike the AMap SDK's own location cache, the cached fix here is the newest
            // last-known fix of the system providers, which can be of any age; in once mode it
            // ends the request without the providers being asked.
            if (option.isLocationCacheEnable()) {
                Location last = lastKnown(providers);
                if (last != null) {
                    onFix(last);
                    if (option.isOnceLocation()) {
                        return;
                    }
                }
            }
            long minTime = option.isOnceLocation() ? 0 : option.getInterval();
            for (String provider : providers) {
                locationManager.requestLocationUpdates(provider, minTime, 0f, providerListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            started = false;
            reportError(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "location permission missing");
        }
    }

    public synchronized void stopLocation() {
        if (!started) {
            return;
        }
        started = false;
        if (locationManager != null) {
            locationManager.removeUpdates(providerListener);
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private Location lastKnown(List<String> providers) {
        Location best = null;
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }

    private void onFix(Location location) {
        if (option.isOnceLocation()) {
            // 单次定位：只报第一个位置，然后停止
            synchronized (this) {
                if (reported) {
                    return;
                }
                reported = true;
            }
            stopLocation();
        }
        final AMapLocation aMapLocation = new AMapLocation(location);
        if (aMapLocation.getTime() == 0) {
            aMapLocation.setTime(System.currentTimeMillis());
        }
        if (!option.isNeedAddress()) {
            deliver(aMapLocation);
            return;
        }
        Geocoder coder = getGeocoder(context);
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                coder.getFromLocation(location.getLatitude(), location.getLongitude(), 1, new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(List<Address> addresses) {
                        fillAddress(aMapLocation, addresses);
                        deliver(aMapLocation);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        Log.w(TAG, "geocode failed: " + errorMessage);
                        deliver(aMapLocation);
                    }
                });
            } else {
                // 旧系统只有同步接口，放到子线程
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            fillAddress(aMapLocation, coder.getFromLocation(location.getLatitude(), location.getLongitude(), 1));
                        } catch (Exception e) {
                            Log.w(TAG, "geocode failed: " + e);
                        }
                        deliver(aMapLocation);
                    }
                }).start();
            }
        } catch (Exception e) {
            Log.w(TAG, "geocode failed: " + e);
            deliver(aMapLocation);
        }
    }

    /**
     * 地址取第一行（没有时由省市区街道拼成）；区域编码取 Address extras 的 "adcode"，没有时取邮编
     */
    private static void fillAddress(AMapLocation aMapLocation, List<Address> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            return;
        }
        Address a = addresses.get(0);
        String line;
        if (a.getMaxAddressLineIndex() >= 0) {
            line = a.getAddressLine(0);
        } else {
            StringBuilder sb = new StringBuilder();
            for (String part : new String[]{a.getAdminArea(), a.getLocality(), a.getSubLocality(), a.getThoroughfare(), a.getFeatureName()}) {
                if (!TextUtils.isEmpty(part)) {
                    sb.append(part);
                }
            }
            line = sb.toString();
        }
        aMapLocation.setAddress(line == null ? "" : line);
        String adCode = a.getExtras() != null ? a.getExtras().getString("adcode") : null;
        if (TextUtils.isEmpty(adCode)) {
            // Platform Geocoder results carry no "adcode" extra unless a host puts one there, so
            // the ad code falls back to the postal code, which the AMap SDK does not do.
            adCode = a.getPostalCode();
        }
        aMapLocation.setAdCode(adCode == null ? "" : adCode);
    }

    private void reportError(int code, String info) {
        Log.w(TAG, "location error " + code + ": " + info);
        AMapLocation error = new AMapLocation("");
        error.setErrorCode(code);
        error.setErrorInfo(info);
        deliver(error);
    }

    private void deliver(final AMapLocation aMapLocation) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AMapLocationListener l = listener;
                if (l != null) {
                    l.onLocationChanged(aMapLocation);
                }
            }
        });
    }
}
