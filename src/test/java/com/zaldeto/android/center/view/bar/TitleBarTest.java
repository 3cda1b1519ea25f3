/*
 * Builds a TitleBar as the content of a plain Activity and drives it only through TitleBarHelper.
 * The test checks the title text and the right-side menu icon and text with their visibility. It
 * also checks that back can be hidden and that clicking it finishes the activity, and that a
 * helper built without a bar ignores calls.
 */
package com.zaldeto.android.center.view.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.android.center.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The title bar on an activity, driven through TitleBarHelper as the screens use it.
 */
@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {

    @Test
    public void titleRightSideAndBackFinish() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The bar is built from code with no AttributeSet.
        TitleBar bar = new TitleBar(activity, null);
        activity.setContentView(bar);
        TitleBarHelper helper = new TitleBarHelper(activity, bar);

        helper.setTitle("待接驾");
        assertEquals("待接驾", ((TextView) bar.findViewById(R.id.title)).getText().toString());

        // The menu stays hidden until an image is set on it.
        assertEquals(View.GONE, bar.getMenu().getVisibility());
        helper.setRightImage(R.mipmap.icon_exclamation);
        assertEquals(View.VISIBLE, bar.getMenu().getVisibility());

        helper.setRightText("取消订单");
        // Setting empty right text neither replaces the earlier text nor hides the view.
        helper.setRightText("");
        assertEquals("取消订单", bar.getRightText().getText().toString());
        assertEquals(View.VISIBLE, bar.getRightText().getVisibility());

        helper.setBackVisible(false);
        assertEquals(View.GONE, bar.getBack().getVisibility());
        helper.setBackVisible(true);
        // The click goes to the back view once it is shown again; the bar's back action finishes
        // the activity.
        bar.getBack().performClick();
        assertTrue(activity.isFinishing());

        // Helper calls without a bar are ignored.
        new TitleBarHelper(activity, null).setTitle("x");
    }
}
