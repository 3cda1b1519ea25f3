/*
 * Stores app settings in one private SharedPreferences file and tells registered listeners about
 * each write. Every setter wraps its value in a single-entry map and passes it through
 * savePreferences. That method checks the value's type against the BaseSettings default, stages
 * the value on an editor, applies the staged writes together and then calls each listener for
 * every key written. Getters read the file directly with their own hard-coded fallbacks, so they
 * never consult BaseSettings defaults. Setter failures are printed and swallowed, so a type
 * mismatch leaves the stored value unchanged.
 */
package com.zaldeto.android.center.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zaldeto.android.center.base.BaseApplication;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 配置管理类
 */
public final class PreferenceHelper {

    private static final String TAG = "Preferences";

    /** 配置文件名称 */
    private static final String SETTINGS_FILENAME = BaseApplication.class.getPackage().getName();

    /** 保存配置监听的列表以便，当配置改变时通知页面刷新UI */
    private static final List<ConfigurationListener> CONFIGURATION_LISTENERS = Collections.synchronizedList(new ArrayList<>());

    /** 防止外部实例化 */
    private PreferenceHelper() {
    }

    /**
     * 使用读写文件权限检测
     */
    public static void setPhotoAndFileCheckPermission(){
        // This method can only record true, so the getter returns false until it has been called
        // once.
        try {
            savePreference(BaseSettings.PHOTO_FILE_CHECK_PERMISSION, true);
        }catch (InvalidClassException e){
            // Caught when the setting's default is not a Boolean; nothing is written and the error
            // is only printed.
            e.printStackTrace();
        }
    }

    public static boolean getPhotoAndFileCheckPermission(){
        return getSharedPreferences().getBoolean(BaseSettings.PHOTO_FILE_CHECK_PERMISSION.getId(), false);
    }

    /**
     * 使用相机权限检测
     */
    public static void setPhotoCheckPermission() {
        try {
            savePreference(BaseSettings.PHOTO_CHECK_PERMISSION, true);
        }catch (InvalidClassException e){
            e.printStackTrace();
        }
    }

    public static boolean getPhotoCheckPermission(){
        return getSharedPreferences().getBoolean(BaseSettings.PHOTO_CHECK_PERMISSION.getId(), false);
    }

    /**
     * 使用音频权限检测
     */
    public static void setAudioCheckPermission() {
        try {
            savePreference(BaseSettings.AUDIO_CHECK_PERMISSION, true);
        }catch (InvalidClassException e){
            e.printStackTrace();
        }
    }

    public static boolean getAudioCheckPermission(){
        return getSharedPreferences().getBoolean(BaseSettings.AUDIO_CHECK_PERMISSION.getId(), false);
    }

    /**
     * 使用定位权限检测
     */
    public static void setLocationCheckPermission() {
        try {
            savePreference(BaseSettings.LOCATION_CHECK_PERMISSION, true);
        }catch (InvalidClassException e){
            e.printStackTrace();
        }
    }

    public static boolean getLocationCheckPermission(){
        return getSharedPreferences().getBoolean(BaseSettings.LOCATION_CHECK_PERMISSION.getId(), false);
    }

    /**
     * 设置首次使用
     * @param firstUse
     */
    public static void setFirstUse(boolean firstUse) {
        try {
            savePreference(BaseSettings.SETTINGS_FIRST_USE, firstUse);
        }catch (InvalidClassException e){
            e.printStackTrace();
        }
    }

    public static boolean getFirstUse(){
        // The fallback is true, so a fresh install reads as first use until setFirstUse(false) is
        // saved.
        return getSharedPreferences().getBoolean(BaseSettings.SETTINGS_FIRST_USE.getId(), true);
    }

    /**
     * 默认是第一次进来定位
     * @param firstLocation
     */
    public static void setFirstLocatioin(boolean firstLocation) {
        try {
            savePreference(BaseSettings.SETTINGS_DRIVER_FIRST_LOCATION, firstLocation);
        }catch (InvalidClassException e){
            e.printStackTrace();
        }
    }

