package com.zaldeto.android.center.util;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilThrowawayCheckTest {
    @Test
    public void check() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        BitmapUtil.savePicture(activity, bmp, "");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("SAVE TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        System.out.println("ESM " + ExternalStorageUtils.isExternalStorageManager());
        AppOpsManager ops = activity.getSystemService(AppOpsManager.class);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        System.out.println("ESM2 " + ExternalStorageUtils.isExternalStorageManager());
        System.out.println("BSSID '" + AppUtil.getWiFiBSSID(activity) + "' ID '" + AppUtil.getDeviceId(activity) + "'");
        CommonUtils.call("\"13800000000\"", activity);
        System.out.println("CALL " + shadowOf(activity).getNextStartedActivity());
        System.out.println("TIME " + TimeUtil.formatTime_HM(3900) + " / " + TimeUtil.calculateTime("2024-01-01 10:00:00", "2024-01-01 10:05:23", TimeUtil.DATE_TIME_FORMAT) + " / " + TimeUtil.calculateTimeToMinute("2024-01-01 10:00:00", "2024-01-01 10:06:59"));
    }
}
