/*
 * Wraps one shared TextToSpeech engine. init creates the engine, which connects asynchronously.
 * Until onEngineInit reports success, playText queues any text whose speak call fails, and those
 * texts are replayed in order once the engine is ready. setMixMode may run before or after init,
 * because the stored audio attributes are applied both to the current engine and to any engine
 * init creates later. Each public method is synchronized on the instance, and that lock also
 * guards the queue and the ready flag.
 */
package com.zaldeto.android.center.util;

import android.app.Application;
import android.media.AudioAttributes;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 语音播报：系统 TextToSpeech 的单例封装。
 * 引擎未就绪时说的话先排队，就绪（onInit 成功）后依次播出；未 init 时调用无害。
 */
public class TTSUtils {

    private static final String TAG = "TTSUtils";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object.
     */
    private static volatile TTSUtils instance;

    private TextToSpeech textToSpeech;
    /** 创建引擎所用的应用 */
    private Application application;
    /** 引擎是否已就绪 */
    private boolean ready = false;
    /** 混音模式：与导航、音乐等其他声音同时播放 */
    private AudioAttributes audioAttributes;
    /** 就绪前未能播出的文本 */
    private final List<String> pendingTexts = new ArrayList<>();
    /**
     * Counter behind the unique utterance ids "tts_1", "tts_2" and so on. It goes up on every
     * speak attempt, including failed ones.
     */
    private int utteranceCount = 0;

    private TTSUtils() {
    }

    public static TTSUtils getInstance() {
        if (instance == null) {
            synchronized (TTSUtils.class) {
                if (instance == null) {
                    instance = new TTSUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 设置混音模式：语音按导航提示类声音播放，不打断其他音频
     */
    public synchronized void setMixMode() {
        audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();
        if (textToSpeech != null) {
            textToSpeech.setAudioAttributes(audioAttributes);
        }
    }

    /**
     * 初始化语音引擎，同一应用重复调用只初始化一次
     */
    public synchronized void init(Application application) {
        // With the same application and an existing engine nothing changes, and any queued texts
        // are kept.
        if (textToSpeech != null && this.application == application) {
            return;
        }
        if (textToSpeech != null) {
            // 应用实例变了（新进程的应用）：旧引擎作废
            textToSpeech.shutdown();
        }
        this.application = application;
        // Reset before the new engine is created. Texts queued for the old engine are dropped, and
        // playText queues again until the new engine reports ready.
        ready = false;
        pendingTexts.clear();
        // The listener runs once the engine has connected. onEngineInit is synchronized, so it
        // cannot interleave with this method.
        textToSpeech = new TextToSpeech(application, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                onEngineInit(status);
            }
        });
        if (audioAttributes != null) {
            textToSpeech.setAudioAttributes(audioAttributes);
        }
    }

    private synchronized void onEngineInit(int status) {
        // On failure, ready stays false and queued texts stay queued.
        if (status != TextToSpeech.SUCCESS || textToSpeech == null) {
            LogUtils.e(TAG, "TextToSpeech init failed: " + status);
            return;
        }
        int result = textToSpeech.setLanguage(Locale.CHINA);
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            // 没有中文语音包时仍用引擎默认语言播报
            LogUtils.e(TAG, "Chinese not supported by the engine: " + result);
        }
        ready = true;
        // The queue is copied and cleared first. A replayed text that fails here is only logged
        // and not queued again.
        List<String> texts = new ArrayList<>(pendingTexts);
        pendingTexts.clear();
        for (String text : texts) {
            speak(text);
        }
    }

    /**
     * 把 raw 资源里的声音登记在一个名字下，之后 playText(name) 即播放该声音
     */
    public synchronized void initScanVoice(String name, int rawId, Application application) {
        // init runs first so that an engine exists. addSpeech then maps the name to the raw
        // resource in this app's package.
        init(application);
        textToSpeech.addSpeech(name, application.getPackageName(), rawId);
    }

    /**
     * 播报文本（排在正在播报的内容之后）
     */
    public synchronized void playText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (textToSpeech == null) {
            LogUtils.e(TAG, "playText before init: " + text);
            return;
        }
        // A text is queued only when speak fails while the engine is not ready yet. Once the
        // engine is ready, a failure is only logged.
        if (!speak(text) && !ready) {
            // 引擎尚未连上，就绪后再播
            pendingTexts.add(text);
        }
    }

    private boolean speak(String text) {
        // QUEUE_ADD appends after whatever is already playing instead of interrupting it.
        int result = textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, "tts_" + (++utteranceCount));
        if (result != TextToSpeech.SUCCESS) {
            LogUtils.e(TAG, "speak failed: " + text);
            return false;
        }
        return true;
    }

    /**
     * 停止正在播报和排队的语音
     */
    public synchronized void closeTTS() {
        // Also discards texts that are still waiting for the engine to become ready.
        pendingTexts.clear();
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
    }
}
