/*
 * Callback interface with one method, taking a push message's type and content.
 */
package com.zaldeto.android.center.jpush;

/**
 * 推送消息监听：PushMessageReceiver 处理完后把类型和内容交给它
 */
public interface JpushMessageListener {
    void onMessage(String type, String content);
}
