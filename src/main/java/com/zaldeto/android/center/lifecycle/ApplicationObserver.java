/*
 * Reacts to lifecycle events. Resume and pause update BaseApplication.appIsBlack and notify its
 * baseApplicationListener, and pause also triggers the spoken background notice; the other events
 * only log. Every handler that touches the application relies on getInstance being non-null, which
 * holds only after the Application's onCreate has run.
 */
package com.zaldeto.android.center.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.zaldeto.android.center.base.BaseApplication;
import com.zaldeto.android.center.util.LogUtils;

public class ApplicationObserver implements LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void onCreate(){
        LogUtils.i("Application","OnCreate");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onStart(){
        LogUtils.i("Application","OnStart");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onResume(){
        LogUtils.i("Application","OnResume");
        // The flag is cleared before the listener runs, so the listener sees the foreground state.
        BaseApplication.getInstance().appIsBlack=false;
        if(BaseApplication.getInstance().baseApplicationListener!=null){
            BaseApplication.getInstance().baseApplicationListener.applicationOnResume();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void onPause(){
        LogUtils.i("Application","OnPause");
        // The flag is set before the listener runs, so the listener sees the background state.
        BaseApplication.getInstance().appIsBlack=true;
        if(BaseApplication.getInstance().baseApplicationListener!=null){
            BaseApplication.getInstance().baseApplicationListener.applicationOnPause();
        }
        // Runs after the listener returns, on every pause, and speaks only while a user token is
        // stored.
        BaseApplication.getInstance().appExitBackTTS();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onStop(){
        LogUtils.i("Application","OnStop");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy(){
        LogUtils.i("Application","OnPause");
    }

}
