/*
 * Exercises ReactNativeManager's device-info, update, browser, dial, image and setter calls
 * through AppLauncher's bridge, and the static thumbnail encoder in ReactNativeModule. Each test
 * gets a fresh launcher in setUp with the map privacy agreement given, and tearDown stops it. The
 * update test starts a local HttpServer on a free port so that the forced update has a real file
 * to download. It then compares the saved file byte for byte with what was served.
 */
package com.zenvirix.rnmodule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.zaldeto.android.center.preference.PreferenceHelper;
import com.zenvirix.AppService;
import com.zenvirix.start.AppLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Device and app info, the version update dialog and download, browser, call,
 * save image and the setters; and the thumbnail crop the WeChat share uses.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoAndUpdateTest {

    private static final String RM = "ReactNativeManager";
    private final Application application = RuntimeEnvironment.getApplication();
    private AppLauncher app;

    @Before
    public void setUp() {
        app = AppLauncher.start();
        // Gives the map privacy agreement first, so every test here starts from that state.
        app.call(RM, "setAMapPrivacyAgreeStatus", "[1]");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void deviceAndAppInfo() {
        // With no Wi-Fi set the BSSID comes back as an empty string. app.wifi then supplies one,
        // which is returned as is.
        assertEquals("", app.call(RM, "getWiFiBSSID", "[]").value());
        app.wifi("0a:1b:2c:3d:4e:5f");
        assertEquals("0a:1b:2c:3d:4e:5f", app.call(RM, "getWiFiBSSID", "[]").value());
        String id = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Rules out a vacuous match: with an empty id the next assertion would prove nothing.
        assertFalse(id.isEmpty());
        assertEquals(id, app.call(RM, "getDeviceId", "[]").value());
        assertEquals("2.2.8", app.call(RM, "getAppVersion", "[]").value());
    }

    @Test
    public void optionalUpdateIsPutOffForcedOneDownloadsAndOffersInstall() throws Exception {
        app.call(RM, "showUpdate", "[{\"isHasUpdate\":1,\"isForceUpdate\":0,\"updateContent\":\"修复问题\",\"updateUrl\":\"x\"}]");
        // app.dialogs() logs each dialog shown as title, message and buttons joined by " / ".
        // Entry 0 is this optional update, which has both buttons.
        assertEquals("发现新版本 / 修复问题 / 下次更新 / 立即更新", app.dialogs().get(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());

        // 64 KB payload with a non-zero first byte, so the final byte comparison cannot pass on an
        // all-zero file.
        byte[] apk = new byte[64 * 1024];
        apk[0] = 'P';
        // Port 0 lets the system pick a free port; the update URL reads it back through
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/driver-2.3.0.apk", ex -> {
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().write(apk);
            // Closing the exchange ends the response, so the download sees the full length
            // announced in the headers.
            ex.close();
        });
        server.start();
        AlertDialog forced;
        try {
            String show = "[{\"isHasUpdate\":1,\"isForceUpdate\":1,\"updateContent\":\"必须更新\",\"updateUrl\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/driver-2.3.0.apk\"}]";
            app.call(RM, "showUpdate", show);
            forced = (AlertDialog) ShadowDialog.getLatestDialog();
            // 强制更新：没有"下次更新"，返回键关不掉，再次调用不会叠一个新的
            assertEquals("发现新版本 / 必须更新 / 立即更新", app.dialogs().get(1));
            // A forced dialog ignores back, and a second showUpdate reuses it instead of stacking
            // a new one, so the log stays at two entries.
            forced.onBackPressed();
            app.call(RM, "showUpdate", show);
            assertTrue(forced.isShowing());
            assertEquals(2, app.dialogs().size());

            forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(app.waitUntil(() -> app.lines().stream().anyMatch(l -> l.startsWith("started activity (outside) "
                    + "android.intent.action.VIEW content://") && l.endsWith("/Bmdj/driver/apk/driver-2.3.0.apk")), 10));
        } finally {
            // Stopped in finally so a failed wait does not leave the port bound.
            server.stop(0);
        }
        // 更新框和下载进度框都已关闭
        assertFalse(forced.isShowing());
        // Entry 2 is the progress dialog that the download opened; it must be closed by now as
        // well.
        assertTrue(app.dialogs().get(2).startsWith("正在下载..."));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The apk lands under the app's external files dir, at the same relative path the content
        // URI ends with.
        File file = new File(application.getExternalFilesDir(null), "Bmdj/driver/apk/driver-2.3.0.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void browserCallSaveImageAndSetters() {
        // Each call leaves the app; back returns to it before the next call. Outside launches are
        // logged as lines with action and data, and the dial number arrives without its dashes.
        app.call(RM, "openPhoneBrowser", "[\"https://m.example.com/help\"]");
        app.back();
        app.call(RM, "callPhone", "[\"400-000-1234\"]");
        app.back();
        assertTrue(app.lines().contains("started activity (outside) android.intent.action.VIEW https://m.example.com/help"));
        assertTrue(app.lines().contains("started activity (outside) android.intent.action.DIAL tel:4000001234"));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A real 8x8 PNG sent as NO_WRAP base64 so the JSON string holds no line breaks.
        app.call(RM, "saveBase64PhotoToLocalImage", "[\"" + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"]");
        assertEquals("图片已保存到相册", app.toasts().get(app.toasts().size() - 1));

        app.call(RM, "setUserToken", "[\"7\",\"tk-7\",\"1\"]");
        app.call(RM, "setBizType", "[1]");
        app.call(RM, "setCjDriverStatus", "[true]");
        app.call(RM, "setCjOrderStatus", "[40]");
        // Of the three setUserToken arguments only the token, the second, is checked. bizType and
        // the task flag land on the AppService singleton, the token and order status in
        // preferences.
        assertEquals("tk-7", PreferenceHelper.getUserToken());
        assertEquals(1, AppService.instance.bizType);
        assertTrue(AppService.instance.isOpenTask);
        assertEquals(40, PreferenceHelper.getOrderStatus());
    }

    @Test
    public void thumbnailIsTopLeftSquareOfShorterEdgeAsJpeg() {
        Bitmap wide = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Bitmap tall = Bitmap.createBitmap(20, 50, Bitmap.Config.ARGB_8888);
        // The flag decides whether the source is recycled: true recycles wide, false leaves tall
        // usable.
        byte[] a = ReactNativeModule.bmpToByteArray(wide, true);
        byte[] b = ReactNativeModule.bmpToByteArray(tall, false);
        assertTrue(wide.isRecycled());
        assertFalse(tall.isRecycled());
        Bitmap sa = BitmapFactory.decodeByteArray(a, 0, a.length);
        Bitmap sb = BitmapFactory.decodeByteArray(b, 0, b.length);
        // 0xD8 after 0xFF is the JPEG start-of-image marker, so the PNG-free bitmap came out as
        // JPEG.
        assertEquals((byte) 0xD8, a[1]);
        // The side is the shorter edge: 40x30 gives 30x30 and 20x50 gives 20x20.
        assertEquals(30, sa.getWidth());
        assertEquals(30, sa.getHeight());
        assertEquals(20, sb.getWidth());
        assertEquals(20, sb.getHeight());
    }
}
