/*
 * Base for the app's React Native screens, holding helpers they call: runtime permission checks
 * over perms, GPS and battery-optimization checks, a reused loading dialog, a one-button alert and
 * the overlay window. A static field points at the most recently created or resumed instance, so
 * code without an Activity reference can reach it. onDestroy clears that field only when it still
 * points at the instance being destroyed, so a newer screen is not lost.
 */
package com.zenvirix.base;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import com.facebook.react.ReactActivity;
import com.yanzhenjie.permission.AndPermission;
import com.zaldeto.android.center.location.LocationService;
import com.zaldeto.android.center.view.dialog.CustomDialogBuilder;
import com.zaldeto.android.center.windowmanager.MyWindowManager;
import com.zaldeto.android.center.windowmanager.WindowMangerUtil;

import java.util.Arrays;

/**
 * 所有页面的基类：权限检查、定位、加载框、提示框和悬浮窗。
 */
public class BaseActivity extends ReactActivity {

    /**
     * 当前页面，onCreate / onResume 时更新，销毁时清空
     */
    public static BaseActivity baseActivity;

    /**
     * 需要的运行时权限：定位、读写存储、读取设备信息
     */
    public String[] perms = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * showLoading creates this lazily and reuses it; onDestroy dismisses it so the dialog's window
     * does not outlive the Activity.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        baseActivity = this;
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
        // Another screen may already have put itself here in its own onCreate or onResume, and
        // clearing the field unconditionally would drop that reference.
        if (baseActivity == this) {
            baseActivity = null;
        }
    }

    /**
     * Android 10 起后台定位单独授权，加入权限列表（只加一次）
     */
    public void addBackLocationPerm() {
        // ACCESS_BACKGROUND_LOCATION exists only from Android 10, so on older systems the list
        // stays unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        if (Arrays.asList(perms).contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            return;
        }
        // perms is replaced by a copy one entry longer rather than changed in place; the default
        // five entries become six, with background location last.
        String[] newPerms = Arrays.copyOf(perms, perms.length + 1);
        newPerms[perms.length] = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
        perms = newPerms;
    }

    /**
     * 所需权限是否全部已授予
     */
    public boolean checkAppPermission() {
        // True only when every entry in perms is granted, including background location once
        // addBackLocationPerm has run.
        return AndPermission.hasPermissions(this, perms);
    }

    /**
     * GPS 总定位开关是否打开
     */
    public boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as GPS off.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 开启连续定位
     */
    public void startLocation() {
        LocationService.getInstance().startLocation();
    }

    /**
     * 是否已加入电池优化白名单
     */
    public boolean isIgnoreBatteryOptimization() {
        // Battery optimization (Doze) exists only from Android 6.0, so earlier versions count as
        // exempt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(getPackageName());
    }

    /**
     * 是否有录音权限
     */
    public boolean checkAudioPermission() {
        return AndPermission.hasPermissions(this, Manifest.permission.RECORD_AUDIO);
    }

    public void showLoading(String msg) {
        // A dialog shown for a finishing Activity can fail on a dead window, so the call is
        // skipped.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // An empty or null message shows the default loading text; a call while the dialog is
        // already visible only updates the message.
        loadingDialog.setMessage(TextUtils.isEmpty(msg) ? "加载中..." : msg);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 在 activity 上弹出只有一个按钮的提示框
     */
    public void tipAlert(String msg, Activity activity) {
        // The alert needs a live Activity window, so a null or finishing one shows nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Only a right button is set, and its click handler is empty.
        new CustomDialogBuilder(activity)
                .setTitle("提示")
                .setContent(msg)
                .setRightText("知道了")
                .setRightClick(() -> {

                })
                .build()
                .show();
    }

    /**
     * 显示悬浮窗（需要悬浮窗权限）
     */
    public void addWindowView() {
        // Adding and removing both check the overlay permission first; without it neither call
        // reaches MyWindowManager.
        if (WindowMangerUtil.canDrawOverlays(this)) {
            MyWindowManager.getInstance().createNormalView(getApplicationContext(), this);
        }
    }

    public void removeWindowView() {
        if (WindowMangerUtil.canDrawOverlays(this)) {
            MyWindowManager.getInstance().removeNormalView(getApplicationContext());
        }
    }

    /**
     * 悬浮窗显示听单状态
     */
    public void updateWindowView(boolean isOpenTask) {
        // Unlike add and remove, this call does not check the overlay permission.
        MyWindowManager.getInstance().setTypeContent(isOpenTask ? "听单中" : "未听单");
    }
}
