/*
 * Each constant pairs a stored key with a default whose runtime type fixes how that setting is
 * read and written, so the literal's form matters: 0L makes SETTINGS_CHECK_PERMISSION a Long, 0
 * makes DATA_ORDER_STATUS an Integer, and "0" makes DATA_ORDER_ID a String even though it holds an
 * order number.
 */
package com.zaldeto.android.center.preference;

/**
 * 配置项清单：每项的键名与默认值。
 * 默认值的类型决定 PreferenceHelper 保存时接受的类型（Boolean、String、Integer、Long）。
 */
public enum BaseSettings {

    /** 读写文件权限已检测 */
    PHOTO_FILE_CHECK_PERMISSION("photo_file_check_permission", false),
    /** 相机权限已检测 */
    PHOTO_CHECK_PERMISSION("photo_check_permission", false),
    /** 音频权限已检测 */
    AUDIO_CHECK_PERMISSION("audio_check_permission", false),
    /** 定位权限已检测 */
    LOCATION_CHECK_PERMISSION("location_check_permission", false),
    /** 首次使用 */
    SETTINGS_FIRST_USE("settings_first_use", true),
    /** 司机首次定位 */
    SETTINGS_DRIVER_FIRST_LOCATION("settings_driver_first_location", true),
    /** 上次检测权限的时间（毫秒） */
    SETTINGS_CHECK_PERMISSION("settings_check_permission", 0L),
    /** 是否在导航中 */
    SETTINGS_IS_NAV("settings_is_nav", false),
    /** 30秒上传 */
    IS_30_S("is_30_s", false),
    /** 最后发送的消息 */
    SEND_MESSAGE("send_message", ""),
    /** 订单语音播报开关 */
    SETTINGS_ORDER_TTS("settings_order_tts", true),
    /** 抢单状态 */
    SETTINGS_GRAB_STATUS("settings_grab_status", false),
    /** 当前订单号 */
    DATA_ORDER_ID("data_order_id", "0"),
    /** 是否接着订单 */
    IS_RECEIVE_DATA_ORDER("is_receive_data_order", false),
    /** 当前订单状态 */
    DATA_ORDER_STATUS("data_order_status", 0),
    /** 司机登录令牌 */
    DATA_DRIVER_TOKEN("data_driver_token", ""),

    /** 最近一次定位（都以字符串保存） */
    DATA_LOCATION_LAT("data_location_lat", ""),
    /**
     * Like DATA_LOCATION_LAT, the remaining location fields default to "", so an empty string
     * means no fix has been saved yet.
     */
    DATA_LOCATION_LNG("data_location_lng", ""),
    DATA_LOCATION_ADDRESS("data_location_address", ""),
    DATA_LOCATION_AD_CODE("data_location_ad_code", ""),
    DATA_LOCATION_AD_TIME("data_location_ad_time", ""),
    DATA_LOCATION_AD_SPEED("data_location_ad_speed", ""),
    DATA_LOCATION_AD_BEARING("data_location_ad_bearing", ""),
    DATA_LOCATION_AD_ALTITUDE("data_location_ad_altitude", ""),
    DATA_LOCATION_AD_ACCURACY("data_location_ad_accuracy", "");

    /**
     * Used as the storage key; two constants with the same id would read and overwrite one stored
     * value.
     */
    private final String id;
    /**
     * Typed as Object so one enum can hold Boolean, String, Integer and Long defaults; changing a
     * literal, for example 0 to 0L, changes the type the setting accepts.
     */
    private final Object defaultValue;

    BaseSettings(String id, Object defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    /** 配置文件中的键名 */
    public String getId() {
        return id;
    }

    /** 默认值 */
    public Object getDefaultValue() {
        return defaultValue;
    }
}
