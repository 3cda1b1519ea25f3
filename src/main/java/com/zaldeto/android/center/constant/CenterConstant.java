/*
 * Constants shared across the app: a log tag prefix, network timeouts in milliseconds, response
 * codes, order status codes and storage directories. WX_ID and WXAPPSECRET are not compile-time
 * constants; they are read through CommonUtils.getMetaData when the interface is first
 * initialized, and the cast throws if that value is not a String.
 */
package com.zaldeto.android.center.constant;

import com.zaldeto.android.center.util.CommonUtils;

public interface CenterConstant {
    String TAG_HEAD="iiU-";
    /**
     * 30*1000 is 30,000 ms; the read and write timeouts are 15,000 ms each.
     */
    long CONNECT_TIME_OUT = 30*1000;
    long READ_TIME_OUT = 15*1000;
    long WRITE_TIME_OUT = 15*1000;
    int RESPONSE_SUCCESS=1;
    int RESPONSE_FAIL=2;
    String WX_ID = (String) CommonUtils.getMetaData("WX_ID");
    String WXAPPSECRET  = (String) CommonUtils.getMetaData("WXAPPSECRET");

    /**
     * The codes run from -10 for a cancelled order up to 80 for a finished one.
     */
    interface OrderStatus{
        //废单（带过未成交，废单退款）
        int ORDER_CANCEL=-10;
       // 下单
        int CREATE_ORDER=10;
        //听单
        int ORDER_RECEIVE = 20;
        //司机接到乘客
        int RECEIV_PASSENER=21;
        //到达起点（等待乘客）
        int ARRIVE_START=30;

        // 乘客上车，行程开始
        int PASSENGER_GO_ON=40;
        //到达终点
        int ARRIVE_END=50;
        //车主确认价格（wx先确认金额，后支付）
        int PRICE_CONFIREM=60;
        //'已完成（支付款项：退款（把多余的钱返回用户钱包余额中），支付（wx支付））；已取消（退款带过，未成交）'
        int FINISH=80;

    }

    //保存文件的路径
    String APK_PATH = "/Bmdj/driver/apk/";//目录
    String TRIP_SOUND_DIRECTORY= "/Bmdj/driver/sound/";

}
