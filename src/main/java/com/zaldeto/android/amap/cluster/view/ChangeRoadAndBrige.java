/*
 * Builds, in code, a vertical stack of two white clickable rows. Each row holds a 24 dp icon and a
 * label. One row starts as the switch-to-side-road control and the other as the
 * switch-to-below-bridge control. All six child views are public fields, so the caller changes
 * icons and texts, sets visibility and attaches click listeners. There is no XML layout.
 */
package com.zaldeto.android.amap.cluster.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.android.center.R;

/**
 * 主辅路、桥上桥下切换按钮（代码构建）：两个按钮，各含图标和文字。
 * 显示哪个按钮、图标和文字由导航的平行路回调决定。
 */
public class ChangeRoadAndBrige extends LinearLayout {

    /**
     * Row for switching between main and side road. Its image and text are the two fields below,
     * added in that order.
     */
    public LinearLayout changeRoadButton;
    public ImageView changeRoadImg;
    public TextView changeRoadText;

    /**
     * Row for switching above or below a bridge. Its image and text are the two fields below.
     */
    public LinearLayout upDownBridgeButton;
    public ImageView upDownBridgeImg;
    public TextView upDownBridgeText;

    public ChangeRoadAndBrige(Context context) {
        super(context);
        setOrientation(VERTICAL);

        changeRoadButton = newButton(context);
        changeRoadImg = newImage(context, R.drawable.nav_bt_secondary_road);
        // Initial label only. Callers are expected to rewrite it together with the icon.
        changeRoadText = newText(context, "切到辅路");
        changeRoadButton.addView(changeRoadImg);
        changeRoadButton.addView(changeRoadText);
        addView(changeRoadButton);

        upDownBridgeButton = newButton(context);
        upDownBridgeImg = newImage(context, R.drawable.nav_bt_down_brige);
        upDownBridgeText = newText(context, "切到桥下");
        upDownBridgeButton.addView(upDownBridgeImg);
        upDownBridgeButton.addView(upDownBridgeText);
        // Only the second row gets a top margin, which leaves an 8 dp gap between the two rows.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(8);
        addView(upDownBridgeButton, params);
    }

    private LinearLayout newButton(Context context) {
        LinearLayout button = new LinearLayout(context);
        button.setOrientation(HORIZONTAL);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setBackgroundColor(Color.WHITE);
        button.setPadding(dp(6), dp(6), dp(6), dp(6));
        // Marks the row as clickable, so taps on the row itself are handled by the row.
        button.setClickable(true);
        return button;
    }

    private ImageView newImage(Context context, int resId) {
        ImageView imageView = new ImageView(context);
        // The icon is set as a background, so it is stretched to fill the 24 dp square given
        // below.
        imageView.setBackgroundResource(resId);
        imageView.setLayoutParams(new LayoutParams(dp(24), dp(24)));
        return imageView;
    }

    private TextView newText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = dp(4);
        textView.setLayoutParams(params);
        return textView;
    }

    private int dp(int value) {
        // The int cast truncates instead of rounding. At density 1.33, 6 dp is 7.98, which gives 7
        // px. CarOverlay's dp rounds instead.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
