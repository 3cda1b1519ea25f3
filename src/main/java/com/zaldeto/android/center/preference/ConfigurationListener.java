package com.zaldeto.android.center.preference;

/**
 * 配置改变监听
 */
public interface ConfigurationListener {

    /**
     * @param setting  改变的配置项
     * @param newValue 新值
     */
    void onConfigurationChanged(BaseSettings setting, Object newValue);
}
