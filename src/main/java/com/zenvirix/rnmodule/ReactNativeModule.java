/*
 * Bridges a React Native screen to the Android host app under the JS module name
 * ReactNativeManager. It covers permission checks, cached location, WeChat share, pay and login,
 * Alipay pay and auth, push aliases, the update dialog, loading overlays, TTS, the socket service
 * and audio recording. Many methods work through the static MainActivity.mainActivity and
 * AppService.instance, so both must exist before JS calls them. Results go back to JS through a
 * Promise, a Callback, or an "EventReminder" device event built by sendPushEvent. The fields
 * exitTime, isUpdate, progressDialog and orderInfoString keep state between calls on the same
 * module instance.
 */
package com.zenvirix.rnmodule;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alipay.sdk.app.PayTask;
import com.autonavi.base.amap.mapcore.tools.GLFileUtil;
import com.zenvirix.AppService;
import com.zenvirix.MainActivity;
import com.zenvirix.R;
import com.zenvirix.base.BaseActivity;
import com.zenvirix.order.DriverOrderDetailActivity;
import com.zenvirix.order.amapNav.BaseAmapNavActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.zaldeto.android.center.alipay.AliPayUtil;
import com.zaldeto.android.center.jpush.PushMessageReceiver;
import com.zaldeto.android.center.location.LocationService;
import com.zaldeto.android.center.netty.NettyManger;
import com.zaldeto.android.center.preference.BaseSettings;
import com.zaldeto.android.center.preference.PreferenceHelper;
import com.zaldeto.android.center.social.callback.SocialLoginCallback;
import com.zaldeto.android.center.social.entities.ThirdInfoEntity;
import com.zaldeto.android.center.util.AppUtil;
import com.zaldeto.android.center.util.BatteryWhiteListUtils;
import com.zaldeto.android.center.util.BitmapUtil;
import com.zaldeto.android.center.util.CommonUtils;
import com.zaldeto.android.center.util.DownloadTask;
import com.zaldeto.android.center.util.FileUtils;
import com.zaldeto.android.center.util.LogUtils;
import com.zaldeto.android.center.util.SocialUtil;
import com.zaldeto.android.center.util.TTSUtils;
import com.zaldeto.android.center.util.ToastUtils;
import com.zaldeto.android.center.view.dialog.CustomDialogBuilder;
import com.zaldeto.android.center.windowmanager.WindowMangerUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class ReactNativeModule extends ReactContextBaseJavaModule {

    /**
     * Log tag used for this module's error logs.
     */
    static String TAG = ReactNativeModule.class.getSimpleName();

    /**
     * Static handle to the most recently constructed module; each construction overwrites it.
     */
    public static ReactNativeModule reactNativeModule;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always shows the toast.
     */
    private long exitTime;

    public ReactNativeModule(ReactApplicationContext reactContext) {
        // The base class keeps the context so getReactApplicationContext() can be used later for
        // events and device queries.
        super(reactContext);
        reactNativeModule = this;
    }


    /**
     * Emits a named event with a payload through RCTDeviceEventEmitter. JS receives it only if it
     * has subscribed to that event name.
     */
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           WritableMap params) {

        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }


    /**
     * Delegates to the main activity to initialise its SDKs.
     */
    @ReactMethod
    public void setAMapPrivacyAgreeStatus(int agreeStatus) {
        MainActivity.mainActivity.initAllSDK();
    }

    /**
     * Checks run in a fixed order and stop at the first missing item: location (only when
     * isGpsEnabled is true), battery optimisation, storage manager, then overlay. Each miss
     * resolves false and starts only that one request, so JS has to call again after the user
     * returns to move on to the next check.
     */
    @ReactMethod
    public void checkAppPermission(Promise promise) {
        // The location check runs only when GPS is on; with GPS off, checking moves straight on to
        // battery optimisation.
        if (MainActivity.mainActivity.isGpsEnabled()) {
            if (!MainActivity.mainActivity.checkAppPermission()) {
                promise.resolve(false);
                MainActivity.mainActivity.requestAppPermission();
                return;
            }
        }

        if (!MainActivity.mainActivity.isIgnoreBatteryOptimization()) {
            promise.resolve(false);
            BatteryWhiteListUtils.addWhiteList(MainActivity.mainActivity);
            return;
        }

        if (!MainActivity.mainActivity.isExternalStorageManager()) {
            promise.resolve(false);
            MainActivity.mainActivity.requestExternalStorageManager();
            return;
        }

        if (!(WindowMangerUtil.canDrawOverlays(MainActivity.mainActivity))) {
            promise.resolve(false);
            WindowMangerUtil.addCanDrawOverlays(MainActivity.mainActivity);
            return;
        }
        promise.resolve(true);
    }

    /**
     * Starts location updates only when both location permission and GPS are on; otherwise it just
     * logs an error.
     */
    @ReactMethod
    public void startUpdateLocation(boolean isOnceLocation) {
        if (MainActivity.mainActivity.checkAppPermission() && MainActivity.mainActivity.isGpsEnabled()) {
            // LocationService is started on the UI thread. isOnceLocation=true asks for one fix,
            // and false starts continuous updates.
            MainActivity.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isOnceLocation) {
                        LocationService.getInstance().startOnceLocation(true);
                    } else {
                        LocationService.getInstance().startLocation();
                    }
                }
            });
        } else {
            LogUtils.e(TAG, "======> startUpdateLocation " + "定位未授权");
        }
    }

    /**
     * Reads the last stored location from preferences and gives JS a map of four strings.
     */
    @ReactMethod
    public void getLocation(com.facebook.react.bridge.Callback callback) {
        String lat = PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LAT.getId(), "");
        String lng = PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LNG.getId(), "");
        String address = PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_ADDRESS.getId(), "");
        String cityCode = PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_AD_CODE.getId(), "");

        WritableMap dataMap = Arguments.createMap();
        // Each empty or missing preference value is replaced by a fixed default, so JS always gets
        // non-empty lat, lng, address and cityCode. For example, with nothing stored, all four
        // keys carry the hard-coded defaults.
        dataMap.putString("lat", TextUtils.isEmpty(lat) ? "30.59324443557507" : lat);
        dataMap.putString("lng", TextUtils.isEmpty(lng) ? "114.3047800477091" : lng);
        dataMap.putString("address", TextUtils.isEmpty(address) ? "武汉市政府" : address);
        dataMap.putString("cityCode", TextUtils.isEmpty(cityCode) ? "420100" : cityCode);
        callback.invoke(dataMap);
    }

    /**
     * Same preference reads as getLocation but without defaults, so an unset value reaches JS as
     * an empty string.
     */
    @ReactMethod
    public void getNewLocation(com.facebook.react.bridge.Callback callback) {
        String lat = PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LAT.getId(), "");
        String lng = PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LNG.getId(), "");
        String address = PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_ADDRESS.getId(), "");
        String cityCode = PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_AD_CODE.getId(), "");

        WritableMap dataMap = Arguments.createMap();
        dataMap.putString("lng", lng);
        dataMap.putString("lat", lat);
        dataMap.putString("address", address);
        dataMap.putString("cityCode", cityCode);
        callback.invoke(dataMap);
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW for it.
     */
    @ReactMethod
    public void openPhoneBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        MainActivity.mainActivity.startActivity(intent);
    }

    /**
     * Kills the current process at once, with no activity teardown.
     */
    @ReactMethod
    public void exitApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * CommonUtils.call performs the dial using the main activity as context.
     */
    @ReactMethod
    public void callPhone(String phone) {
        CommonUtils.call(phone, MainActivity.mainActivity);
    }


    /**
     * 设置别名（uid）
     *
     * @param aliasName
     */
    @ReactMethod
    public void setAlias(String aliasName) {
        // Registers the alias with JPush; PushMessageReceiver.SET is the sequence value passed
        // along with the request.
        JPushInterface.setAlias(MainActivity.mainActivity, PushMessageReceiver.SET, aliasName);
    }

    /**
     * 删除别名
     */
    @ReactMethod
    public void deleteAlias() {
        // Removes the JPush alias, tagged with the PushMessageReceiver.DELETE sequence value.
        JPushInterface.deleteAlias(MainActivity.mainActivity, PushMessageReceiver.DELETE);
    }

    /**
     * Shares a web page to WeChat, with a thumbnail downloaded from shareImageUrl. Returns early
     * with a toast when WeChat is not installed.
     */
    @ReactMethod
    public void shareWeixin(ReadableMap params) {
        if (!MainActivity.api.isWXAppInstalled()) {
            Toast.makeText(MainActivity.mainActivity, "您还未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        // Any failure in the block, such as a missing map key, a bad URL or a failed download, is
        // printed and swallowed, so nothing is sent and JS gets no signal.
        try {
            String title = params.getString("title");
            String description = params.getString("description");
            String shareUrl = params.getString("shareUrl");
            String shareImageUrl = params.getString("shareImageUrl");
            int scene = params.getInt("scene");

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;

            URL url = new URL(shareImageUrl);
            Bitmap sourceBmp;
            // The image is fetched with URL.openStream on the calling thread, and the stream is
            // closed by try-with-resources once decoding finishes.
            try (InputStream in = url.openStream()) {
                sourceBmp = BitmapFactory.decodeStream(in);
            }
            // The decoded bitmap is copied to a mutable ARGB_4444 bitmap and the source is
            // recycled. bmpToByteArray then recycles the copy, because needRecycle is true.
            Bitmap thumbBmp = sourceBmp.copy(Bitmap.Config.ARGB_4444, true);
            sourceBmp.recycle();

            msg.thumbData = bmpToByteArray(thumbBmp, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage";
            req.message = msg;
            // 0为好友。 1为朋友圈
            req.scene = scene;
            MainActivity.api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Crops the top-left square of bmp, whose side is the smaller of width and height, and returns
     * it as JPEG bytes at quality 100. Example: a 300x500 bitmap gives a 300x300 crop of its top
     * rows.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        int headImgWidth, headImgHeight;
        // 从左上角截取正方形
        if (bmp.getHeight() > bmp.getWidth()) {
            headImgWidth = bmp.getWidth();
            headImgHeight = bmp.getWidth();
        } else {
            headImgWidth = bmp.getHeight();
            headImgHeight = bmp.getHeight();
        }
        // RGB_565 drops alpha, so transparent pixels come out opaque in the JPEG.
        Bitmap headBmp = Bitmap.createBitmap(headImgWidth, headImgHeight, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(headBmp);
        // The source and destination rects are the same size, so the crop is copied pixel for
        // pixel with no scaling.
        canvas.drawBitmap(bmp, new Rect(0, 0, headImgWidth, headImgHeight), new Rect(0, 0, headImgWidth, headImgHeight), null);
        // When needRecycle is true the caller's bitmap is unusable after this call.
        if (needRecycle) {
            bmp.recycle();
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        headBmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        // headBmp is only needed for compression, so it is recycled once the JPEG bytes are in the
        // stream.
        headBmp.recycle();

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Shares a base64-encoded image as a WeChat image message. The image goes through the same
     * ARGB_4444 copy and square crop as the web-page thumbnail.
     */
    @ReactMethod
    public void shareBase64PhotoToWeixin(ReadableMap params) {
        if (!MainActivity.api.isWXAppInstalled()) {
            Toast.makeText(MainActivity.mainActivity, "您还未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The key is spelled "shareImagebase64", with a lower-case b, so JS must send exactly
            // that name.
            String shareImagebase64 = params.getString("shareImagebase64");
            int scene = params.getInt("scene");

            WXImageObject imgObj = new WXImageObject();
            Bitmap sourceBmp = BitmapUtil.base64ToBitmap(shareImagebase64);
            Bitmap thumbBmp = sourceBmp.copy(Bitmap.Config.ARGB_4444, true);
            sourceBmp.recycle();

            imgObj.imageData = bmpToByteArray(thumbBmp, true);

            final WXMediaMessage msg = new WXMediaMessage(imgObj);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage";
            req.message = msg;
            // 0为好友。 1为朋友圈
            req.scene = scene;
            MainActivity.api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a WeChat PayReq from server-signed fields supplied by JS; only appId and packageValue
     * are filled in locally.
     */
    @ReactMethod
    public void payWeixin(ReadableMap params) {

        if (!MainActivity.api.isWXAppInstalled()) {
            Toast.makeText(MainActivity.mainActivity, "您还未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        PayReq req = new PayReq();
        req.appId = MainActivity.APP_ID;
        req.partnerId = params.getString("partnerId");
        req.prepayId = params.getString("prepayId");
        req.packageValue = "Sign=WXPay";
        req.nonceStr = params.getString("nonceStr");
        req.timeStamp = params.getString("timeStamp");
        req.sign = params.getString("sign");

        // sendReq only hands the request to WeChat; the payment outcome does not come back through
        // this method.
        MainActivity.api.sendReq(req);
    }

    /**
     * Starts WeChat login. On success it emits "WeixinSDKAuthInfo" with isSuccess, plus data.code
     * when a code was returned.
     */
    @ReactMethod
    private void authWeixin(ReadableMap params) {
        if (!MainActivity.api.isWXAppInstalled()) {
            Toast.makeText(MainActivity.mainActivity, "您还未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }

        SocialUtil.INSTANCE.socialHelper.loginWX(MainActivity.mainActivity, new SocialLoginCallback() {
            @Override
            public void loginSuccess(ThirdInfoEntity infoEntity) {
                WritableMap event = Arguments.createMap();

                // A missing entity, missing WeChat info or empty code all produce isSuccess=false
                // instead of an error.
                if (infoEntity != null && infoEntity.getWxInfo() != null && !TextUtils.isEmpty(infoEntity.getWxInfo().getCode())) {
                    String code = infoEntity.getWxInfo().getCode();
                    event.putBoolean("isSuccess", true);
                    WritableMap params = Arguments.createMap();
                    params.putString("code", code);
                    event.putMap("data", params);
                } else {
                    event.putBoolean("isSuccess", false);
                }
                sendPushEvent("WeixinSDKAuthInfo", 0, event);
            }

            // A social error only shows a toast; no event reaches JS in that case.
            @Override
            public void socialError(String message) {
                ToastUtils.error(message);
            }
        });
    }

    /**
     * Order string from the latest payAliPay call, kept between calls.
     */
    private String orderInfoString;

    /**
     * Runs an Alipay payment through PayTask.payV2 and reads the result map right after the call
     * returns. The outcome is sent to JS as "AliPayEvent".
     */
    @ReactMethod
    public void payAliPay(ReadableMap params) {
        orderInfoString = params.getString("orderInfo");
        PayTask alipay = new PayTask(MainActivity.mainActivity);
        Map<String, String> result = alipay.payV2(orderInfoString, true);
        String resultInfo = result.get("result");
        String resultStatus = result.get("resultStatus");

        WritableMap event = Arguments.createMap();
        // Statuses 9000, 8000 and 6004 are all reported as success. 6001 also shows a toast, and
        // every other status is reported as failure.
        if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "6004")) {
            event.putBoolean("isSuccess", true);
        } else if (TextUtils.equals(resultStatus, "6001")) {
            MainActivity.showCenterToast("支付宝支付取消");
            event.putBoolean("isSuccess", false);
        } else {
            event.putBoolean("isSuccess", false);
        }
        sendPushEvent("AliPayEvent", 0, event);
    }

    /**
     * Starts Alipay authorisation and handles the result in a Handler. When resultStatus is
     * "9000", the whole result map is sent to JS as "AlipaySDKAuthInfo"; otherwise only a toast is
     * shown.
     */
    @ReactMethod
    private void authAliPay(ReadableMap params) {
        if (params == null) return;
        AliPayUtil.authAliPay(params.getString("authInfo"), MainActivity.mainActivity, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages with any other what value are ignored.
                if (msg.what == AliPayUtil.SDK_AUTH_FLAG) {
                    {
                        Map resultMap = (Map) msg.obj;
                        if (resultMap != null && resultMap.get("resultStatus").equals("9000")) {
                            // makeNativeMap converts the SDK's result map into a bridge map, so
                            // every key the SDK returns reaches JS.
                            WritableNativeMap event = Arguments.makeNativeMap(resultMap);
                            sendPushEvent("AlipaySDKAuthInfo", 0, event);
                        } else {
                            MainActivity.showCenterToast("获取支付宝账号信息失败");
                        }
                    }
                }
            }
        });
    }

    /**
     * Wraps an event as {name, type, params} and emits it under the single JS event
     * "EventReminder", on the UI thread. It does nothing when the main activity is gone. For
     * example, sendPushEvent("AliPayEvent", 0, e) reaches JS as EventReminder with name
     * "AliPayEvent".
     */
    public void sendPushEvent(String name, int type, WritableMap params) {
        if (MainActivity.mainActivity == null) {
            return;
        }
        MainActivity.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WritableMap event = Arguments.createMap();
                event.putString("name", name);
                event.putInt("type", type);
                // A null params still emits the event, just without a params key.
                if (params != null) {
                    event.putMap("params", params);
                }
                sendEvent(getReactApplicationContext(), "EventReminder", event);
            }
        });
    }

    /**
     * Resolves with whatever AppUtil returns for the Wi-Fi BSSID, using the application context.
     */
    @ReactMethod
    public void getWiFiBSSID(final Promise promise) {
        promise.resolve(AppUtil.getWiFiBSSID(getReactApplicationContext()));
    }

    /**
     * Resolves with the device id from AppUtil.
     */
    @ReactMethod
    public void getDeviceId(final Promise promise) {
        promise.resolve(AppUtil.getDeviceId(getReactApplicationContext()));
    }


    /**
     * 获取版本号
     *
     * @param callback
     */
    @ReactMethod
    public void getAppVersion(com.facebook.react.bridge.Callback callback) {
        callback.invoke(CommonUtils.getVersion(getReactApplicationContext()));
    }

    /**
     * True while a forced-update dialog is pending; it blocks any further showUpdate call until
     * the user taps the update button.
     */
    private boolean isUpdate = false;
    /**
     * Reused for each download once created, so repeated updates share one dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * 显示版本更新对话框
     */
    @ReactMethod
    public void showUpdate(final ReadableMap params) {
        final Activity activity = MainActivity.mainActivity;
        if (!isUpdate) {
            // A null params is ignored only when no forced update is pending; otherwise the whole
            // call is skipped first.
            if (params == null) return;

            int isHasUpdate = params.getInt("isHasUpdate");
            int isForceUpdate = params.getInt("isForceUpdate");
            String updateContent = params.getString("updateContent");
            final String updateUrl = params.getString("updateUrl");

            if (isHasUpdate == 1) {
                isUpdate = true;
                CustomDialogBuilder builder = new CustomDialogBuilder(activity);
                if (isForceUpdate != 1) {
                    isUpdate = false;
                    builder.setLeftText("下次更新");
                }

                builder.setTitle("发现新版本")
                        .setContent(updateContent)
                        .setRightText("立即更新")
                        .setDismiss(false)
                        .setRightClick(() -> {
                            // Clearing isUpdate here lets a later showUpdate call show the dialog
                            // again.
                            isUpdate = false;
                            if (updateUrl != null) {
                                builder.getDialog(activity).dismiss();
                                if (progressDialog == null) {
                                    progressDialog = new ProgressDialog(activity);
                                }
                                progressDialog.setMessage("正在下载...");
                                progressDialog.setIndeterminate(true);
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                progressDialog.setCancelable(false);
                                // DownloadTask is given the progress dialog and then started with
                                // the update URL.
                                DownloadTask task = new DownloadTask(activity, progressDialog);
                                task.execute(updateUrl);
                                // If the progress dialog is cancelled, the update dialog is shown
                                // again and the download task is cancelled with interruption.
                                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        builder.getDialog(activity).show();
                                        task.cancel(true);
                                    }
                                });
                            }
                        })
                        .build()
                        .show();
            }
        }
    }

    /**
     * Shows the loading overlay on whichever activity getCurentActivity picks. This runs on the UI
     * thread because it touches views.
     */
    @ReactMethod
    public void showLoading() {
        MainActivity.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseActivity activity = getCurentActivity();
                activity.showLoading("");
            }
        });
    }

    /**
     * Picks the topmost known screen in priority order: the React Native base activity if set,
     * else the order-detail activity, else the main activity. The result is cast to BaseActivity,
     * so each of these must extend it.
     */
    public static BaseActivity getCurentActivity() {
        Activity activity = MainActivity.mainActivity;
        if (DriverOrderDetailActivity.instance != null) {
            activity = DriverOrderDetailActivity.instance;
        }

        if (ReactNativeBaseActivity.reactNativeBaseActivity != null) {
            activity = ReactNativeBaseActivity.reactNativeBaseActivity;
        }

        return (BaseActivity) activity;
    }

    /**
     * Hides the overlay on the activity getCurentActivity picks at the time of this call, which
     * may differ from the one that showed it.
     */
    @ReactMethod
    public void hideLoading() {
        MainActivity.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseActivity activity = getCurentActivity();
                activity.hideLoading();
            }
        });
    }

    /**
     * 加载语音文本
     *
     * @param text
     */
    @ReactMethod
    public void playText(String text) {
        // Speaks the text through the shared TTSUtils instance.
        TTSUtils.getInstance().playText(text);
    }

    /**
     * 关闭语音
     */
    @ReactMethod
    public void closeTTS() {
        // Stops speech through the same TTSUtils instance that playText uses.
        TTSUtils.getInstance().closeTTS();
    }

    @ReactMethod
    public void setUserToken(String driverId, String token, String bizType) {
        // Persists the token through PreferenceHelper.
        PreferenceHelper.setUserToken(token);
    }


    /**
     * 启动服务
     *
     * @param params
     * @param cb
     */
    @ReactMethod
    public void startService(ReadableMap params, com.facebook.react.bridge.Callback cb) {
        // Only "token" is checked. The other keys are read unchecked, so a missing one makes the
        // ReadableMap getter fail after part of messageInfo has been updated.
        if (!params.hasKey("token")) {
            LogUtils.e(TAG, "======> openConnect " + "用户信息有误");
            return;
        }
        // Fills the shared messageInfo before connecting, so the connection and task started below
        // use these values.
        NettyManger.MessageInfo messageInfo = AppService.instance.messageInfo;
        messageInfo.setToken(params.getString("token"));//token
        messageInfo.setUserId(params.getString("driverId"));//driver
        messageInfo.setAreaCode(params.getString("cityCode"));//area
        messageInfo.setPlateNum(params.getString("plateNum"));
        messageInfo.setVehicleType(params.getInt("bizType"));//bizType
        messageInfo.setUploadMsgType(4);
        // callType joins bizType and vehicleTypeId with a dash. For example, bizType 2 and
        // vehicleTypeId "5" give "2-5".
        messageInfo.setCallType(params.getInt("bizType") + "-" + params.getString("vehicleTypeId"));
        messageInfo.setListenOrderType(0);

        // openConnect is called before startTask.
        AppService.instance.openConnect();
        AppService.instance.startTask();
    }

    /**
     * 设置订单抢单权限
     *
     * @param listenOrderType
     */
    @ReactMethod
    public void setListenOrderType(int listenOrderType) {
        // Updates the live messageInfo in place; nothing is resent here.
        AppService.instance.messageInfo.setListenOrderType(listenOrderType);
    }


    /**
     * 司机接单后绑定订单
     */
    @ReactMethod
    public void setNavData(ReadableMap params) {
        if (params != null) {
            AppService.instance.bindOrder(params.getString("orderNo"), params.getInt("orderStatus"));//更新地图订单信息

            if (DriverOrderDetailActivity.instance != null) {
                DriverOrderDetailActivity.instance.setNavData(params);
            }
        } else {
            AppService.instance.unBinOrder();
        }
    }


    /**
     * 关闭服务
     */
    @ReactMethod
    public void stopService() {
        // Clears the order fields in messageInfo, then stops the task before disconnecting, the
        // reverse of startService.
        NettyManger.MessageInfo messageInfo = AppService.instance.messageInfo;
        messageInfo.setOrderNo("");
        messageInfo.setOrderStatus(0);
        AppService.instance.stopTask();
        AppService.instance.disConnect();
    }

    /**
     * 判断是否具有录音权限
     *
     * @param promise
     */
    @ReactMethod
    public void getIsAudioPremiss(final Promise promise) {
        // Resolves with the main activity's current record-audio permission state without
        // requesting it.
        boolean result = MainActivity.mainActivity.checkAudioPermission();
        if (result) {
            promise.resolve(true);
        } else {
            promise.resolve(false);
        }
    }

    //去打开录音权限
    @ReactMethod
    public void openAudioPremiss(final Promise promise) {
        // Requests RECORD_AUDIO at runtime via AndPermission, and resolves true on grant or false
        // on denial.
        AndPermission.with(MainActivity.mainActivity)
                .runtime()
                .permission(Manifest.permission.RECORD_AUDIO)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        promise.resolve(true);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        promise.resolve(false);
                    }
                })
                .start();
    }

    //设置录音key
    @ReactMethod
    public void setAudioRecordingOrder(String orderNum) {
        // Stores the order number in preferences for the recording to use.
        PreferenceHelper.setOrderNo(orderNum);
    }

    //开始录音
    @ReactMethod
    public void startAudioRecording(final Promise promise) {
        // Starts the audio service only when permission is already held; otherwise it resolves
        // false without asking.
        boolean result = MainActivity.mainActivity.checkAudioPermission();
        if (result) {
            AppService.instance.startAudioService();
            promise.resolve(true);
        } else {
            promise.resolve(false);
        }
    }

    @ReactMethod
    public void finishAudioRecording(final Promise promise) {
        // Stops recording first. The file lookup below is delayed by 1000 ms, and the order number
        // is read again when the lookup runs.
        AppService.instance.stopAudioService();
        // 语音路径  /Bmdj/driver/sound/
        if (!TextUtils.isEmpty(AppService.instance.currentOrderNO)) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Files are looked up under the files dir in "/Bmdj/driver/sound/<orderNo>/".
                    // For example, order "A1" maps to ".../Bmdj/driver/sound/A1/".
                    String filesDir = GLFileUtil.getFilesDir(AppService.instance) + "/Bmdj/driver/sound/" + AppService.instance.currentOrderNO + "/";
                    List<String> filePaths = FileUtils.getFilesAllName(filesDir);
                    if (filePaths == null || filePaths.size() == 0) {
                        promise.reject("-1", "未获取到录音文件");
                    } else {
                        if (filePaths.size() > 0) {
                            String filePath = filePaths.get(0);
                            promise.resolve("file://" + filePath);
                            AppService.instance.currentOrderNO = "";
                        }
                    }
                }
            }, 1000);
        } else {
            // Without a current order number the promise is rejected at once, with no delay.
            promise.reject("-1", "订单号为空");
        }
    }

    /**
     * 设置语音播报状态
     *
     * @param status
     */
    @ReactMethod
    public void setIsYuYin(String status) {
        // Only "1" turns the flag on; any other number turns it off, and a non-numeric string
        // throws NumberFormatException.
        PreferenceHelper.setOrderTtsStatus(Integer.parseInt(status) == 1);
    }

    @ReactMethod
    public void setIsNav(String status) {
        // Same parsing as setIsYuYin, applied to the navigation flag.
        PreferenceHelper.setNavStatus(Integer.parseInt(status) == 1);
    }

    @ReactMethod
    public void openNavUI(ReadableMap params) {
        // Starts the order-detail screen only when none is open, passing the order number as the
        // "CnOrderNo" extra.
        if (DriverOrderDetailActivity.instance == null) {
            Intent intent = new Intent(MainActivity.mainActivity, DriverOrderDetailActivity.class);
            intent.putExtra("CnOrderNo", params.getString("orderNo"));
            MainActivity.mainActivity.startActivity(intent);
        }
    }

    /**
     * Closes the order-detail screen when singlePage names it and one is open, and unbinds the
     * order when flag is true. Any other case closes the React Native base activity, if there is
     * one.
     */
    @ReactMethod
    public void dimissVC(String singlePage, boolean flag) {
        if (singlePage.equals("DriverOrderDetailViewController") && DriverOrderDetailActivity.instance != null) {
            DriverOrderDetailActivity.instance.finish();
            if (flag) {
                AppService.instance.unBinOrder();
            }
        } else {
            if (ReactNativeBaseActivity.reactNativeBaseActivity != null) {
                ReactNativeBaseActivity.reactNativeBaseActivity.finish();
            }
        }

    }

    @ReactMethod
    public void openBaseNav(ReadableMap params) {
        // The end-point coordinates from JS are put under the startPointLat and startPointLng
        // extras.
        Intent intent = new Intent(MainActivity.mainActivity, BaseAmapNavActivity.class);
        intent.putExtra("startPointLat", params.getString("endPointLat"));
        intent.putExtra("startPointLng", params.getString("endPointLng"));
        MainActivity.mainActivity.startActivity(intent);
    }

    /**
     * Accepts the call from JS and does nothing with it.
     */
    @ReactMethod
    public void setNaviFailure(ReadableMap param) {

    }

    /**
     * Accepts the call from JS and does nothing with it.
     */
    @ReactMethod
    public void startTrackPonts(ReadableMap param) {

    }

    @ReactMethod
    public void setBizType(int bizType) {
        // Writes straight into the service's field; nothing else is triggered.
        AppService.instance.bizType = bizType;
    }

    @ReactMethod
    public void setCjDriverStatus(boolean isOpenTask) {
        // Sets the service's task flag directly, without starting or stopping the task.
        AppService.instance.isOpenTask = isOpenTask;
    }

    @ReactMethod
    public void setCjOrderStatus(int orderStatus) {
        // Persists the order status in preferences.
        PreferenceHelper.setOrderStatus(orderStatus);
    }

    /**
     * 双击退出
     */
    @ReactMethod
    public void onBackPressed() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtils.info(MainActivity.mainActivity.getString(R.string.text_press_again_to_exit));
            exitTime = System.currentTimeMillis();
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }


    @ReactMethod
    public void showCancelOrderAlert(final String title) {
        // Shows the title as a warning toast on the UI thread.
        MainActivity.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.warning(title);
            }
        });
    }

    @ReactMethod
    public void saveBase64PhotoToLocalImage(String base64) {
        // Decodes the base64 image and hands it to BitmapUtil.savePicture with an empty name
        // argument.
        Bitmap bitmap = BitmapUtil.base64ToBitmap(base64);
        BitmapUtil.savePicture(MainActivity.mainActivity, bitmap, "");
    }

    /**
     * JS reaches this module as NativeModules.ReactNativeManager.
     */
    @Override
    public String getName() {
        return "ReactNativeManager";
    }
}
