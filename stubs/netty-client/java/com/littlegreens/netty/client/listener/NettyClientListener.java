/* Stand-in for the listener interface of the TCP client library com.littlegreens.netty.client:
 * NettyManger (the project's own io.netty client) reports to it. */
package com.littlegreens.netty.client.listener;

public interface NettyClientListener {

    /**
     * 收到服务端的一行消息
     * @param msg 消息内容
     * @param index 客户端编号
     */
    void onMessageResponseClient(String msg, int index);

    /**
     * 连接状态变化：1 已连接，0 已断开或连接失败
     */
    void onClientStatusConnectChanged(int statusCode, int index);

    /**
     * 连接空闲等事件
     */
    void userEventTriggered();
}
