/*
 * Shows the intersection close-up bitmap supplied by navigation. It keeps a reference to the
 * bitmap on screen so the same image is not set twice, and the old bitmap is recycled when a new
 * one arrives or when recycleResource is called. The view starts GONE, and callers control when it
 * becomes visible.
 */
package com.zaldeto.android.amap.cluster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.amap.api.navi.model.AMapNaviCross;

/**
 * 路口放大图：显示导航给出的路口图片；来路口前不显示。
 */
public class ZoomInIntersectionView extends ImageView {

    private Bitmap crossBitmap;

    public ZoomInIntersectionView(Context context) {
        this(context, null);
    }

    public ZoomInIntersectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Nothing in this class makes the view visible again; callers must do so.
        setVisibility(GONE);
    }

    public void setIntersectionBitMap(AMapNaviCross cross) {
        if (cross == null) {
            // A null cross leaves the current image on screen.
            return;
        }
        Bitmap bitmap = cross.getBitmap();
        // Skips the same bitmap, which would otherwise be recycled below while still being shown.
        if (bitmap == crossBitmap) {
            return;
        }
        // 换图前回收上一张
        recycleResource();
        crossBitmap = bitmap;
        setImageBitmap(bitmap);
    }

    /**
     * 清掉图片并回收位图，页面销毁时调用。
     */
    public void recycleResource() {
        // The drawable is detached before the bitmap is recycled, so the view never draws a
        // recycled bitmap.
        setImageDrawable(null);
        if (crossBitmap != null && !crossBitmap.isRecycled()) {
            crossBitmap.recycle();
        }
        crossBitmap = null;
    }
}
