/*
 * Draws a vertical list of strings with the current item centred between two divider lines. A drag
 * adds to scrollOffset, and each time the offset passes half a row, currentItem moves one step and
 * the offset shifts back by one row. That way currentItem is always the row nearest the centre and
 * the offset stays within half a row. On release the offset is reset to zero, which is how the
 * wheel settles on the nearest item, and currentItem is compared with downItem to decide whether
 * to notify. With no adapter or an empty one, no text is drawn and touches are refused.
 */
package com.zaldeto.android.center.view.timepicker.datewheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚轮选择器: 中间一行是选中项, 上下各显示两项。上下拖动, 每拖过一行高度换一项,
 * 松手后停在最近的一项; 选中项变了才回调 OnItemSelectedListener。
 * setCurrentItem 和 setAdapter 不回调。
 */
public class DateWheelView extends View {

    /**
     * 选中项上下各显示几项
     */
    private static final int HALF_VISIBLE = 2;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Stays 0 with an empty adapter, because clamp yields 0 when there are no items.
     */
    private int currentItem = 0;

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Row height, fixed at 40 dp when the view is constructed.
     */
    private final int itemHeight;

    private float lastY;
    /**
     * 拖动中还没换成整行的偏移, 绘制时整体下移这么多
     */
    private float scrollOffset;
    /**
     * The item at press time, compared with currentItem on release.
     */
    private int downItem;

    public DateWheelView(Context context) {
        this(context, null);
    }

    public DateWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        selectedPaint.setColor(Color.parseColor("#212121"));
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setFakeBoldText(true);
        selectedPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        normalPaint.setColor(Color.parseColor("#9E9E9E"));
        normalPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics()));
        linePaint.setColor(Color.parseColor("#E0E0E0"));
        linePaint.setStrokeWidth(2);
    }

    /**
     * 换数据时保留当前位置, 超出新长度的放到最后一项
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Example: current item 10 with a new 5-item adapter becomes 4.
        currentItem = clamp(currentItem);
        scrollOffset = 0;
        invalidate();
    }

    public void setCurrentItem(int item) {
        currentItem = clamp(item);
        scrollOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private int clamp(int item) {
        // Example with 12 items: -3 becomes 0 and 20 becomes 11. With no items, any value becomes
        // 0.
        return Math.max(0, Math.min(item, itemCount() - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five rows tall by default. resolveSize respects an exact size or an upper limit from the
        // parent.
        int height = resolveSize(itemHeight * (HALF_VISIBLE * 2 + 1), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // 选中框的上下两条线
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        // Goes one row beyond the two visible rows on each side, so a row sliding in during a drag
        // is drawn.
        for (int i = -HALF_VISIBLE - 1; i <= HALF_VISIBLE + 1; i++) {
            int position = currentItem + i;
            if (position < 0 || position >= itemCount()) {
                continue;
            }
            Paint paint = i == 0 ? selectedPaint : normalPaint;
            // Example with 40 px rows and an offset of +10: the row just above the selected one
            // sits 30 px above centre.
            float y = centerY + i * itemHeight + scrollOffset;
            // Shifts by the midpoint of ascent and descent so the text is vertically centred on y.
            float baseline = y - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(adapter.getItem(position), centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                downItem = currentItem;
                scrollOffset = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down.
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // 向上拖(偏移为负)换到后面的项, 向下拖换到前面的项
                while (scrollOffset <= -itemHeight / 2f && currentItem < itemCount() - 1) {
                    // Example with 40 px rows: an offset of -50 passes -20, so currentItem goes up
                    // by one and the offset becomes -10, which stops the loop.
                    currentItem++;
                    scrollOffset += itemHeight;
                }
                while (scrollOffset >= itemHeight / 2f && currentItem > 0) {
                    currentItem--;
                    scrollOffset -= itemHeight;
                }
                // 到头后不再继续拖出去
                scrollOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollOffset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dropping the leftover offset lands on currentItem, which is already the row
                // nearest the centre. There is no animation.
                scrollOffset = 0;
                invalidate();
                // A drag that ends on the starting item reports nothing. CANCEL still reports a
                // changed item.
                if (currentItem != downItem && onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(currentItem);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 滚轮的数据
     */
    public abstract static class WheelAdapter {

        /**
         * Read on each draw and touch event rather than cached.
         */
        protected abstract int getItemCount();

        protected abstract String getItem(int position);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
