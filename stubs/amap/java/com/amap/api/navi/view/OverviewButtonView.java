/* Stand-in for the AMap navigation SDK: the route overview button. A plain CheckBox; once handed
   to AMapNaviView.setLazyOverviewButtonView a click switches the view between the whole route
   and following the car, and the checked state shows which. */
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class OverviewButtonView extends CheckBox {

    public OverviewButtonView(Context context) {
        this(context, null);
    }

    public OverviewButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText() == null || getText().length() == 0) {
            setText("全览");
        }
    }
}
