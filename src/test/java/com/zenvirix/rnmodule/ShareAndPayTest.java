/*
 * Checks the WeChat and Alipay bridge calls of ReactNativeManager under Robolectric. Without a
 * WeChat package each call only toasts. installWeChat registers a package carrying the signature
 * and pay entry the SDK looks for. sentToWeChat then captures the intent the SDK launches and
 * returns its extras for field checks. The login test plays WeChat's reply back into the app and
 * reads the event JS receives, while both Alipay calls end cancelled here.
 */
package com.zenvirix.rnmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.facebook.react.bridge.WritableNativeMap.toJson;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zenvirix.MainActivity;
import com.zenvirix.start.AppLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;

/**
 * WeChat share, image share, pay and login; Alipay pay and auth.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAndPayTest {

    private static final String RM = "ReactNativeManager";
    /**
     * Target of the share and login intents; pay goes to the pay entry set in installWeChat's
     * metadata instead.
     */
    private static final String WX_STUB = "com.tencent.mm.plugin.base.stub.WXEntryActivity";
    private final Application application = RuntimeEnvironment.getApplication();
    private AppLauncher app;

    @Before
    public void setUp() {
        app = AppLauncher.start();
        app.call(RM, "setAMapPrivacyAgreeStatus", "[1]");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** WeChat as the SDK checks it: its package, its signing certificate, its pay entry. */
    private void installWeChat() throws Exception {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = "com.tencent.mm";
        wx.applicationInfo.metaData = new Bundle();
        // The pay test expects its intent at the activity named under this metadata key.
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
        // The signature is read from the SDK's own constant by reflection, so the fake package
        // matches what the SDK compares against.
        wx.signatures = new Signature[]{new Signature(ReflectionHelpers.<String>getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        shadowOf(application.getPackageManager()).installPackage(wx);
    }

    /** A JS call whose request to WeChat is read before the launcher takes it. */
    private Bundle sentToWeChat(String method, String json, String activity) {
        // Unlike app.call this does not pump, so the started intent is still queued.
        // peekNextStartedActivity reads it without removing it, and pump then lets the launcher
        // handle it.
        app.bridge().call(RM, method, json);
        Intent intent = shadowOf(application).peekNextStartedActivity();
        // flattenToString gives package/class, which pins both the target app and the entry
        // activity.
        assertEquals("com.tencent.mm/" + activity, intent.getComponent().flattenToString());
        app.pump();
        return intent.getExtras();
    }

    private static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void assertJpeg(byte[] data) {
        // FF D8 opens every JPEG. Checking it shows the PNG inputs were re-encoded before being
        // sent.
        assertEquals((byte) 0xFF, data[0]);
        assertEquals((byte) 0xD8, data[1]);
    }

    @Test
    public void withoutWeChatEachCallOnlyToasts() {
        app.call(RM, "shareWeixin", "[{}]");
        app.call(RM, "shareBase64PhotoToWeixin", "[{}]");
        app.call(RM, "payWeixin", "[{}]");
        app.call(RM, "authWeixin", "[{}]");
        // Four calls, four identical toasts, and no activity outside the app started.
        assertEquals(Collections.nCopies(4, "您还未安装微信"), app.toasts());
        assertTrue(app.lines().stream().noneMatch(l -> l.startsWith("started activity (outside)")));
    }

    @Test
    public void shareAndPayGoToWeChat() throws Exception {
        installWeChat();
        byte[] image = png(40, 30);
        // Local server on a free port serving the 40x30 PNG that shareImageUrl points to.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logo.png", ex -> {
            ex.sendResponseHeaders(200, image.length);
            ex.getResponseBody().write(image);
            ex.close();
        });
        server.start();
        try {
            Bundle page = sentToWeChat("shareWeixin", "[{\"title\":\"邀请司机\",\"description\":\"d\","
                    + "\"shareUrl\":\"https://share.test/p\",\"shareImageUrl\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/logo.png\",\"scene\":1}]", WX_STUB);
            // The scene passes through as given. The thumbnail is the downloaded PNG turned into
            // JPEG.
            assertEquals(1, page.getInt("_wxapi_sendmessagetowx_req_scene"));
            assertEquals("邀请司机", page.getString("_wxobject_title"));
            assertEquals("https://share.test/p", page.getString("_wxwebpageobject_webpageUrl"));
            assertJpeg(page.getByteArray("_wxobject_thumbdata"));
        } finally {
            server.stop(0);
        }

        // A tall 20x50 PNG sent inline as base64 with scene 0; it goes out as JPEG image data.
        Bundle photo = sentToWeChat("shareBase64PhotoToWeixin", "[{\"shareImagebase64\":\""
                + Base64.encodeToString(png(20, 50), Base64.NO_WRAP) + "\",\"scene\":0}]", WX_STUB);
        assertEquals(0, photo.getInt("_wxapi_sendmessagetowx_req_scene"));
        assertJpeg(photo.getByteArray("_wximageobject_imageData"));

        Bundle pay = sentToWeChat("payWeixin", "[{\"partnerId\":\"1900\",\"prepayId\":\"wx201\","
                + "\"nonceStr\":\"n1\",\"timeStamp\":\"1700000000\",\"sign\":\"S1\"}]",
                "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
        // appid comes from MainActivity.APP_ID, not from JS, and the package value is always
        // Sign=WXPay.
        assertEquals(MainActivity.APP_ID, pay.getString("_wxapi_payreq_appid"));
        assertEquals("wx201", pay.getString("_wxapi_payreq_prepayid"));
        assertEquals("Sign=WXPay", pay.getString("_wxapi_payreq_packagevalue"));
    }

    @Test
    public void loginCodeFromWeChatReachesJs() throws Exception {
        installWeChat();
        Bundle req = sentToWeChat("authWeixin", "[{}]", WX_STUB);
        assertEquals("snsapi_userinfo", req.getString("_wxapi_sendauth_req_scope"));
        // Back leaves the WeChat stub before the reply arrives.
        app.back();

        // WeChat answers the app's entry activity
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "C0DE";
        // The reply carries the request's own state back, as a reply from WeChat would.
        resp.state = req.getString("_wxapi_sendauth_req_state");
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = application.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // Sends the bundle to this app's package through the SDK's message channel, the way WeChat
        // answers.
        MMessageActV2.send(application, args);
        app.pump();

        // The entry activity finishes once it has passed the code on. JS gets it inside
        // EventReminder, named WeixinSDKAuthInfo.
        assertTrue(app.lines().contains("finished activity WXEntryActivity"));
        assertEquals("{\"name\":\"WeixinSDKAuthInfo\",\"type\":0,\"params\":{\"isSuccess\":true,\"data\":{\"code\":\"C0DE\"}}}",
                toJson(app.events("EventReminder").get(0).data));
    }

    @Test
    public void aliPayAndAuthEndCancelled() {
        app.call(RM, "payAliPay", "[{\"orderInfo\":\"app_id=1&biz_content=x\"}]");
        // Pay ends at once with isSuccess false, with no WeChat-style app involved.
        assertEquals("{\"name\":\"AliPayEvent\",\"type\":0,\"params\":{\"isSuccess\":false}}",
                toJson(app.events("EventReminder").get(0).data));
        app.call(RM, "authAliPay", "[{\"authInfo\":\"apiname=com.alipay.account.auth\"}]");
        // Auth reports later, so the test waits up to 3 s for its toast. It sends no event, which
        // keeps EventReminder at the one from pay.
        app.waitUntil(() -> app.toasts().size() == 2, 3);
        assertEquals(List.of("支付宝支付取消", "获取支付宝账号信息失败"), app.toasts());
        assertEquals(1, app.events("EventReminder").size());
    }
}
