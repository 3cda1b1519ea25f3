/*
 * Custom RelativeLayout that inflates a title bar layout into itself, keeps references to its
 * title, back, right-side images and text, left text, red marker, container and divider line, and
 * exposes setters that change their text, images, listeners and visibility. The back area finishes
 * the hosting Activity when clicked. TitleBarHelper drives it through the ITitleBar method set.
 * The right-side text, the left text and both right images are made visible by their own setters.
 */
package com.zaldeto.android.center.view.bar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.android.center.R;

public class TitleBar extends RelativeLayout {

    TextView title;
    ImageView back;
    ImageView menu;
    ImageView ivRight;
    ImageView redView;
    TextView tvRight;
    TextView tvLeft;

    LinearLayout ll_main;
    View line;

    /**
     * Inflating with this as root attaches the layout to the bar, so the returned view is the bar
     * itself and each findViewById searches its children. The context must be an Activity, since
     * the back listener casts it to finish the screen.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.title_bar_layout, this);
        back = view.findViewById(R.id.back);
        llBack = view.findViewById(R.id.ll_back);
        ivRight = view.findViewById(R.id.iv_right);
        menu = view.findViewById(R.id.menu);
        redView = view.findViewById(R.id.is_red);
        title = view.findViewById(R.id.title);
        tvRight = view.findViewById(R.id.tv_right);
        tvLeft = view.findViewById(R.id.tv_left);
        line = view.findViewById(R.id.line);
        ll_main = view.findViewById(R.id.ll_main);

        llBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });
    }

    public TextView getTitle() {
        return title;
    }

    /**
     * Replaces only the field; later title setters act on the given view, while the inflated title
     * view stays in the layout.
     */
    public void setTitle(TextView title) {
        this.title = title;
    }


    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setTitle(int titleId) {
        this.title.setText(titleId);
    }


    /**
     * GONE rather than INVISIBLE, so the hidden back area gives up its space in the layout.
     */
    public void setBackVisible(boolean visibleBack) {
        if (visibleBack) {
            llBack.setVisibility(View.VISIBLE);
        } else {
            llBack.setVisibility(View.GONE);
        }
    }

    /**
     * Clickable container around the back icon; it carries the finish listener and is what
     * setBackVisible toggles, while back holds only the image that setBackImage changes.
     */
    private View llBack;

    public View getBack() {
        return llBack;
    }

    /**
     * Puts the drawable id on the right side of the title text (0 for left, top and bottom means
     * none) with padding from the size_4dp dimension resource, converted to pixels by
     * getDimension.
     */
    public void setCompoundDrawablesWithIntrinsicBounds(int id) {
        this.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, id, 0);
        this.title.setCompoundDrawablePadding((int) this.getResources().getDimension(R.dimen.size_4dp));
    }

    public void setTitleOnClick(View.OnClickListener onClick) {
        this.title.setOnClickListener(onClick);
    }

    public void setRightTextOnClick(View.OnClickListener onClick) {
        this.tvRight.setOnClickListener(onClick);
    }


    public void hideShadeLine(boolean isHide) {
        if (isHide) {
            line.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
        }
    }

    public void showRedView(boolean show) {
        if (show) {
            redView.setVisibility(View.VISIBLE);
        } else {
            redView.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏导航栏
     */
    public void hideBarTitle(boolean isHide) {
        // Changes the visibility of the whole bar, not just the title view; setSelectTitle is the
        // method that hides only the title.
        if (isHide) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * 选择状态时隐藏标题
     */
    public void setSelectTitle() {
        title.setVisibility(GONE);
    }

    public void openStatusSpace() {
    }

    public ImageView getMenu() {
        return menu;
    }

    public void setMenu(ImageView menu) {
        this.menu = menu;
    }

    public ImageView getIvRight() {
        return ivRight;
    }

    public void setIvRight(ImageView ivRight) {
        this.ivRight = ivRight;
    }

    public void setTitleColor(int color) {
        title.setTextColor(color);
    }

    public void setBackImage(int id) {
        this.back.setImageResource(id);
    }

    /**
     * Shows the image in the menu view; setIvRight(int) fills the separate ivRight view, so the
     * two right-side images are set independently.
     */
    public void setRightImage(int id) {
        this.menu.setImageResource(id);
        this.menu.setVisibility(VISIBLE);
    }

    public void setIvRight(int id) {
        this.ivRight.setImageResource(id);
        ivRight.setVisibility(VISIBLE);
    }

    public void setRightText(String title) {
        this.tvRight.setText(title);
        this.tvRight.setVisibility(VISIBLE);
    }

    public TextView getRightText() {
        return this.tvRight;
    }

    public TextView getTvLeft() {
        return this.tvLeft;
    }

    public void setLeftText(String title) {
        this.tvLeft.setText(title);
        this.tvLeft.setVisibility(VISIBLE);
    }

    /**
     * Forwards to the inner ll_main container, so a background set this way paints ll_main rather
     * than the bar's own background.
     */
    @Override
    public void setBackgroundResource(int resid) {
        ll_main.setBackgroundResource(resid);
    }

    public void setLineBackgroundColor(int color) {
        line.setBackgroundColor(color);
    }
}
