/*
 * Builds its three children in code: a full-size label, a right-aligned processing text that stays
 * hidden until done, and a thumb added last so it draws on top. onTouchEvent starts a drag only
 * for an enabled button in the normal state and a touch that lands on the thumb. It moves the
 * thumb by translationX, clamped to between 0 and maxOffset, and on release calls either
 * finishSlide or springBack. state, dragging and downX carry over between touch phases, and
 * setState cancels any animation and any drag in progress.
 */
package com.zaldeto.android.center.view.button;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 滑动确认按钮: 按住左边的滑块向右拖, 滑块右边超过宽度的 90% 松手即算完成,
 * 回调 onStateChanged(STATE_DONE); 否则滑块回到起点。
 * 完成后滑块停在右端, 显示右边的"处理中"布局, 按钮不可再滑, 直到调用方 setState(STATE_NORMAL)、
 * setRightLayoutVisibility(GONE)、setEnabled(true) 复位。
 */
public class SlidingButton extends FrameLayout {

    /**
     * Values reported to the listener and accepted by setState. setState stores any int, and
     * anything other than STATE_DONE puts the thumb back at the start.
     */
    public static final int STATE_NORMAL = 1;
    public static final int STATE_DONE = 2;

    /**
     * 滑块右边到达宽度的这个比例即算完成
     */
    private static final float DONE_RATIO = 0.9f;

    private TextView centerText;
    private TextView thumb;
    private TextView rightLayout;

    private OnStateChangedListener onStateChangedListener;
    private int state = STATE_NORMAL;
    private boolean animEnabled = true;

    /**
     * True only between an accepted ACTION_DOWN and the matching UP or CANCEL. MOVE events are
     * ignored at other times.
     */
    private boolean dragging = false;
    /**
     * Finger x minus the thumb's translation at press time, so the thumb keeps its offset under
     * the finger instead of jumping to it.
     */
    private float downX;

    public SlidingButton(Context context) {
        this(context, null);
    }

    public SlidingButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#2E7D32"));
        bg.setCornerRadius(dp(6));
        setBackground(bg);
        setMinimumHeight(dp(52));

        centerText = new TextView(context);
        centerText.setTextColor(Color.WHITE);
        centerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        centerText.setGravity(Gravity.CENTER);
        // Added first, so the later children draw over it.
        addView(centerText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        rightLayout = new TextView(context);
        rightLayout.setText("处理中…");
        rightLayout.setTextColor(Color.WHITE);
        rightLayout.setGravity(Gravity.CENTER);
        rightLayout.setPadding(dp(12), 0, dp(12), 0);
        rightLayout.setVisibility(GONE);
        addView(rightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));

        thumb = new TextView(context);
        thumb.setText(">>");
        thumb.setTextColor(Color.parseColor("#2E7D32"));
        thumb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        thumb.setGravity(Gravity.CENTER);
        GradientDrawable thumbBg = new GradientDrawable();
        thumbBg.setColor(Color.WHITE);
        thumbBg.setCornerRadius(dp(6));
        thumb.setBackground(thumbBg);
        LayoutParams thumbParams = new LayoutParams(dp(64), LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL);
        int margin = dp(3);
        thumbParams.setMargins(margin, margin, margin, margin);
        // Added last, so it sits above the label and the processing text.
        addView(thumb, thumbParams);
    }

    /**
     * Converts dp to pixels, dropping the fraction.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * 滑块能向右移动的最大距离
     */
    private float maxOffset() {
        LayoutParams params = (LayoutParams) thumb.getLayoutParams();
        // Width left over after the thumb and both margins, floored at 0 before layout. Example: a
        // 400 px view, a 128 px thumb and 6 px margins give 400-128-12 = 260, which puts the
        // thumb's right edge at 394, 6 px from the end.
        return Math.max(0, getWidth() - thumb.getWidth() - params.leftMargin - params.rightMargin);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 只有正常状态下、按在滑块上才能开始拖动
                if (!isEnabled() || state != STATE_NORMAL) {
                    return false;
                }
                // Current left edge including translation. The hit area is at least 64 dp wide, so
                // the thumb can be grabbed even before it is measured.
                float left = thumb.getLeft() + thumb.getTranslationX();
                if (event.getX() < left || event.getX() > left + Math.max(thumb.getWidth(), dp(64))) {
                    return false;
                }
                // Stops a running spring-back, so the drag starts from wherever the thumb is now.
                thumb.animate().cancel();
                dragging = true;
                downX = event.getX() - thumb.getTranslationX();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Example: a press at x 50 with translation 0 gives downX 50. Moving to x 210
                    // sets translation 160, capped at maxOffset.
                    thumb.setTranslationX(Math.min(maxOffset(), Math.max(0, event.getX() - downX)));
                }
                // Returns false for moves of a gesture that did not start on the thumb, leaving
                // them unconsumed.
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                float thumbRight = thumb.getLeft() + thumb.getTranslationX() + thumb.getWidth();
                // Example with a 400 px view, 6 px left margin and 128 px thumb: the right edge
                // must reach 360, so the translation must be at least 226. CANCEL always springs
                // back, even past that point.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && getWidth() > 0
                        && thumbRight >= getWidth() * DONE_RATIO) {
                    finishSlide();
                } else {
                    springBack();
                }
                return true;
        }
        // Other actions, such as extra pointers, get the default handling.
        return super.onTouchEvent(event);
    }

    /**
     * 滑到头: 停在右端, 显示处理中, 不能再滑, 通知调用方
     */
    private void finishSlide() {
        // Snaps fully to the end, even on a release at 90%. The listener is called last, after
        // state and enabled are set, so a reset it performs is not undone.
        thumb.setTranslationX(maxOffset());
        state = STATE_DONE;
        rightLayout.setVisibility(VISIBLE);
        setEnabled(false);
        if (onStateChangedListener != null) {
            onStateChangedListener.onStateChanged(STATE_DONE);
        }
    }

    private void springBack() {
        if (animEnabled) {
            // This animation is cancelled if the next press lands on the thumb while it is still
            // running.
            thumb.animate().translationX(0).setDuration(200).start();
        } else {
            thumb.setTranslationX(0);
        }
    }

    public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        this.onStateChangedListener = onStateChangedListener;
    }

    /**
     * STATE_NORMAL 滑块回到起点; STATE_DONE 滑块停在右端。不回调监听
     */
    public void setState(int state) {
        // Visibility of the processing text and the enabled flag are left unchanged.
        this.state = state;
        dragging = false;
        thumb.animate().cancel();
        // Before layout maxOffset is 0, so STATE_DONE at that point leaves the thumb at the start.
        thumb.setTranslationX(state == STATE_DONE ? maxOffset() : 0);
    }

    public void setRightLayoutVisibility(int visibility) {
        rightLayout.setVisibility(visibility);
    }

    /**
     * 松手没滑到头时, 是否用动画回到起点
     */
    public void setAnimEnabled(boolean animEnabled) {
        this.animEnabled = animEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Guarded because the thumb only exists after init has run.
        if (thumb != null) {
            thumb.setAlpha(enabled ? 1f : 0.6f);
        }
    }

    public void setCenterText(String text) {
        centerText.setText(text);
    }

    public interface OnStateChangedListener {
        void onStateChanged(int state);
    }
}
