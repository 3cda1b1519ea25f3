/*
 * Holds one pushed notice; with no setter or constructor, both fields keep Java defaults (0, null)
 * until filled from outside.
 */
package com.zaldeto.android.center.model;

/**
 * 通知推送（WYC_NOTICE_PUSH）的消息内容
 */
public class MessageInfoBean {
    /**
     * 1 播报，其它不播报
     */
    private int isReport;
    private String messageContent;

    public int getIsReport() {
        return isReport;
    }

    public String getMessageContent() {
        return messageContent;
    }
}
