/*
 * Shows the next-turn icon. It either shows a bitmap the caller sets directly, or draws a white
 * arrow chosen by a turn type. setIconType installs a shared TurnDrawable and passes the turn type
 * as its level. The drawable redraws on level change and reads the level in draw() to pick a
 * rotation or a dot.
 */
package com.zaldeto.android.amap.cluster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.amap.api.navi.enums.IconType;

/**
 * 下一个转向的图标。导航给了图片就直接显示（setImageBitmap），
 * 否则按转向类型（导航的 icon type）画一个箭头，类型即 drawable 的 level。
 */
public class NextTurnTipView extends ImageView {

    /**
     * One drawable per view, reused for every turn type.
     */
    private final TurnDrawable turnDrawable = new TurnDrawable();

    public NextTurnTipView(Context context) {
        super(context);
    }

    public NextTurnTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconType(int iconType) {
        // Restores the arrow drawable after a bitmap has replaced it. The drawable is not reset
        // when it is already shown.
        if (getDrawable() != turnDrawable) {
            setImageDrawable(turnDrawable);
        }
        // Drawable levels reach onLevelChange only when the value changes, so repeating the same
        // type causes no redraw.
        setImageLevel(iconType);
    }

    /**
     * 按 level（转向类型 IconType）画的箭头：左、右、左前、右前、左后、右后各转对应角度，
     * 到达途经点、目的地画圆点，其它按直行画。
     */
    static class TurnDrawable extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TurnDrawable() {
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
        }

        /**
         * Degrees clockwise from straight up, matching canvas.rotate. For example, LEFT_BACK is
         * -135, which points down-left.
         */
        static float angleOf(int iconType) {
            switch (iconType) {
                case IconType.LEFT:
                    return -90;
                case IconType.RIGHT:
                    return 90;
                case IconType.LEFT_FRONT:
                    return -45;
                case IconType.RIGHT_FRONT:
                    return 45;
                case IconType.LEFT_BACK:
                    return -135;
                case IconType.RIGHT_BACK:
                    return 135;
                default:
                    return 0;
            }
        }

        @Override
        protected boolean onLevelChange(int level) {
            invalidateSelf();
            // Returning true reports that the appearance changed.
            return true;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float cx = b.exactCenterX();
            float cy = b.exactCenterY();
            // Radius is half the shorter side, so the arrow fits inside a square centred in any
            // bounds.
            float r = Math.min(b.width(), b.height()) / 2f;
            int type = getLevel();
            if (type == IconType.ARRIVED_WAYPOINT || type == IconType.ARRIVED_DESTINATION) {
                canvas.drawCircle(cx, cy, r * 0.5f, paint);
                return;
            }
            // 向上的箭头，按转向角度旋转
            Path arrow = new Path();
            // Example with bounds 100×100 (cx = cy = r = 50): tip (50,0), head corners (80,40) and
            // (20,40), and a shaft from x 40 to 60 down to y 100.
            arrow.moveTo(cx, cy - r);
            arrow.lineTo(cx + r * 0.6f, cy - r * 0.2f);
            arrow.lineTo(cx + r * 0.2f, cy - r * 0.2f);
            arrow.lineTo(cx + r * 0.2f, cy + r);
            arrow.lineTo(cx - r * 0.2f, cy + r);
            arrow.lineTo(cx - r * 0.2f, cy - r * 0.2f);
            arrow.lineTo(cx - r * 0.6f, cy - r * 0.2f);
            arrow.close();
            // save/restore keeps the rotation from affecting anything drawn on the canvas
            // afterwards.
            canvas.save();
            canvas.rotate(angleOf(type), cx, cy);
            canvas.drawPath(arrow, paint);
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Only the arrow or dot pixels are painted, so the rest of the bounds stays
            // transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
