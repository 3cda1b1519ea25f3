package com.zenvirix.order.amapNav;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.enums.NaviType;
import com.zaldeto.android.center.preference.BaseSettings;
import com.zaldeto.android.center.preference.PreferenceHelper;
import com.zenvirix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BaseAmapNavActivityTest {

    private static final int RED = 0xFFFF3B30;
    private static final int BLUE = 0xFF0093FF;

    /** The speed text's colour and the badge's fill colour. */
    private static String badge(BaseAmapNavActivity activity) {
        int text = ((TextView) activity.findViewById(R.id.tv_speed)).getCurrentTextColor();
        GradientDrawable bg = (GradientDrawable) activity.findViewById(R.id.ll_speed).getBackground();
        return Integer.toHexString(text) + " " + Integer.toHexString(bg.getColor().getDefaultColor());
    }

    @Test
    public void speedBadgeTurnsRedFromTheCameraLimitOn() throws Exception {
        // 导航起点是保存的定位，终点约 2.2 公里外；路上电子眼限速 60
        PreferenceHelper.savePreference(BaseSettings.DATA_LOCATION_LAT, "30.50");
        PreferenceHelper.savePreference(BaseSettings.DATA_LOCATION_LNG, "114.30");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseAmapNavActivity.class)
                .putExtra("startPointLat", "30.52")
                .putExtra("startPointLng", "114.30");
        ActivityController<BaseAmapNavActivity> controller =
                Robolectric.buildActivity(BaseAmapNavActivity.class, intent).setup();
        BaseAmapNavActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        AMapNavi navi = AMapNavi.getInstance(activity);
        navi.setEmulatorNaviSpeed(60);
        navi.startNavi(NaviType.EMULATOR);
        assertEquals(Integer.toHexString(RED) + " ffffe5e3", badge(activity));

        navi.setEmulatorNaviSpeed(59);
        navi.startNavi(NaviType.EMULATOR);
        assertEquals(Integer.toHexString(BLUE) + " ffe6f4ff", badge(activity));
        controller.pause().stop().destroy();
    }
}