    public static boolean getFirstLocatioin(){
        return getSharedPreferences().getBoolean(BaseSettings.SETTINGS_DRIVER_FIRST_LOCATION.getId(), true);
    }

    /**
     * 设置检测权限时间
     * @param time
     */
    public static void setCheckPermissionTime(long time){
        try {
            savePreference(BaseSettings.SETTINGS_CHECK_PERMISSION, time);
        }catch (InvalidClassException e){
            e.printStackTrace();
        }
    }

    public static long getCheckPermissionTime(){
        // A check time that was never recorded reads as 0, the start of the epoch.
        return  getSharedPreferences().getLong(BaseSettings.SETTINGS_CHECK_PERMISSION.getId(), 0L);
    }

    public static boolean isCheckPermissionUnable(){
        long checkPermissionTime = getCheckPermissionTime();
        // 48L*60*60*1000 is 172,800,000 ms, or 48 hours, computed in long arithmetic. The result
        // is true while less than that has passed since the saved time. A time saved 10 hours ago
        // gives 36,000,000 < 172,800,000, so true. A time never saved gives the current millis
        // minus 0, far above the limit, so false. A saved time in the future gives a negative
        // difference and also reads as true.
        return System.currentTimeMillis() - checkPermissionTime < 48L*60*60*1000;
    }

    public static void setNavStatus(boolean isNav) {
        try {
            savePreference(BaseSettings.SETTINGS_IS_NAV, isNav);
        }catch (InvalidClassException e){
            e.printStackTrace();
        }
    }

    public static boolean getNavStatus(){
        return getSharedPreferences().getBoolean(BaseSettings.SETTINGS_IS_NAV.getId(), false);
    }

    public static void setIsThirtyS(boolean isThirtyS) {
        try {
            savePreference(BaseSettings.IS_30_S, isThirtyS);
        }catch (InvalidClassException e){
            e.printStackTrace();
        }
    }

    public static boolean getIsThirtyS(){
        return getSharedPreferences().getBoolean(BaseSettings.IS_30_S.getId(), false);
    }

    public static void setSendMessage(String sendMessage) {
        try {
            savePreference(BaseSettings.SEND_MESSAGE, sendMessage);
        }catch (InvalidClassException e){
            e.printStackTrace();
        }
    }

    public static String getSendMessage(){
        return getSharedPreferences().getString(BaseSettings.SEND_MESSAGE.getId(), "");
    }

    public static void setOrderTtsStatus(boolean isTtsOpen) {
        try {
            savePreference(BaseSettings.SETTINGS_ORDER_TTS, isTtsOpen);
        }catch (InvalidClassException e){
            e.printStackTrace();
        }
    }

    public static boolean getOrderTtsStatus(){
        return getSharedPreferences().getBoolean(BaseSettings.SETTINGS_ORDER_TTS.getId(), true);
    }

    public static void setGrabStatus(int isGrab) {
        try {
            // Only 1 maps to true; 0, 2 or -1 are all saved as false, so the getter cannot tell
            // those codes apart.
            savePreference(BaseSettings.SETTINGS_GRAB_STATUS, isGrab == 1);
        }catch (InvalidClassException e){
            e.printStackTrace();
        }
    }

    public static boolean getGrabStatus(){
        return getSharedPreferences().getBoolean(BaseSettings.SETTINGS_GRAB_STATUS.getId(), false);
    }

    /**
     * 当前正在处理的订单号
     *
     * @param orderNo 接到的订单号
     */
    public static void setOrderNo(String orderNo) {
        try {
            savePreference(BaseSettings.DATA_ORDER_ID, orderNo);
        }catch (InvalidClassException e){
            e.printStackTrace();
        }
    }

    public static String getOrderNo(){
        // The fallback is the string "0" rather than an empty string, so an unset order number and
        // a saved "0" read the same.
        return getSharedPreferences().getString(BaseSettings.DATA_ORDER_ID.getId(), "0");
    }


