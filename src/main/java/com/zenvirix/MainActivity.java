/*
 * Hosts the main screen, sets up the app's SDKs and background service, and handles runtime
 * permissions. onCreate only records the static instance and switches JPush collection off.
 * initAllSDK then, once per instance, sets map privacy, crash reporting, TTS, JPush, AppService,
 * WeChat registration and lifecycle listeners in that order. A permission grant leads to location
 * and TTS; a refusal leads to a dialog that opens the app's settings page. onDestroy releases the
 * wake lock, floating window and WeChat receiver.
 */
package com.zenvirix;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.lifecycle.ProcessLifecycleOwner;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.amap.api.maps.MapsInitializer;
import com.zenvirix.base.BaseActivity;
import com.zaldeto.android.center.base.BaseApplication;
import com.zaldeto.android.center.base.BaseApplicationListener;
import com.zaldeto.android.center.constant.CenterConstant;
import com.zaldeto.android.center.lifecycle.ApplicationObserver;
import com.zaldeto.android.center.util.ExternalStorageUtils;
import com.zaldeto.android.center.util.TTSUtils;
import com.zaldeto.android.center.view.dialog.CustomDialogBuilder;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Shown by the settings dialog whenever permissions are still missing after a rationale or a
     * refusal.
     */
    public static final String content = "您的地理位置未设置始终运行/读写设备上的照片及文件权限未开启/读取设备信息未开启，请开启对应权限后重试!";
    /**
     * Set in onCreate and read by static helpers such as showCenterToast; it points at the most
     * recently created instance.
     */
    public static MainActivity mainActivity;
    public static final String APP_ID = CenterConstant.WX_ID;
    public static IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means the base class sees no saved state to
        // restore after recreation.
        super.onCreate(null);
        mainActivity = this;
        AllSDKAuth();
    }
    private void AllSDKAuth() {
        // Withholds JPush data-collection consent from startup; initJPush grants it just before
        // JPushInterface.init.
        JCollectionAuth.setAuth(this, false);
    }

    private boolean isInitSdk = false;

    public void initAllSDK(){
        if(isInitSdk){
            return;
        }
        // The flag is set before any step runs, so a later call returns at once even if a step
        // below threw.
        isInitSdk = true;
        // The map SDK needs privacy display and consent recorded before it is used, so these calls
        // come first.
        MapsInitializer.updatePrivacyShow(mainActivity, true, true);
        MapsInitializer.updatePrivacyAgree(mainActivity, true);
        CrashReport.initCrashReport(this);
        initTTS();
        initJPush();
        initService();
        regToWx();
        applicationObserver();
        initBaseApplicationListener();
    }

    private void initBaseApplicationListener() {
        // When the application pauses, a floating window is added and updated with
        // AppService.instance.isOpenTask; on resume it is removed again.
        BaseApplicationListener baseApplicationListener = new BaseApplicationListener() {
            @Override
            public void applicationOnResume() {
                removeWindowView();
            }

            @Override
            public void applicationOnPause() {
                addWindowView();
                updateWindowView(AppService.instance.isOpenTask);
            }
        };
        BaseApplication.getInstance().baseApplicationListener = baseApplicationListener;
    }

    private void applicationObserver() {
        // Lifecycle observers must be added on the main thread, so registration is posted there
        // whatever thread initAllSDK runs on.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProcessLifecycleOwner.get().getLifecycle().addObserver(new ApplicationObserver());
            }
        });
    }

    private void initService() {
        Intent intent = new Intent(this, AppService.class);
        startService(intent);
    }

    public void initTTS() {
        // Runs from onStart, initAllSDK and a permission grant, but does nothing until the app
        // manages external storage and holds both storage permissions and phone-state, so TTS
        // starts on the first call that finds them all.
        if(!isExternalStorageManager()){
            return;
        }
        if (!AndPermission.hasPermissions(this, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE")) {
            return;
        }
        TTSUtils.getInstance().setMixMode();
        TTSUtils.getInstance().init(getApplication());
        TTSUtils.getInstance().initScanVoice("found_walker_voice", R.raw.found_walker_voice,getApplication());
    }

    private void initJPush() {
        // Skips JPush outside the main process, where the consent flag stays false.
        if (!shouldInit()) {
            return;
        }
        JPushInterface.setDebugMode(false);
        JCollectionAuth.setAuth(this,true);
        JPushInterface.init(this);
    }

    /**
     * True only if a running process entry has this process's pid and the app's main process name;
     * with no match, as in a secondary process, it returns false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getApplicationInfo().processName;
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private BroadcastReceiver wxRefreshReceiver;

    private void regToWx() {
        // The API object is shared through the static api field; the refresh broadcast
        // re-registers the app id whenever WeChat sends it, and the receiver is kept so onDestroy
        // can unregister it.
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
        //将应用的appId注册到微信
        registerReceiver(wxRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //建议动态监听微信启动广播进行注册到微信
                api.registerApp(APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    public static void showCenterToast(String msg) {
        // Depends on the static mainActivity, so onCreate must have run first.
        Toast.makeText(mainActivity, msg, Toast.LENGTH_SHORT).show();
    }

    public boolean isExternalStorageManager() {
        return ExternalStorageUtils.isExternalStorageManager();
    }

    public void requestExternalStorageManager() {
        ExternalStorageUtils.requestExternalStorageManager(this);
    }

    public void requestAppPermission(String... requestedPerms) {
        addBackLocationPerm();
        // Asks for the permissions in perms after addBackLocationPerm. A rationale or a refusal
        // shows the settings dialog only while checkAppPermission still fails. A grant starts
        // location if GPS is on, otherwise warns the user, and retries initTTS in both cases.
        AndPermission.with(this)
                .runtime()
                .permission(perms)
                .rationale(new Rationale<List<String>>() {
                    @Override
                    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                        if(!MainActivity.this.checkAppPermission()) {
                            MainActivity.this.showPermissionSettingDialog(MainActivity.content);
                        }
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        if(MainActivity.this.isGpsEnabled()){
                            MainActivity.this.startLocation();
                        }else {
                            new CustomDialogBuilder(MainActivity.this)
                                    .setContent("您的GPS总定位未开启，请开启定位后重试!")
                                    .setRightText("知道了")
                                    .setRightClick(() -> {

                                    })
                                    .build()
                                    .show();
                        }
                        MainActivity.this.initTTS();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        if(!MainActivity.this.checkAppPermission()){
                            MainActivity.this.showPermissionSettingDialog(MainActivity.content);
                        }
                    }
                }).start();
    }

    public void showPermissionSettingDialog(final String content) {
        new CustomDialogBuilder(this)
                .setContent(content)
                .setRightText(getString(R.string.confirm))
                .setRightClick(() -> openAppSetting())
                .build()
                .show();
    }
    private void openAppSetting() {
        try {
            Intent sIntent = new Intent();
            // NEW_TASK lets the settings page start as its own task; a failure to start it, such
            // as no matching activity, is only printed.
            sIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            sIntent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(sIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Retrying here picks up permissions granted in the settings page once the activity is
        // visible again.
        initTTS();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the wake lock, removes the floating window that pause may have added and stops
        // listening for WeChat's refresh.
        BaseApplication.getInstance().releaseWakeLock();
        removeWindowView();
        // The receiver exists only if regToWx ran through initAllSDK.
        if (wxRefreshReceiver != null) {
            unregisterReceiver(wxRefreshReceiver);
        }
    }

    @Override
    protected String getMainComponentName() {
        return "Driver";
    }

}
