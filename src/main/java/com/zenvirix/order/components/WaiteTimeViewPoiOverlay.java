/*
 * Draws an AMap marker whose icon is an inflated view showing the time left until arriveTime, and
 * redraws that icon once a second from a repeating task. draw(latLng) replaces any previous
 * marker, records its default anchor, shifts it and starts the task. startTime stores the arrival
 * time and starts the task. Each tick writes calculateTime(arriveTime, now) into tv_time, renders
 * the view to a bitmap and sets it as the icon. A camera-finish listener reapplies the anchor
 * shift, and removeMark removes the marker and cancels the task.
 */
package com.zenvirix.order.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.zenvirix.R;
import com.zaldeto.android.center.base.BaseApplication;
import com.zaldeto.android.center.util.DateConvertUtils;
import com.zaldeto.android.center.util.TimeUtil;
import com.zaldeto.android.thread.RepeatTask;
import com.zaldeto.android.thread.TimeoutThreadPoolExecutor;

import java.util.concurrent.TimeUnit;

/**
 * 覆盖物根据poi位置封装的覆盖物
 */
public class WaiteTimeViewPoiOverlay {

    private AMap maMap;
    /**
     * The anchors as read from a freshly added marker. setAnchor always offsets these stored
     * values, so repeated calls do not add up.
     */
    private float markerAnchorV = 0;
    private float markerAnchorU = 0;
    private Marker marker;
    private Context mcontext;
    private View timeView;
    private PollingOrderTask1S pollingOrderTask1S;
    /**
     * Null until startTime stores a non-null value. setTime passes it to calculateTime as the end
     * time.
     */
    private String arriveTime;

    private interface TimeListener{
        public void run();
    };
    public WaiteTimeViewPoiOverlay(Context context, AMap maMap) {
        this.mcontext = context;
        this.maMap = maMap;
        // After each camera move finishes, the shifted anchor is set again on the current marker.
        maMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                setAnchor();
            }
        });
        // On a new instance the field is null, so the task is always built here. Its listener
        // calls setTime once per tick.
        if (pollingOrderTask1S == null || pollingOrderTask1S.cancel(true)) {
            pollingOrderTask1S = new PollingOrderTask1S(BaseApplication.getInstance().getExecutor(),
                    0, -1, 1 * 1000, TimeUnit.MILLISECONDS, new TimeListener() {
                @Override
                public void run() {
                    setTime();
                }
            });
        }

    }

    /**
     * Does nothing until draw has inflated timeView. The bitmap takes the view's current width and
     * height.
     */
    private void setTime() {
        if(timeView != null){
            String nowTime = DateConvertUtils.nowDateToString(TimeUtil.DATE_TIME_FORMAT);
            String time = TimeUtil.calculateTime(arriveTime,nowTime , TimeUtil.DATE_TIME_FORMAT);
            ((TextView) timeView.findViewById(R.id.tv_time)).setText( time);
            Bitmap view_bitmap = Bitmap.createBitmap(timeView.getWidth(), timeView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(view_bitmap);
            timeView.draw(canvas);
            // The marker shows a bitmap snapshot, so changing the TextView alone would not change
            // the map. The view is rendered and set again on every tick.
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(view_bitmap));
        }
    }

    /**
     * 绘制
     * @param latLng
     */
    public void draw(LatLng latLng) {
        if (mcontext == null) {
            return;
        }
        if (maMap == null) {
            return;
        }
        if (latLng == null) {
            return;
        }
        try {
            // Removing the old marker first keeps at most one marker per overlay.
            if(marker != null){
                marker.remove();
                marker = null;
            }
            timeView = View.inflate(mcontext, R.layout.view_waite_time_mark, null);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.icon(BitmapDescriptorFactory.fromView(timeView));
            marker = maMap.addMarker(markerOptions);
            marker.setToTop();
            // These are read before setAnchor shifts them, so they hold the marker's own defaults.
            markerAnchorV = marker.getAnchorV();
            markerAnchorU = marker.getAnchorU();
            setAnchor();
            pollingOrderTask1S.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public void setAnchor() {
        if (marker != null) {
            // Adds 0.8 icon heights to the vertical anchor. A stored V of 0.5 becomes 1.3, which
            // puts the coordinate below the icon's bottom edge, so the icon sits above the point.
            marker.setAnchor(markerAnchorU, markerAnchorV + 0.8f);
        }
    }

    /**
     * The task is cancelled whether or not a marker exists, and kept, so that draw and startTime
     * can start it again.
     */
    public void removeMark() {
        if (marker != null) {
            marker.remove();
            marker.destroy();
        }
        if(pollingOrderTask1S != null){
            pollingOrderTask1S.cancel(true);
        }
    }

    /**
     * 开始到达时间计时
     * @param arriveTime
     */
    public void startTime(String arriveTime) {
        // A null arrival time is ignored and the task is not started.
        if(arriveTime != null){
            this.arriveTime = arriveTime;
            pollingOrderTask1S.start();
        }

    }

    /**
     * 每秒刷新等待时间的轮询任务
     */
    private static class PollingOrderTask1S extends RepeatTask{

        private TimeListener timeListener;

        public PollingOrderTask1S(TimeoutThreadPoolExecutor executor, long initialDelay, int count, long period, TimeUnit unit, TimeListener timeListener) {
            super(executor, initialDelay, count, period, unit);
            this.timeListener = timeListener;
        }

        @Override
        public void run() {
           // Guards against a null listener so a tick without one does nothing.
           if(timeListener != null){
               timeListener.run();
           }
        }
    }
}
