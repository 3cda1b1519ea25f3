/*
 * Draws and updates two markers on the navigation map, a rotating car arrow and a destination dot,
 * and can keep the camera centred on the car. draw() adds or moves the car marker, stores its
 * position, and moves the camera when locked. setEndPoi() works the same way for the end marker.
 * Both icons are built once and cached. reset() removes the markers but keeps the icons. destroy()
 * also recycles the icons and drops the map, so later setEndPoi and camera moves do nothing until
 * draw() hands in a map again.
 */
package com.zaldeto.android.amap.cluster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.AMapNaviView;

/**
 * 地图上的小车和终点标记。小车按位置和方位角（正北 0，顺时针）绘制；
 * 锁车（setLock(true)）时镜头跟随小车。
 */
public class CarOverlay {

    private final Context context;
    /**
     * Starts as the navi view's map so setEndPoi works before the first draw; each successful draw
     * replaces it with the map passed in.
     */
    private AMap aMap;
    private Marker carMarker;
    private Marker endMarker;
    private BitmapDescriptor carIcon;
    private BitmapDescriptor endIcon;
    /**
     * Last drawn car position; moveToCar uses it, and it is null before the first draw and after
     * reset.
     */
    private LatLng carPosition;
    /**
     * When true, every draw moves the camera to the new car position.
     */
    private boolean isLock;

    public CarOverlay(Context context, AMapNaviView naviView) {
        this.context = context;
        this.aMap = naviView.getMap();
    }

    public void draw(AMap map, LatLng latLng, float bearing) {
        // A null map or position leaves all state untouched, so the previous marker, position and
        // map stay as they were.
        if (map == null || latLng == null) {
            return;
        }
        aMap = map;
        carPosition = latLng;
        // 标记的旋转角从正北逆时针计算，方位角是顺时针
        float rotate = (360 - bearing % 360) % 360;
        // A new marker is added only when none exists or the old one was removed; otherwise the
        // same marker is moved and turned, so at most one car marker is kept.
        if (carMarker == null || carMarker.isRemoved()) {
            carMarker = aMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .anchor(0.5f, 0.5f)
                    .rotateAngle(rotate)
                    .zIndex(2)
                    .icon(getCarIcon()));
        } else {
            carMarker.setPosition(latLng);
            carMarker.setRotateAngle(rotate);
        }
        // The camera moves after carPosition is updated, so it goes to the new point and not the
        // previous one.
        if (isLock) {
            moveToCar();
        }
    }

    /**
     * 终点标记。
     */
    public void setEndPoi(LatLng latLng) {
        // After destroy() aMap is null and this does nothing until a later draw supplies a map.
        if (aMap == null || latLng == null) {
            return;
        }
        if (endMarker == null || endMarker.isRemoved()) {
            endMarker = aMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .zIndex(1)
                    .icon(getEndIcon()));
        } else {
            endMarker.setPosition(latLng);
        }
    }

    /**
     * 锁车：镜头移到小车并跟随；解锁后镜头不再跟随（用户拖动地图时）。
     */
    public void setLock(boolean lock) {
        isLock = lock;
        // If nothing has been drawn yet, moveToCar does nothing, and the camera first follows on
        // the next draw.
        if (lock) {
            moveToCar();
        }
    }

    private void moveToCar() {
        if (aMap != null && carPosition != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLng(carPosition));
        }
    }

    /**
     * 移除小车和终点标记，重新算路后再画。
     */
    public void reset() {
        if (carMarker != null) {
            carMarker.remove();
            carMarker = null;
        }
        if (endMarker != null) {
            endMarker.remove();
            endMarker = null;
        }
        // Clearing the position stops a later setLock(true) from jumping to a stale point. The
        // cached icons are kept so redrawn markers reuse them.
        carPosition = null;
    }

    public void destroy() {
        // Markers are removed before their icons are recycled. The icon fields are set to null so
        // getCarIcon/getEndIcon rebuild them if draw is called again.
        reset();
        if (carIcon != null) {
            carIcon.recycle();
            carIcon = null;
        }
        if (endIcon != null) {
            endIcon.recycle();
            endIcon = null;
        }
        aMap = null;
    }

    /** 小车图标：蓝色向上箭头（朝向正北，由旋转角转向） */
    private BitmapDescriptor getCarIcon() {
        // Built once and cached in carIcon. Every car marker added later reuses the same
        // descriptor.
        if (carIcon == null) {
            int size = dp(32);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.parseColor("#0093FF"));
            Path arrow = new Path();
            // Arrow tip at top centre, then bottom-right corner, a notch on the centre line at 3/4
            // height, and bottom-left corner. With size 64 px: (32,0), (64,64), (32,48), (0,64).
            arrow.moveTo(size / 2f, 0);
            arrow.lineTo(size, size);
            arrow.lineTo(size / 2f, size * 0.75f);
            arrow.lineTo(0, size);
            arrow.close();
            canvas.drawPath(arrow, paint);
            carIcon = BitmapDescriptorFactory.fromBitmap(bitmap);
        }
        return carIcon;
    }

    /** 终点图标：红色圆点 */
    private BitmapDescriptor getEndIcon() {
        if (endIcon == null) {
            int size = dp(20);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.parseColor("#FF3B30"));
            new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
            endIcon = BitmapDescriptorFactory.fromBitmap(bitmap);
        }
        return endIcon;
    }

    private int dp(int value) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. At density 1.33, 20 dp is
        // 26.6 + 0.5 = 27.1, which gives 27 px.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
