/*
 * Holds process-wide state for the app: a static self reference, static location fields, a thread
 * pool, a wake lock and listener fields that other classes read and set. onCreate stores the
 * instance first, then builds the executor, creates the wake lock and acquires it; that order
 * matters because acquireWakeLock does nothing while the lock is null. Until onCreate runs,
 * getInstance returns null, and callers such as the push receiver and lifecycle observer
 * dereference it without checking.
 */
package com.zaldeto.android.center.base;

import android.app.Application;
import android.os.PowerManager;
import android.text.TextUtils;

import com.zaldeto.android.center.jpush.JpushMessageListener;
import com.zaldeto.android.center.preference.PreferenceHelper;
import com.zaldeto.android.center.util.TTSUtils;
import com.zaldeto.android.thread.TimeoutThreadPoolExecutor;

import java.util.concurrent.TimeUnit;

public class BaseApplication extends Application {
    private static BaseApplication instance=null;
    public static double Latitude;//纬度
    public static double Longitude;//经度
    public static String LocalAddressName="";
    public static String adCode;

    public static BaseApplication getInstance(){
        return instance;
    }
    private TimeoutThreadPoolExecutor executor;//线程池
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Set to true on ON_PAUSE and back to false on ON_RESUME by ApplicationObserver.
     */
    public boolean appIsBlack=false;//应用在后台
    @Override
    public void onCreate() {
        super.onCreate();

        instance=this;

        initExecutors();
        initWakeLock();
        acquireWakeLock();
    }

    public JpushMessageListener jpushMessageListener;
    public void setListener(JpushMessageListener listener){
        this.jpushMessageListener=listener;
    }

    private void initExecutors(){
        executor=new TimeoutThreadPoolExecutor(3,5,10, TimeUnit.SECONDS);
    }

    public TimeoutThreadPoolExecutor getExecutor(){
        return executor;
    }

    /**
     * 初始化唤醒锁
     */
    private void initWakeLock(){

        if (mPowerManager == null) {
            mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        }
        if (mWakeLock == null) {
            mWakeLock = mPowerManager.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK, "My Lock");
        }
    }

    /**
     * 申请设备电源锁
     */
    private void acquireWakeLock(){

        try {
            if (mWakeLock != null) {
                // 24*60*60*1000L is 86,400,000 ms, one day, after which the lock times out on its
                // own; any exception from acquire is swallowed.
                mWakeLock.acquire(24*60*60*1000L);//申请了CPU，保证CPU不会进入暂停状态
            }
        } catch (Exception e) {

        }

    }

    /**
     * 释放设备电源锁
     */
    public void releaseWakeLock(){

        try {
            // Releases only a lock that is still held. Clearing both fields means the lock is not
            // taken again in this process, since only onCreate creates and acquires it.
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
                mWakeLock=null;
                mPowerManager=null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 应用退出至后台时语音播报
     */
    public void appExitBackTTS(){
        // Speaks only while a user token is stored; closeTTS is called before playText on each
        // pause.
        if(!TextUtils.isEmpty(PreferenceHelper.getUserToken())) {
            TTSUtils.getInstance().closeTTS();
            TTSUtils.getInstance().playText("应用已退至后台，为保证app正常运行，请保持app前台运行");
        }
    }

    /**
     * ApplicationObserver calls this on resume and pause when it is non-null.
     */
    public BaseApplicationListener baseApplicationListener;

}