    /**
     * 是否接着订单
     *
     * @param isReceiveOrder 接到一个订单的状态  开始处理，结束处理
     */
    public static void setIsReceiveOrder(boolean isReceiveOrder) {
        try {
            savePreference(BaseSettings.IS_RECEIVE_DATA_ORDER, isReceiveOrder);
        }catch (InvalidClassException e){
            e.printStackTrace();
        }
    }

    public static boolean getIsReceiveOrder(){
        return getSharedPreferences().getBoolean(BaseSettings.IS_RECEIVE_DATA_ORDER.getId(), false);
    }

    /**
     * 接到的订单状态 等待中、赴约中、开始转态
     *
     * @param orderStatus
     */
    public static void setOrderStatus(int orderStatus) {
        try {
            // The int is boxed to Integer, so the write is rejected unless the setting's default
            // is also an Integer.
            savePreference(BaseSettings.DATA_ORDER_STATUS, orderStatus);
        }catch (InvalidClassException e){
            e.printStackTrace();
        }
    }

    public static int getOrderStatus(){
        return getSharedPreferences().getInt(BaseSettings.DATA_ORDER_STATUS.getId(), 0);
    }

    public static void setUserToken(String userToken) {
       try {
           savePreference(BaseSettings.DATA_DRIVER_TOKEN, userToken);
       }catch (InvalidClassException e){
           e.printStackTrace();
       }
    }

    public static String getUserToken(){
        return getSharedPreferences().getString(BaseSettings.DATA_DRIVER_TOKEN.getId(), "");
    }

    /**
     * 加载默认配置
     */
    @SuppressWarnings("unused")
    public static void loadDefaults() {
        try {
            // Maps every BaseSettings constant to its own default value.
            Map<BaseSettings, Object> configs = new HashMap<>();
            for (BaseSettings setting : BaseSettings.values()) {
                configs.put(setting, setting.getDefaultValue());
            }
            // addMissingKeysOnly is true, so keys already in the file keep their stored values,
            // and listeners hear only about keys that were actually added. If any default has an
            // unsupported type, the whole batch is dropped and the error is only logged.
            PreferenceHelper.savePreferences(configs, true);
        } catch (final Exception e) {
            Log.e(TAG, "Save default settings fails", e);
        }
    }

    /**
     * 添加系统配置被改变的监听器
     *
     * @param listener 监听器
     */
    public static void addConfigurationListener(ConfigurationListener listener) {
        // The list is a synchronized wrapper that allows duplicates, so a listener added twice is
        // called twice for each key written.
        CONFIGURATION_LISTENERS.add(listener);
    }

    /**
     * 删除系统配置改变监听器
     *
     * @param listener
     */
    public static void removeConfigurationListener(ConfigurationListener listener) {
        // Removes one occurrence, matched by equals; a listener that was added twice stays
        // registered once.
        CONFIGURATION_LISTENERS.remove(listener);
    }

