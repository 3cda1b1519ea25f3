/*
 * Draws a traffic bar. Each traffic segment becomes a coloured band whose length is proportional
 * to its share of the route, and a grey band then covers the travelled part. update() turns
 * lengths into 0–1 fractions stored in three parallel arrays plus a passed fraction, then
 * invalidates. onDraw paints those fractions along the longer side of the view.
 */
package com.zaldeto.android.amap.cluster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.navi.model.AMapTrafficStatus;

import java.util.List;

/**
 * 路况光柱：整条路线按路况分段着色，每段长短与它在路线上的长度成比例，
 * 已走过的部分（总长 - 剩余）盖成灰色。沿长边画，竖着时起点在下、终点在上，横着时起点在左。
 * 是 ViewGroup 以便 React Native 的 ViewGroupManager 使用。
 */
public class TrafficProgressBar extends FrameLayout {

    /** 已走过部分的颜色 */
    static final int COLOR_PASSED = Color.parseColor("#A0A0A0");

    private final Paint paint = new Paint();
    /** 各段在路线上的起止比例（0~1）与颜色 */
    private float[] segmentStart = new float[0];
    private float[] segmentEnd = new float[0];
    private int[] segmentColor = new int[0];
    /** 已走过的比例（0~1） */
    private float passed;

    public TrafficProgressBar(Context context) {
        this(context, null);
    }

    public TrafficProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, FrameLayout skips onDraw and nothing would be painted.
        setWillNotDraw(false);
    }

    /**
     * 路况颜色：0 未知 蓝，1 畅通 绿，2 缓行 黄，3 拥堵 红，4 严重拥堵 深红。
     */
    static int colorOf(int status) {
        switch (status) {
            case 1:
                return Color.parseColor("#1BAC2E");
            case 2:
                return Color.parseColor("#FFBA00");
            case 3:
                return Color.parseColor("#F31D20");
            case 4:
                return Color.parseColor("#A8090B");
            default:
                return Color.parseColor("#1A9AFF");
        }
    }

    /**
     * @param totalLength 路线总长（米）
     * @param remaining   剩余距离（米）
     * @param statuses    沿路线依次排列的路况段
     */
    public void update(int totalLength, int remaining, List<AMapTrafficStatus> statuses) {
        int sum = 0;
        int count = statuses == null ? 0 : statuses.size();
        for (int i = 0; i < count; i++) {
            // Negative segment lengths count as 0, both here and in the loop below.
            sum += Math.max(0, statuses.get(i).getLength());
        }
        // 路况段短于总长时，余下部分按未知路况画
        int total = Math.max(totalLength, sum);
        if (total <= 0) {
            // If total is 0 or less, sum must also be 0, so there is no tail either and the bar
            // ends up empty.
            count = 0;
        }
        boolean tail = sum < total;
        int n = count + (tail ? 1 : 0);
        float[] start = new float[n];
        float[] end = new float[n];
        int[] color = new int[n];
        int along = 0;
        for (int i = 0; i < count; i++) {
            AMapTrafficStatus status = statuses.get(i);
            start[i] = (float) along / total;
            along += Math.max(0, status.getLength());
            end[i] = (float) along / total;
            color[i] = colorOf(status.getStatus());
        }
        if (tail) {
            start[count] = (float) along / total;
            end[count] = 1f;
            color[count] = colorOf(0);
        }
        segmentStart = start;
        segmentEnd = end;
        segmentColor = color;
        // Travelled share, clamped to 0–1. With total 1000 and remaining 600 it is 0.4. A
        // remaining value larger than total gives 0.
        passed = total <= 0 ? 0f : Math.min(1f, Math.max(0f, (float) (total - remaining) / total));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < segmentColor.length; i++) {
            drawPart(canvas, segmentStart[i], segmentEnd[i], segmentColor[i]);
        }
        // Drawn after the traffic bands so the grey covers them from the start of the route.
        if (passed > 0) {
            drawPart(canvas, 0, passed, COLOR_PASSED);
        }
    }

    /** 画路线上 from~to 这一段 */
    private void drawPart(Canvas canvas, float from, float to, int color) {
        float w = getWidth();
        float h = getHeight();
        paint.setColor(color);
        if (h >= w) {
            // Vertical bars fill upward from the bottom. With h = 200, the range 0.3–0.8 spans y
            // 40 to 140.
            canvas.drawRect(0, h * (1 - to), w, h * (1 - from), paint);
        } else {
            canvas.drawRect(w * from, 0, w * to, h, paint);
        }
    }
}
