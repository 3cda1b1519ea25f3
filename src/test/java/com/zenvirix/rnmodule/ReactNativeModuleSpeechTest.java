/*
 * Builds ReactNativeModule straight on a ReactApplicationContext over BaseApplication, without
 * AppLauncher, and checks speech through the TTSUtils singleton and Robolectric's TextToSpeech
 * shadow. The steps run in the order MainActivity would use: mix mode, init, scan voice, then the
 * init callback. Speech only counts after the test fires onInit with SUCCESS itself. The same test
 * then flips the order-speech and navigation preferences with "0"/"1" strings.
 */
package com.zenvirix.rnmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.speech.tts.TextToSpeech;

import com.facebook.react.bridge.ReactApplicationContext;
import com.zenvirix.R;
import com.zaldeto.android.center.base.BaseApplication;
import com.zaldeto.android.center.preference.PreferenceHelper;
import com.zaldeto.android.center.util.TTSUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

/**
 * Speech: what JS asks ReactNativeManager to say, stop and switch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ReactNativeModuleSpeechTest {

    @Test
    public void playTextCloseTtsAndSwitches() {
        Application app = RuntimeEnvironment.getApplication();
        ReactNativeModule module = new ReactNativeModule(new ReactApplicationContext(app));

        // Speaking before init is harmless.
        module.playText("还没有初始化");

        // What MainActivity.initTTS does once permissions are granted.
        TTSUtils.getInstance().setMixMode();
        TTSUtils.getInstance().init(app);
        TTSUtils.getInstance().initScanVoice("found_walker_voice", R.raw.found_walker_voice, app);
        // Taken right after init so the shadow is the engine TTSUtils just created.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Robolectric does not call onInit on its own, so the test does it to mark the engine
        // ready.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        module.playText("前方路口右转");
        module.playText("您已到达目的地");
        // The phrase spoken before init is absent: it was dropped, not queued.
        assertEquals(List.of("前方路口右转", "您已到达目的地"), engine.getSpokenTextList());
        // QUEUE_ADD means the second phrase waits for the first instead of cutting it off.
        assertEquals(TextToSpeech.QUEUE_ADD, engine.getQueueMode());

        module.closeTTS();
        assertTrue(engine.isStopped());

        // The switches take strings: "0" turns the preference off and "1" on, each read back
        // through PreferenceHelper.
        module.setIsYuYin("0");
        assertFalse(PreferenceHelper.getOrderTtsStatus());
        module.setIsYuYin("1");
        assertTrue(PreferenceHelper.getOrderTtsStatus());
        module.setIsNav("1");
        assertTrue(PreferenceHelper.getNavStatus());
        module.setIsNav("0");
        assertFalse(PreferenceHelper.getNavStatus());
    }
}
