/*
 * Draws the image clipped to the largest circle centred in the view, then strokes a border ring
 * inside that circle. The clip path is rebuilt on every draw, so a size change needs no extra
 * handling. The border is drawn after restore so the clip does not cut it.
 */
package com.zaldeto.android.center.view.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片: 把图片裁成内切圆, 外面画一圈边框
 */
public class CircularImageView extends ImageView {

    private final Path clipPath = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 0 means no border. The same value is kept as the paint's stroke width.
     */
    private int borderWidth = 0;

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    /**
     * 边框宽度, 单位 px
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        borderPaint.setColor(borderColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Example: a 200×120 view gives a centre of (100, 60) and a radius of 60.
        float radius = Math.min(cx, cy);
        // Before layout the width or height is 0, and nothing is drawn.
        if (radius <= 0) {
            return;
        }
        canvas.save();
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        // A stroke is centred on its path, so pulling the radius in by half the width keeps the
        // ring inside the circle. Radius 60 with width 4 draws at 58, covering 56 to 60.
        if (borderWidth > 0) {
            // 边框画在圆内, 不被裁掉
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
