/*
 * Long-running Android service that keeps the driver app connected, reporting and reacting to
 * pushes. onCreate first builds the shared messageInfo. It then registers a Netty TCP listener
 * that logs in on every successful connect, builds five periodic polling tasks and registers a
 * push listener. That listener routes each push type to the React Native layer, the order detail
 * screen, spoken prompts and notifications. Other classes reach the service through the static
 * instance. sendMessage combines identity fields from messageInfo with the order number and status
 * that bindOrder and unBinOrder keep in PreferenceHelper.
 */
package com.zenvirix;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.zenvirix.base.BaseActivity;
import com.zenvirix.order.DriverOrderDetailActivity;
import com.zenvirix.order.components.BookOrderDialog;
import com.zenvirix.rnmodule.ReactNativeModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.Gson;
import com.zaldeto.android.center.base.BaseApplication;
import com.zaldeto.android.center.base.BaseApplicationListener;
import com.zaldeto.android.center.jpush.JpushMessageListener;
import com.zaldeto.android.center.model.OrderInfoBean;
import com.zaldeto.android.center.netty.NettyManger;
import com.zaldeto.android.center.preference.PreferenceHelper;
import com.zaldeto.android.center.util.CommonUtils;
import com.zaldeto.android.center.util.LogUtils;
import com.zaldeto.android.center.util.NotificationUtil;
import com.zaldeto.android.center.util.TTSUtils;
import com.zaldeto.android.thread.TimeoutThreadPoolExecutor;
import com.littlegreens.netty.client.listener.NettyClientListener;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AppService extends Service {
    private static final String TAG = AppService.class.getSimpleName();
    /**
     * Assigned in onCreate, so it stays null until the service has been created; callers use it to
     * reach the running service.
     */
    public static AppService instance;
    /**
     * Guards startTask and stopTask so that repeated calls neither start the polling tasks twice
     * nor cancel tasks that were never started.
     */
    public boolean isOpenTask = false;
    /**
     * Read from manifest metadata when the field is initialised. When true, initAmapTrack sets
     * uploadSwitch to 0 and trackPointUpdate forwards to AMapTrackManger; when false, uploadSwitch
     * is 1 and trackPointUpdate does nothing.
     */
    public boolean IS_OPEN_EMULATOR = (boolean) CommonUtils.getMetaData("IS_OPEN_EMULATOR");//是否开启模拟
    public int bizType = 2;



    //当前的运单号
    public String currentOrderNO = "";

    /**
     * Created when the service object is constructed, so the posted runnable runs on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    /**
     * Opens MainActivity by class name. FLAG_ACTIVITY_NEW_TASK is required because the start comes
     * from a service context, not from an activity, and CLEAR_TOP removes any activities stacked
     * above an existing MainActivity.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            Intent intent = new Intent();
            intent.setClassName(getApplicationContext(), "com.zenvirix.MainActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getApplicationContext().startActivity(intent);
        }
    };

    /**
     * Taken from the application in onCreate and handed to every polling task, so the tasks share
     * its threads.
     */
    private TimeoutThreadPoolExecutor executor;
    /**
     * Shared template for outgoing messages: getNewMessage copies its user id, area code, plate
     * number, vehicle type, listen order type and call type, and the connect handler reads its
     * token. sendMessage refuses to send while token, user id, area code or plate number is empty.
     */
    public NettyManger.MessageInfo messageInfo;

    /**
     * One task per period; initTask builds them with periods of 1 s, 3 s, 15 s, 30 s and 20 min.
     */
    private AppTask.PollingOrderTask1S pollingOrderTask1S;
    private AppTask.PollingOrderTask3S pollingOrderTask3S;
    private AppTask.PollingOrderTask15S pollingOrderTask15S;
    private AppTask.PollingOrderTask30S pollingOrderTask30S;
    private AppTask.PollingOrderTask20Min pollingOrderTask20Min;

    public Gson gson;
    /**
     * Holds the JSON of the most recent location upload built by sendMessage.
     */
    private String msgInfo="";

    @Override
    public void onCreate() {
        super.onCreate();
        gson = new Gson();
        instance = this;
        // The executor, gson and messageInfo are set before the init calls below because initTask
        // passes the executor to the tasks and the connect listener uses gson and messageInfo.
        executor = BaseApplication.getInstance().getExecutor();
        messageInfo = new NettyManger.MessageInfo();
        // Status 0 is also the value unBinOrder writes, which marks the state with no bound order.
        messageInfo.setOrderStatus(0);
        initNettyTcp();
        initTask();
        initJpushMessageLister();
        initAmapTrack();
        initApplicationLister();
    }

    /**
     * 初始化前后台的监听
     */
    private void initApplicationLister() {
        // A listener already set on the application (MainActivity's floating window) stays in force.
        if (BaseApplication.getInstance().baseApplicationListener != null) {
            return;
        }
        // Both callbacks are empty; this listener only fills the slot when nothing else has set
        // one.
        BaseApplication.getInstance().baseApplicationListener = new BaseApplicationListener() {
            @Override
            public void applicationOnResume() {
            }

            @Override
            public void applicationOnPause() {
            }
        };
    }

    /**
     * 初始化推送监听
     */
    private void initJpushMessageLister() {
        // Every push is parsed as a JSON object and copied into a native map for the React Native
        // events. Intercity types go to "intercityRefushOrderInfo" with codes 1 to 6, and
        // ride-hailing types go to "RefushOrderInfo" with codes 1 to 8.
        BaseApplication.getInstance().setListener(new JpushMessageListener() {
            @Override
            public void onMessage(String type, String content) {

                // Runs before the type is examined, so any prompt still being spoken stops even
                // for types that fall to default.
                TTSUtils.getInstance().closeTTS();  // 关闭声音合成


                // The content must parse as a JSON object, because the whole object is copied into
                // a HashMap for Arguments.makeNativeMap.
                JSONObject jsonObject = JSONObject.parseObject(content);
                WritableNativeMap writableMap = Arguments.makeNativeMap(new HashMap<>(jsonObject));
                // This local Gson shadows the service field inside the listener.
                Gson gson = new Gson();

                switch (type) {
                    //城际
                    case "ORDER_ALLOT":
                        ReactNativeModule.reactNativeModule.sendPushEvent("intercityRefushOrderInfo", 1, writableMap);
                        break;
                    case "ORDER_CHANG_ALLOT":
                        TTSUtils.getInstance().playText("订单被改派");
                        ReactNativeModule.reactNativeModule.sendPushEvent("intercityRefushOrderInfo", 2, writableMap);

                        break;
                    case "ORDER_CANCEL":
                        ReactNativeModule.reactNativeModule.sendPushEvent("intercityRefushOrderInfo", 3, writableMap);
                        break;
                    case "ORDER_PAY_SUCCESS":
                        ReactNativeModule.reactNativeModule.sendPushEvent("intercityRefushOrderInfo", 4, writableMap);
                        break;
                    case "TRIP_CANCEL":
                        TTSUtils.getInstance().playText("行程被取消");
                        ReactNativeModule.reactNativeModule.sendPushEvent("intercityRefushOrderInfo", 5, writableMap);
                        break;
                    case "ORDER_GRAB":
                        ReactNativeModule.reactNativeModule.sendPushEvent("intercityRefushOrderInfo", 6, writableMap);
                        goMainActivity();  //进入主页面
                        break;

                    //网约车
                    case "WYC_ORDER_DISPATCH":
                        ReactNativeModule.reactNativeModule.sendPushEvent("RefushOrderInfo", 1, writableMap);
                        OrderInfoBean orderInfoBean = gson.fromJson(content, OrderInfoBean.class);
                        bindOrder(orderInfoBean.getOrderNo(), orderInfoBean.getOrderStatus());
                        goMainActivity();
                        break;
                    // The cancel cases clear the bound order first, then forward the event to
                    // DriverOrderDetailActivity only while that screen exists.
                    case "WYC_ORDER_PASSENGER_CANCEL":  // 乘客取消推送
                        ReactNativeModule.reactNativeModule.sendPushEvent("RefushOrderInfo", 2, writableMap);
                        unBinOrder();
                        if (DriverOrderDetailActivity.instance != null) {
                            OrderInfoBean orderInfoBean1 = gson.fromJson(content, OrderInfoBean.class);
                            DriverOrderDetailActivity.instance.onHomeWycOrderEvent(new DriverOrderDetailActivity.WycOrderEvent(DriverOrderDetailActivity.WycOrderEvent.Type.WYC_ORDER_PASSENGER_CANCEL, orderInfoBean1));
                        }
                        break;
                    case "WYC_ORDER_CUSTOMER_CANCEL":                    // 客服取消行程
                        ReactNativeModule.reactNativeModule.sendPushEvent("RefushOrderInfo", 3, writableMap);
                        unBinOrder();
                        if (DriverOrderDetailActivity.instance != null) {
                            OrderInfoBean orderInfoBean2 = gson.fromJson(content, OrderInfoBean.class);
                            DriverOrderDetailActivity.instance.onHomeWycOrderEvent(new DriverOrderDetailActivity.WycOrderEvent(DriverOrderDetailActivity.WycOrderEvent.Type.WYC_ORDER_CUSTOMER_CANCEL, orderInfoBean2));
                        }

                        break;
                    case "WYC_ORDER_CUSTOMER_END_TRIP":   // 客服代结束行程
                        TTSUtils.getInstance().playText("有订单已被客服结束行程");
                        // Unbinding happens before the React Native event and the detail screen
                        // are told, so uploads built after this push carry no order.
                        unBinOrder();  // 要把绑定订单号的相关信息移除
                        ReactNativeModule.reactNativeModule.sendPushEvent("RefushOrderInfo", 4, writableMap);
                        if (DriverOrderDetailActivity.instance != null) {
                            OrderInfoBean orderInfoBean3 = gson.fromJson(content, OrderInfoBean.class);
                            DriverOrderDetailActivity.instance.onHomeWycOrderEvent(new DriverOrderDetailActivity.WycOrderEvent(DriverOrderDetailActivity.WycOrderEvent.Type.WYC_ORDER_CUSTOMER_END_TRIP, orderInfoBean3));
                        }
                        break;
                    case "WYC_ORDER_CUSTOMER_UPDATE_PRICE":   //客服修改订单金额
                        TTSUtils.getInstance().playText("有订单已被客服修改金额");
                        ReactNativeModule.reactNativeModule.sendPushEvent("RefushOrderInfo", 5, writableMap);
                        break;
                    case "WYC_ORDER_PASSENGER_PAY_NOTICE_DRIVER": // 乘客支付成功推送
                        TTSUtils.getInstance().playText("有订单已被乘客支付");
                        ReactNativeModule.reactNativeModule.sendPushEvent("RefushOrderInfo", 6, writableMap);
                        break;
                    case "WYC_REFUND_DEDUCT":    // 退款扣减提醒
                        TTSUtils.getInstance().playText("有退款扣减请注意查看");
                        ReactNativeModule.reactNativeModule.sendPushEvent("RefushOrderInfo", 7, writableMap);
                        break;
                    case "REWARD":    // 司机奖励提醒
                        TTSUtils.getInstance().playText("有活动奖励请注意查看");
                        // REWARD and WYC_ATTRACTION_ORDER_DISPATCH both send code 8 to
                        // "RefushOrderInfo".
                        ReactNativeModule.reactNativeModule.sendPushEvent("RefushOrderInfo", 8, writableMap);
                        break;
                    case "WYC_ORDER_PSG_UPDATE_ADDRESS_PUSH":    // 乘客更新目的地  不需要弹窗
                        TTSUtils.getInstance().closeTTS();
                        TTSUtils.getInstance().playText("乘客已更新目的地，请及时与乘客沟通并规划行程");
                        if (DriverOrderDetailActivity.instance != null) {
                            OrderInfoBean orderInfoBean1 = gson.fromJson(content, OrderInfoBean.class);
                            DriverOrderDetailActivity.instance.onHomeWycOrderEvent(new DriverOrderDetailActivity.WycOrderEvent(DriverOrderDetailActivity.WycOrderEvent.Type.WYC_ORDER_PSG_UPDATE_ADDRESS_PUSH, orderInfoBean1));
                        }
                        break;
                    //网约车  拉下来的预约订单
                    case "WYC_ORDER_NOTIFY":
                        // This type sends no React Native event; the order goes only to the
                        // booking dialog.
                        OrderInfoBean orderInfoBean2 = gson.fromJson(content, OrderInfoBean.class);
                        //弹窗
                        pushNewBookOrder(orderInfoBean2);
                        break;
                    case "WYC_APPOINT_ORDER_NOTICE_DRIVER":   //预约单即将开始通知

                        TTSUtils.getInstance().closeTTS();
                        TTSUtils.getInstance().playText("您有预约单即将开始行程，请提前做好准备");
                        // A system notification is added only while appIsBlack is true; in the
                        // foreground the spoken prompt is the only signal.
                        if(BaseApplication.getInstance().appIsBlack){
                            updateNotificationContent("预约单即将开始通知");
                        }
                        break;
                    case "WYC_ORDER_PASSENGER_PRE_PAY_NOTICE_DRIVER":   //乘客预支付成功，司机自动开始行程推送
                        TTSUtils.getInstance().closeTTS();
                        TTSUtils.getInstance().playText("乘客预支付成功，已自动为你开始行程");
                        if (DriverOrderDetailActivity.instance != null) {
                            OrderInfoBean orderInfoBean3 = gson.fromJson(content, OrderInfoBean.class);
                            DriverOrderDetailActivity.instance.onHomeWycOrderEvent(new DriverOrderDetailActivity.WycOrderEvent(DriverOrderDetailActivity.WycOrderEvent.Type.WYC_ORDER_PASSENGER_PRE_PAY_NOTICE_DRIVER, orderInfoBean3));
                        }
                        break;
                    case "WYC_ATTRACTION_ORDER_DISPATCH":   //包车订单下发
                        TTSUtils.getInstance().closeTTS();
                        TTSUtils.getInstance().playText("您有新的包车订单，请提前做好准备");
                        ReactNativeModule.reactNativeModule.sendPushEvent("RefushOrderInfo", 8, writableMap);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 应用在后台时，发通知并延时打开主页
     */
    private void goMainActivity() {
        // Works only while appIsBlack is true. Each call posts another delayed start of
        // MainActivity, and onDestroy removes any that are still pending.
        if (BaseApplication.getInstance().appIsBlack) {
            updateNotificationContent("来新订单了");
            handler.postDelayed(runnable, 3000);  //三秒后点开主页
        }
    }

    private void updateNotificationContent(String contentTitle){
        Intent mainIntent = new Intent();
        mainIntent.setClassName(getApplicationContext(), "com.zenvirix.MainActivity");
        // Every title is shown through the same id 999. Tapping the notification uses an intent
        // that targets MainActivity.
        NotificationUtil.showNotification(this, contentTitle,  "", "", mainIntent, true, 999);
    }



    /**
     * The null checks leave existing tasks untouched, so a repeated call builds nothing new. The
     * last argument pair is the period; for example, 1000 * 60 * 20 gives 1,200,000 ms.
     */
    private void initTask() {
        if (pollingOrderTask1S == null) {
            pollingOrderTask1S = new AppTask.PollingOrderTask1S(executor, 0, -1, 1000, TimeUnit.MILLISECONDS);
        }
        if(pollingOrderTask3S==null){
            pollingOrderTask3S=new AppTask.PollingOrderTask3S(executor,0,-1,3000,TimeUnit.MILLISECONDS);
        }
        if (pollingOrderTask15S == null) {
            pollingOrderTask15S = new AppTask.PollingOrderTask15S(executor, 0, -1, 15000, TimeUnit.MILLISECONDS);
        }
        if (pollingOrderTask30S == null) {
            pollingOrderTask30S = new AppTask.PollingOrderTask30S(executor, 0, -1, 30000, TimeUnit.MILLISECONDS);
        }
        if (pollingOrderTask20Min == null) {
            pollingOrderTask20Min = new AppTask.PollingOrderTask20Min(executor, 0, -1, 1000 * 60 * 20, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Requires initTask to have built the tasks, which onCreate does before any outside caller can
     * reach instance.
     */
    public void startTask() {
        if (!isOpenTask) {
            pollingOrderTask1S.start();
            pollingOrderTask3S.start();
            pollingOrderTask15S.start();
            pollingOrderTask30S.start();
            pollingOrderTask20Min.start();
            isOpenTask = true;
        }
    }

    /**
     * cancel(true) is passed to every task, and the flag is cleared so that a later startTask
     * starts them again.
     */
    public void stopTask() {
        if (isOpenTask) {
            pollingOrderTask1S.cancel(true);
            pollingOrderTask3S.cancel(true);
            pollingOrderTask15S.cancel(true);
            pollingOrderTask30S.cancel(true);
            pollingOrderTask20Min.cancel(true);
            isOpenTask = false;
        }
    }


    private void initNettyTcp() {
        NettyManger.getInstance().setListener(new NettyClientListener() {
            @Override
            public void onMessageResponseClient(String response, int id) {
                LogUtils.e(TAG,"收到消息:"+response);
            }

            @Override
            public void onClientStatusConnectChanged(int statusCode, int id) {
                if (statusCode == NettyManger.STATUS_CONNECT_SUCCESS) {
                    LogUtils.e(TAG,"STATUS_CONNECT_SUCCESS:");
                    // On every successful connect, a separate login message is sent carrying only
                    // the service's current token and user type "1".
                    NettyManger.MessageInfo loginMessage = new NettyManger.MessageInfo();
                    loginMessage.setToken(AppService.this.messageInfo.getToken());
                    loginMessage.setUserType("1");
                    sendCenterMessage(gson.toJson(loginMessage));
                } else {
                    LogUtils.e(TAG,"onServiceStatusConnectChanged:"+statusCode);
                }
            }

            @Override
            public void userEventTriggered() {

            }
        });
    }

    /**
     * reConnect, openConnect, disConnect and sendCenterMessage each pass straight through to the
     * NettyManger singleton.
     */
    public void reConnect() {
        NettyManger.getInstance().reConnect();
    }

    public void openConnect() {
        NettyManger.getInstance().openConnect();
    }

    public void disConnect() {
        NettyManger.getInstance().disConnect();
    }

    public void sendCenterMessage(String msgInfo) {
        NettyManger.getInstance().sendMessage(msgInfo);
    }

    /**
     * 打点更新上传
     * @param points
     */
    public void sendMessage(String points,boolean isListenOrder30s) {
        if (TextUtils.isEmpty(messageInfo.getToken())) {
            disConnect();
            return;
        }
        if (TextUtils.isEmpty(messageInfo.getUserId())) {
            disConnect();
            return;
        }
        if (TextUtils.isEmpty(messageInfo.getAreaCode())) {
            disConnect();
            return;
        }
        if (TextUtils.isEmpty(messageInfo.getPlateNum())) {
            disConnect();
            return;
        }
        if(!isListenOrder30s){
            // A fresh message per upload, so the shared messageInfo is never modified by sending.
            NettyManger.MessageInfo messageInfo = getNewMessage();
            messageInfo.setPoints(points);
            messageInfo.setUploadMsgType(getUploadMsgType());
            msgInfo = gson.toJson(messageInfo);
            LogUtils.e(TAG,"走单/听单3s消息：uploadMsgType="+messageInfo.getUploadMsgType());
        }else{
            NettyManger.MessageInfo messageInfo = getNewMessage();
            messageInfo.setPoints(points);
            messageInfo.setUploadMsgType(4);
            msgInfo = gson.toJson(messageInfo);
            LogUtils.e(TAG,"走单30s消息：uploadMsgType="+messageInfo.getUploadMsgType());
        }
        sendCenterMessage(msgInfo);
    }



    /**
     * Identity fields come from the shared messageInfo while the order number and status come from
     * preferences. A bindOrder or unBinOrder is therefore reflected in the next upload.
     */
    private NettyManger.MessageInfo getNewMessage() {
        NettyManger.MessageInfo messageInfo = new NettyManger.MessageInfo();
        messageInfo.setUserId(this.messageInfo.getUserId());
        messageInfo.setAreaCode(this.messageInfo.getAreaCode());
        messageInfo.setPlateNum(this.messageInfo.getPlateNum());
        messageInfo.setVehicleType(this.messageInfo.getVehicleType());
        messageInfo.setListenOrderType(this.messageInfo.getListenOrderType());
        messageInfo.setCallType(this.messageInfo.getCallType());
        messageInfo.setOrderNo(PreferenceHelper.getOrderNo());
        messageInfo.setOrderStatus(PreferenceHelper.getOrderStatus());
        return messageInfo;
    }

    /**
     * Maps the stored order status to an upload type. For example, 25 gives 3; 40 and 50 give 2;
     * 0, 20 and 51 give 1.
     */
    private int getUploadMsgType() {
        int orderStatus = PreferenceHelper.getOrderStatus();
        if (orderStatus>=21&&orderStatus<40) {
            return 3;
        }else if (orderStatus>=40&&orderStatus<=50) {
            return 2;
        }
        return 1;
    }


    private void initAmapTrack() {
        AMapTrackManger.getInstance().initAmapSdk(this);
        AMapTrackManger.getInstance().uploadSwitch = IS_OPEN_EMULATOR ? 0 : 1;
    }

    /**
     * 绑定运单号
     * @param orderNo
     */
    public void bindOrder(String orderNo, int orderStatus) {
        // Order number and status are written to preferences because getNewMessage and
        // getUploadMsgType read them from there. Both are also copied onto the shared messageInfo,
        // whose order number the navigation view's trace query reads.
        PreferenceHelper.setOrderNo(orderNo);
        PreferenceHelper.setOrderStatus(orderStatus);
        messageInfo.setOrderNo(orderNo);
        messageInfo.setOrderStatus(orderStatus);
        AMapTrackManger.getInstance().bindOrder(orderNo);
    }

    /**
     * 开始轨迹服务
     */
    public void startTrackPonts() {
        AMapTrackManger.getInstance().startTrackPonts();
    }

    /**
     * 取消绑定运单号
     */
    public void unBinOrder() {
        PreferenceHelper.setOrderNo("");
        PreferenceHelper.setOrderStatus(0);
        AMapTrackManger.getInstance().stopTrackPonts();
    }


    public void trackPointUpdate() {
       if (IS_OPEN_EMULATOR){
           AMapTrackManger.getInstance().trackPointUpdate();
       }
    }

    /**
     * Non-null from the moment this service starts the recording service until stopAudioService
     * stops it.
     */
    private Intent soundIntent;

    /**
     * Returns at once while a recording for currentOrderNO runs. The soundIntent check also keeps a
     * second recording service from being started.
     */
    public void startAudioService() {
        if(!TextUtils.isEmpty(currentOrderNO) && soundIntent != null){
            return ;
        }
        // The recording is tagged with the order number stored at the moment of the call and
        // passed as the "orderIdEExtra" extra.
        currentOrderNO = PreferenceHelper.getOrderNo();
        if (soundIntent == null) {
            soundIntent = new Intent(this, SoundRecordingService.class);
            soundIntent.putExtra("orderIdEExtra", currentOrderNO);
            startService(soundIntent);
        }
    }

    /**
     * Clearing soundIntent lets a later startAudioService launch a new recording. The early return
     * there needs both currentOrderNO and soundIntent to be set.
     */
    public void stopAudioService() {
        if (soundIntent != null) {
            stopService(soundIntent);
            soundIntent = null;
        }
    }

    public BookOrderDialog bookOrderDialog;

    /**
     * Android requires dialogs to be created and shown on the UI thread, so the work is posted
     * through the current BaseActivity.
     */
    private void pushNewBookOrder(final OrderInfoBean infoBean) {
        BaseActivity.baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initBookOrderDialog();
                bookOrderDialog.show(infoBean);
            }
        });
    }

    /**
     * Creates the dialog bound to whichever BaseActivity.baseActivity is current at that moment.
     * Later pushes reuse that same dialog until its activity finishes.
     */
    private void initBookOrderDialog() {
        // A dialog whose owner activity is finishing is dropped, so the next one is built on the
        // activity now current.
        if (bookOrderDialog != null && bookOrderDialog.getOwnerActivity().isFinishing()) {
            bookOrderDialog = null;
        }
        if (bookOrderDialog == null) {
            // The double null check inside the lock lets only one caller create the dialog.
            synchronized (this) {
                if (bookOrderDialog == null) {
                    BaseActivity baseActivity = BaseActivity.baseActivity;
                    if (bookOrderDialog == null) {
                        bookOrderDialog = new BookOrderDialog(baseActivity, R.style.dialog_no_title_style);
                        bookOrderDialog.setOwnerActivity(baseActivity);
                    }
                    bookOrderDialog.setCanceledOnTouchOutside(false);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The polling tasks and a pending start of the main screen end with the service.
        stopTask();
        handler.removeCallbacks(runnable);
    }

    /**
     * Returns null, so clients cannot bind to this service; it is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public interface AppServiceListener {
        void appTaskRun15s();
    }

    public AppServiceListener appServiceListener;

}
