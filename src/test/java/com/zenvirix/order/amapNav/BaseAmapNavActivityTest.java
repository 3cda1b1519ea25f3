/*
 * Drives the navigation activity under Robolectric in two ways and checks what the driver sees.
 * The first test builds it with an Intent and runs emulator navigation at set speeds to check the
 * speed badge colours. The second opens it through the React Native bridge via AppLauncher. It
 * checks the guidance texts and the main/side-road and bridge buttons, and that going back
 * destroys the activity and stops its updates. Both tests save a location in PreferenceHelper
 * before the activity starts. Time only moves when the main looper is idled or the launcher waits,
 * so each check follows such a step.
 */
package com.zenvirix.order.amapNav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.enums.NaviType;
import com.zaldeto.android.center.preference.BaseSettings;
import com.zaldeto.android.center.preference.PreferenceHelper;
import com.zenvirix.R;
import com.zenvirix.start.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BaseAmapNavActivityTest {

    /**
     * Expected speed-text colours as full ARGB ints. badge() compares them through
     * Integer.toHexString, so the alpha byte must stay in each constant for the strings to match.
     */
    private static final int RED = 0xFFFF3B30;
    private static final int BLUE = 0xFF0093FF;

    /** The speed text's colour and the badge's fill colour. */
    private static String badge(BaseAmapNavActivity activity) {
        // getCurrentTextColor gives the ARGB int. toHexString prints it without padding, so
        // expectations are built from the constants rather than typed as literals.
        int text = ((TextView) activity.findViewById(R.id.tv_speed)).getCurrentTextColor();
        // The cast requires ll_speed's background to be a GradientDrawable. Its fill comes back as
        // a ColorStateList, whose default colour is what the badge shows.
        GradientDrawable bg = (GradientDrawable) activity.findViewById(R.id.ll_speed).getBackground();
        return Integer.toHexString(text) + " " + Integer.toHexString(bg.getColor().getDefaultColor());
    }

    @Test
    public void speedBadgeTurnsRedFromTheCameraLimitOn() throws Exception {
        // 导航起点是保存的定位，终点约 2.2 公里外；路上电子眼限速 60
        PreferenceHelper.savePreference(BaseSettings.DATA_LOCATION_LAT, "30.50");
        PreferenceHelper.savePreference(BaseSettings.DATA_LOCATION_LNG, "114.30");
        // The extras named startPointLat/Lng carry the far point, 30.52, while the saved 30.50 is
        // where the activity starts, as the comment above says.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseAmapNavActivity.class)
                .putExtra("startPointLat", "30.52")
                .putExtra("startPointLng", "114.30");
        ActivityController<BaseAmapNavActivity> controller =
                Robolectric.buildActivity(BaseAmapNavActivity.class, intent).setup();
        BaseAmapNavActivity activity = controller.get();
        // Lets 600 ms of main-looper time pass so that work posted during setup has run before the
        // emulator is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        AMapNavi navi = AMapNavi.getInstance(activity);
        // Speed 60 equals the camera limit, so the badge must already be red here: reaching the
        // limit counts, not only exceeding it.
        navi.setEmulatorNaviSpeed(60);
        navi.startNavi(NaviType.EMULATOR);
        assertEquals(Integer.toHexString(RED) + " ffffe5e3", badge(activity));

        // One below the limit pins the boundary: the badge falls back to BLUE text with its
        // lighter fill.
        navi.setEmulatorNaviSpeed(59);
        navi.startNavi(NaviType.EMULATOR);
        assertEquals(Integer.toHexString(BLUE) + " ffe6f4ff", badge(activity));
        // Runs the rest of the lifecycle explicitly, since the controller does not end the
        // activity when the test returns.
        controller.pause().stop().destroy();
    }

    private static String text(BaseAmapNavActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void openBaseNavGuidesFromTheStoredLocationUntilBack() throws Exception {
        // stop() sits in finally so a failed assertion does not leave the launched app running
        // into the next test.
        AppLauncher app = AppLauncher.start();
        try {
            // 定位存好后 JS 打开导航页，终点约 2.2 公里外；路线算好 500 毫秒后开始导航，车速 40
            PreferenceHelper.savePreference(BaseSettings.DATA_LOCATION_LAT, "30.50");
            PreferenceHelper.savePreference(BaseSettings.DATA_LOCATION_LNG, "114.30");
            app.call("ReactNativeManager", "openBaseNav", "[{\"endPointLat\":\"30.52\",\"endPointLng\":\"114.30\"}]");
            BaseAmapNavActivity activity = app.activity(BaseAmapNavActivity.class);
            // One second covers the 500 ms start delay from the comment above plus the first
            // guidance update at speed 40.
            app.waitSeconds(1);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_nav_title).getVisibility());
            assertEquals("40", text(activity, R.id.tv_speed));
            assertEquals("第2段道路", text(activity, R.id.text_next_road_name));
            assertEquals("2.2公里", text(activity, R.id.tv_end_distance));
            assertEquals("4分钟", text(activity, R.id.tv_end_time));
            // Saved to show below that the next-step distance keeps changing while guidance runs.
            String step = text(activity, R.id.tv_next_road_distance);
            assertNotNull(((ImageView) activity.findViewById(R.id.icon_next_turn_tip)).getDrawable());

            app.waitSeconds(3);
            assertNotEquals(step, text(activity, R.id.tv_next_road_distance));

            // 主辅路、桥上桥下按钮随平行路状态出现，点了就切换
            assertEquals("切到辅路", text(activity, R.id.tv_change_road));
            assertEquals("切到桥下", text(activity, R.id.tv_up_down_bridge));
            app.click("rl_change_road");
            assertEquals("切到主路", text(activity, R.id.tv_change_road));
            app.click("rl_up_down_bridge");
            assertEquals("切到桥上", text(activity, R.id.tv_up_down_bridge));

            // After back the activity is destroyed, yet its views are still readable. The next two
            // seconds with no change in the step distance show that guidance stopped with it.
            app.back();
            assertTrue(activity.isDestroyed());
            String left = text(activity, R.id.tv_next_road_distance);
            app.waitSeconds(2);
            assertEquals(left, text(activity, R.id.tv_next_road_distance));
            // activity() gives null once no live instance of the class is left.
            assertNull(app.activity(BaseAmapNavActivity.class));
        } finally {
            app.stop();
        }
    }
}