    /**
     * 返回配置清单
     *
     * @return the SharedPreferences
     */
    public static SharedPreferences getSharedPreferences() {
        // The file name is BaseApplication's package name, so every setting here lives in the same
        // private file; each call asks the application context for it by that name.
        return BaseApplication.getInstance().getSharedPreferences(SETTINGS_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存单个配置
     *
     * @param setting
     * @param value
     */
    public static void savePreference(BaseSettings setting, Object value) throws InvalidClassException{
        Map<BaseSettings, Object> newConfigs = new HashMap<>();
        // Values arrive as Object, so primitives come in boxed, and the boxed type decides which
        // branch in savePreferences accepts them.
        newConfigs.put(setting, value);

        PreferenceHelper.savePreferences(newConfigs);
    }

    /**
     * 保存一个设置列表修改
     *
     * @throws InvalidClassException if the type doesn't match
     */

    public static void savePreferences(Map<BaseSettings, Object> changedSettings) throws InvalidClassException {
        savePreferences(changedSettings, false);
    }

    /**
     * 保存一个配置表
     *
     * @param changedSettings - 没有在清单中配置项将添加
     * @param addMissingKeysOnly if <code>true</code> then settings which are already saved keep their old value, otherwise they are overwritten
     * @throws InvalidClassException if the type doesn't match
     */
    @SuppressWarnings("unchecked")
    private static void savePreferences(Map<BaseSettings, Object> changedSettings, boolean addMissingKeysOnly) throws InvalidClassException {
        final SharedPreferences sharePref = getSharedPreferences();
        final SharedPreferences.Editor editor = sharePref.edit();
        // Holds only the keys that pass the contains check, so listener calls match what was
        // actually staged.
        final List<BaseSettings> written = new ArrayList<>();

        // HashMap key order is unspecified, so the order in which keys are staged and later
        // reported to listeners is not defined.
        for (BaseSettings setting : changedSettings.keySet()) {
            Object newValueObj = changedSettings.get(setting);

            // With addMissingKeysOnly false every key is written; with true only keys absent from
            // the file are written. For example, loadDefaults skips a key that is already stored
            // and leaves its value alone.
            if (!addMissingKeysOnly || !sharePref.contains(setting.getId())) {
                written.add(setting);

                // The new value and the setting's default must have the same boxed type; there is
                // no widening, so Integer 5 for a setting whose default is a Long falls through to
                // the error branch.
                if (newValueObj instanceof Boolean && setting.getDefaultValue() instanceof Boolean) {
                    final Boolean newValue = (Boolean) newValueObj;
                    editor.putBoolean(setting.getId(), newValue);

                } else if ((newValueObj instanceof String || newValueObj == null) && setting.getDefaultValue() instanceof String) {
                    // A null string removes the stored one, so the getter gives its default.
                    final String newValue = (String) newValueObj;
                    editor.putString(setting.getId(), newValue);

                } else if (newValueObj instanceof Set && setting.getDefaultValue() instanceof Set) {
                    // The cast does not check the element type; only the Set itself has been
                    // verified.
                    final Set<String> newValue = (Set<String>) newValueObj;
                    editor.putStringSet(setting.getId(), newValue);

                } else if (newValueObj instanceof Integer && setting.getDefaultValue() instanceof Integer) {
                    final Integer newValue = (Integer) newValueObj;
                    editor.putInt(setting.getId(), newValue);

                } else if (newValueObj instanceof Float && setting.getDefaultValue() instanceof Float) {
                    final float newValue = ((Float) newValueObj).floatValue();
                    editor.putFloat(setting.getId(), newValue);

                } else if (newValueObj instanceof Long && setting.getDefaultValue() instanceof Long) {
                    final long newValue = ((Long) newValueObj).longValue();
                    editor.putLong(setting.getId(), newValue);

                } else {
                    // A null value for a setting that is not a String fails every check above, so
                    // getClass() here throws NullPointerException instead of InvalidClassException.
                    String errorMsg = String.format("%s: %s", setting.getId(), newValueObj.getClass().getName());
                    Log.e(TAG, String.format("Configuration error. InvalidClassException: %s", errorMsg));
                    // Thrown inside the loop before apply, so every entry staged earlier in the
                    // same call is discarded and no listener is notified.
                    throw new InvalidClassException(errorMsg);
                }
            }
        }

        // apply updates the in-memory values at once, so getters called right after see them,
        // while the disk write happens in the background and reports no failure.
        editor.apply();

        if (CONFIGURATION_LISTENERS != null && CONFIGURATION_LISTENERS.size() > 0) {

            for (BaseSettings setting : written) {
                // Listeners get the value as passed in, for example null for a cleared string, not
                // what a getter would now return.
                Object newValue = changedSettings.get(setting);

                for (ConfigurationListener listener : new ArrayList<>(CONFIGURATION_LISTENERS)) {
                    // Listeners run on the calling thread, once per key written, in the order
                    // they were added. A copy is walked, so a listener may remove itself.
                    listener.onConfigurationChanged(setting, newValue);
                }

            }
        }
    }

}
