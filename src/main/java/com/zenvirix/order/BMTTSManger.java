/*
 * Speaks fixed prompts: payTTS finds the BMTTSSettings entry with the given id, wraps its text in
 * an optional prefix and suffix, and hands the sentence to TTSUtils. The lazily created singleton
 * holds no state of its own.
 */
package com.zenvirix.order;

import android.text.TextUtils;

import com.zaldeto.android.center.util.TTSUtils;

/**
 * 固定提示语的语音播报：按 BMTTSSettings 的 id 找到提示语，通过 TTSUtils 播报。
 */
public class BMTTSManger {

    private static BMTTSManger instance;

    /**
     * 播报项：id 与固定提示语
     */
    public enum BMTTSSettings {
        /**
         * payTTS matches on the id string and takes the first match, so each new entry needs its
         * own id.
         */
        EXPRESS_CAR_DRIVER_CANCEL("express_car_driver_cancel", "您已取消订单");

        private final String id;
        private final String text;

        BMTTSSettings(String id, String text) {
            this.id = id;
            this.text = text;
        }

        public String getId() {
            return id;
        }
    }

    private BMTTSManger() {
    }

    public static BMTTSManger getInstance() {
        if (instance == null) {
            synchronized (BMTTSManger.class) {
                if (instance == null) {
                    instance = new BMTTSManger();
                }
            }
        }
        return instance;
    }

    /**
     * 播报 id 对应的提示语；prefix / suffix 不为空时接在提示语前后一起播报。
     * 未知的 id 不播报。
     */
    public void payTTS(String id, String prefix, String suffix) {
        BMTTSSettings setting = null;
        for (BMTTSSettings item : BMTTSSettings.values()) {
            // This is a linear search over all entries. A null id matches nothing, so nothing is
            // spoken.
            if (item.id.equals(id)) {
                setting = item;
                break;
            }
        }
        if (setting == null) {
            return;
        }
        // Parts are joined with no separator. For example, an empty prefix and the suffix "，谢谢"
        // give "您已取消订单，谢谢".
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(prefix)) {
            text.append(prefix);
        }
        text.append(setting.text);
        if (!TextUtils.isEmpty(suffix)) {
            text.append(suffix);
        }
        TTSUtils.getInstance().playText(text.toString());
    }
}
