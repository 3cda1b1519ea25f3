/*
 * Checks app start-up through the JS bridge. Nothing runs before the privacy agreement. The first
 * setAMapPrivacyAgreeStatus starts AppService with its polling tasks and registers the process
 * lifecycle observer, the WeChat API with its refresh receiver, and push collection. A second
 * agreement changes none of these. Afterwards the permission and location calls must answer
 * without a granted location or a stored fix. Each test gets a fresh launcher in setUp and stops
 * it in tearDown.
 */
package com.zenvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import cn.jiguang.api.utils.JCollectionAuth;

import com.facebook.react.JSBridge;
import com.zenvirix.start.AppLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The start: the driver agrees to the privacy terms (JS calls setAMapPrivacyAgreeStatus),
 * which initialises the SDKs and the background service once; then JS checks the permissions and
 * reads the location.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The launched app for the current test, replaced in every setUp.
     */
    private AppLauncher app;

    @Before
    public void setUp() {
        app = AppLauncher.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void privacyAgreementInitialisesTheAppThenJsGetsAnswers() {
        assertNull("nothing starts before the agreement", app.service(AppService.class));
        assertFalse(JCollectionAuth.getAuth(RuntimeEnvironment.getApplication()));

        app.call("ReactNativeManager", "setAMapPrivacyAgreeStatus", "[1]");

        AppService service = app.service(AppService.class);
        assertNotNull("initAllSDK starts AppService", service);
        assertSame(service, AppService.instance);
        // Every polling task object must exist right after init, even though polling is still off;
        // the fields are read by reflection because they are not exposed.
        for (String task : new String[]{"pollingOrderTask1S", "pollingOrderTask3S", "pollingOrderTask15S",
                "pollingOrderTask30S", "pollingOrderTask20Min"}) {
            assertNotNull(task, ReflectionHelpers.getField(service, task));
        }
        assertFalse("polling waits for startService", service.isOpenTask);
        // Exactly one observer shows that the lifecycle observer was added once.
        assertEquals("the process lifecycle observer",
                1, ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).getObserverCount());
        assertNotNull(MainActivity.api);
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        List<BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh);
        // One receiver for the WeChat refresh intent; the repeated agreement below checks that
        // this count stays 1, proving init did not run twice.
        assertEquals("WeChat registration follows WeChat restarts", 1, receivers.size());
        assertTrue("push collection authorised and push inited", JCollectionAuth.getAuth(MainActivity.mainActivity));
        // A registration id in the push preferences shows that push registration ran during init.
        assertNotNull(RuntimeEnvironment.getApplication().getSharedPreferences("jpush_standin", Context.MODE_PRIVATE)
                .getString("registration_id", null));

        // a second agreement does not init again
        app.call("ReactNativeManager", "setAMapPrivacyAgreeStatus", "[1]");
        // The same service instance after the second agreement means AppService was not started
        // again.
        assertSame(service, app.service(AppService.class));
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).size());

        JSBridge.Reply permission = app.call("ReactNativeManager", "checkAppPermission", "[]");
        // The launcher grants no location at start, so the check answers false.
        assertEquals("location not granted yet", false, permission.value());

        JSBridge.Reply location = app.call("ReactNativeManager", "getLocation", "[]");
        // getLocation answers through a callback rather than a resolved promise value.
        assertEquals("callback", location.kind());
        // With no location fix stored, the answer carries the default city code.
        assertEquals("no fix stored: the fallback", "420100", location.map().getString("cityCode"));
    }
}
