/*
 * Keeps a single process-wide instance that owns at most one FloatNormalView at a time.
 * createNormalView builds the view only when overlay permission is granted, and the view adds
 * itself to the window when it is built. removeNormalView takes it off the window, and the two
 * setters forward text to it.
 */
package com.zaldeto.android.center.windowmanager;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * 用于控制在屏幕上添加或移除悬浮窗
 *
 */

public class MyWindowManager {

	private static MyWindowManager instance;
	/*
	 * 小悬浮窗View的实例
	 */
	private FloatNormalView normalView;

	private WindowManager windowManager;

    public Activity activity = null;

	private MyWindowManager() {

	}
	/**
	 * 单例模式
	 */
	public static MyWindowManager getInstance() {
		if (instance == null) {
			instance = new MyWindowManager();
		}
		return instance;
	}
	/*
	 * 系统窗口管理
	 */
	private WindowManager getWindowManager(Context context) {
		if (windowManager == null) {
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		return windowManager;
	}

	/**
	 * 创建一个小悬浮窗。初始位置为屏幕的右部中间位置。
	 *
	 * @param context 必须为应用程序的Context.
	 */
	public void createNormalView(Context context, Activity activity) {
		// Without overlay permission nothing is created, so the setters that follow are silently
		// ignored.
		if (!WindowMangerUtil.canDrawOverlays(context)) {
			return;
		}
		if (normalView == null) {
			normalView = new FloatNormalView(context, activity);
		}
		// Caches the window manager that removeNormalView uses, so a view must be created before
		// it is removed.
		getWindowManager(context);

		this.activity = activity;
	}

	/**
	 * 将小悬浮窗从屏幕上移除。
	 *
	 * @param context 必须为应用程序的Context.
	 */
	public void removeNormalView(Context context) {
		if (!WindowMangerUtil.canDrawOverlays(context)) {
			return;
		}
		if (normalView != null) {
			windowManager.removeView(normalView);
			// Clearing the reference lets the next createNormalView build and add a new view.
			normalView = null;
		}
	}

	/**
	 * 标题栏设置显示对象类型
	 */
	public void setTypeContent(String content){
		if (normalView != null){
			normalView.setTypeContent(content);
		}
	}

    public void setBtTitleContent(String content){
        if (normalView != null){
            normalView.setBtTitleContent(content);
        }
    }
}
