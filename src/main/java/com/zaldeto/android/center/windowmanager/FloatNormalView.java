/*
 * Shows a small overlay view above other apps, lets the user drag it, and snaps it to a side edge
 * or brings the app's task back on a tap. The constructor inflates the layout, stores its declared
 * size in static fields, builds the window layout parameters from that size and the screen size,
 * adds the view to the window manager, and installs the touch listener. Each touch event changes
 * the shared mParams and pushes it back with updateViewLayout, so mParams must stay the same
 * object the view was added with.
 */
package com.zaldeto.android.center.windowmanager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.android.center.R;
import com.zaldeto.android.center.base.BaseApplication;
import com.zaldeto.android.center.view.imageview.CircularImageView;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 浮动view
 */

public class FloatNormalView extends LinearLayout{

	/*
	 *  上下文对象
	 */
	private Context mContext = null;
	/*
	 * 系统窗口管理
	 */
    private WindowManager windowManager;
	/*
	 * activity管理器
	 */
    private ActivityManager activityManager = null;
	/*
	 *  FloatNormalView的宽度
	 */
	public static int viewWidth;
	/*
	 * FloatNormalView的高度
	 */
	public static int viewHeight;

    private Activity mActivity = null;
	/*
	 * 用于更新FloatNormalView的位置
	 */
	private WindowManager.LayoutParams mParams;
	/*
	 * 记录系统状态栏的高度
	 */
	private static int statusBarHeight;

	private TextView tvType = null;

    private TextView tvBtTitle = null;
	/*
	 *  刚按下时手指的X坐标
	 */
	float lastX;
	/*
	 *  刚按下的Y坐标
	 */
	float lastY;
	/*
	 * 屏幕的宽度
	 */
	private int screenWidth = 0;

	/**
	 * oldOffsetX/oldOffsetY hold the window position at the start of a gesture; tag 0 means that
	 * position may be recorded again, and 1 means a drag has moved the view.
	 */
	int oldOffsetX,oldOffsetY,tag = 0;;
	public FloatNormalView(Context context, Activity mActivity) {
		super(context);

		this.mContext = context;

		this.mActivity = mActivity;

		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.float_normal_view, this);

		View view = findViewById(R.id.ll_float_normal);
		// These static sizes must be set before initLayoutParams, which uses them to place the
		// window.
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;

		tvType = view.findViewById(R.id.tv_type);
        tvBtTitle = view.findViewById(R.id.tv_bt_title);

		CircularImageView img = view.findViewById(R.id.img_logo);
		img.setBorderWidth(2);
		img.setBorderColor(Color.parseColor("#ffffff"));
		// The view is added to the window here, so building it already shows it; the touch
		// listener is installed afterwards.
		initLayoutParams();
		setOnTouchListener();
	}

	public void setTypeContent(String content) {
		tvType.setText(content);
	}

    public void setBtTitleContent(String content) {
        tvBtTitle.setText(content);
    }
	/**
	 * 初始化悬浮窗的布局参数并添加到窗口
	 */
	private void initLayoutParams() {

        /*
         * 获取屏幕的高度
         */
		windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
        /*
         * 获取屏幕的宽度
         */
		screenWidth = windowManager.getDefaultDisplay().getWidth();

		mParams = new WindowManager.LayoutParams();
		// Not focusable keeps key input with the window below, and not touch modal lets touches
		// outside this view reach the windows behind it.
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mParams.format = PixelFormat.TRANSLUCENT;
		// Before Android O the system alert type is used; from O on, overlays must use
		// TYPE_APPLICATION_OVERLAY.
		mParams.type = (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) ?
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		mParams.width = LayoutParams.WRAP_CONTENT;
		mParams.height = LayoutParams.WRAP_CONTENT;
		mParams.gravity = Gravity.LEFT | Gravity.TOP;
		// Example: screen 1080x1920 and view 100x100 give x = 1080 - 200 = 880 and y = 960 + 200 =
		// 1160, measured from the top left because of the gravity above.
		mParams.x = screenWidth - viewWidth * 2;
		mParams.y = (screenHeight / 2) + viewHeight * 2;
		windowManager.addView(this, mParams);
	}

	private void setOnTouchListener(){
		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touchEvent(event);
				// Returning true consumes every event, so ACTION_MOVE and ACTION_UP keep arriving
				// for this view.
				return true;
			}
		});
	}

	/**
	 * 触摸事件
	 *
	 * @param event 触摸事件对象
	 */
	private void touchEvent(MotionEvent event) {
		int action = event.getAction();
		float moveX = event.getX(),moveY = event.getY();
		// The start position is recorded only while tag is 0, so events after the first move don't
		// overwrite it.
		if (tag == 0){
			//保存移动前的位置,方便计算是否需要取消移动
			oldOffsetX = mParams.x;
			oldOffsetY = mParams.y;
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				lastX = moveX;
				lastY = moveY;
				break;
			}
			case MotionEvent.ACTION_MOVE:{
				// getX/getY are relative to the view, and each step is a third of the finger's
				// offset from the down point: a 30 px offset moves the window 10 px.
				int mMoveX = (int) (moveX - lastX) / 3;
				int mMoveY = (int) (moveY - lastY) / 3;
				mParams.x += mMoveX;
				mParams.y += mMoveY;
				//更新图标位置
				tag = 1;
				windowManager.updateViewLayout(this, mParams);
				break;
			}
			case MotionEvent.ACTION_UP:{
                int newX = mParams.x;
                int newY = mParams.y;
                // Movement of at most 20 px on both axes counts as a tap rather than a drag.
                if (Math.abs(oldOffsetX - newX) <= 20 && Math.abs(oldOffsetY - newY) <= 20) {
                	returnToApp();
                } else {
                	// 靠在横边
					if (mParams.x < screenWidth / 2) {
						mParams.x = 0;
					} else {
						mParams.x = screenWidth;
					}
					windowManager.updateViewLayout(this, mParams);
					tag = 0;
				}
				break;
			}
		}
	}

	/**
	 * 返回到该应用
	 */
	/*
	 *  如果应用已经在后台运行的前提下，
	 *  通过此方法将mActivity所在的任务重新调到前台来
	 */
	private void returnToApp() {
        // The task is moved to the front only when the application's appIsBlack flag is set;
        // otherwise a tap does nothing.
        if (BaseApplication.getInstance().appIsBlack){
        	((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE))
        			.moveTaskToFront(mActivity.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
        }
	}
	

	/**
	 * Reports true when the package of the top running task differs from this context's package,
	 * and false when the task list is empty.
	 */
	private boolean isAppAtBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Later drags change and apply the given params instead of the ones built in initLayoutParams.
	 */
	public void setParams(WindowManager.LayoutParams params){
		mParams = params;
	}
	/**
	 * 用于获取状态栏的高度。
	 *
	 * @return 返回状态栏高度的像素值。
	 */
	private int getStatusBarHeight() {
		// The height is cached in a static field; if the lookup fails the cache stays 0 and the
		// lookup runs again on the next call.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

}
