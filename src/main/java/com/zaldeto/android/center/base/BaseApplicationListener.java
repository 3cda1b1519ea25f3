package com.zaldeto.android.center.base;

/**
 * 应用前后台切换监听
 */
public interface BaseApplicationListener {

    /** 应用回到前台 */
    void applicationOnResume();

    /** 应用退到后台 */
    void applicationOnPause();
}
