/*
 * Drives a driver's ride-hailing order screen. It fetches order details, cancellation rules, trace
 * configuration and route uploads over Retrofit. Order status actions are sent as push events to a
 * React Native module rather than as server calls. Network results reach the screen through one
 * MutableLiveData of Message, where what carries a RESPONSE_ constant and obj the payload, so one
 * observer switches on what to tell the calls apart. Most requests read the last location saved in
 * shared preferences, several read or drive the static DriverOrderDetailActivity.instance, and
 * every Rx subscription is handed to addToList on the base view model.
 */
package com.zenvirix.order;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import androidx.lifecycle.MutableLiveData;

import com.zenvirix.AppService;
import com.zenvirix.base.BaseActivity;
import com.zenvirix.base.BaseViewModel;
import com.zenvirix.http.ApiService;
import com.zenvirix.rnmodule.ReactNativeModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.JsonElement;
import com.zaldeto.android.center.http.BaseResult;
import com.zaldeto.android.center.http.CommonParams;
import com.zaldeto.android.center.http.FlowableManager;
import com.zaldeto.android.center.http.RetrofitManager;
import com.zaldeto.android.center.http.response.ApiException;
import com.zaldeto.android.center.http.response.SubscriberResult;
import com.zaldeto.android.center.model.OrderInfoBean;
import com.zaldeto.android.center.preference.BaseSettings;
import com.zaldeto.android.center.preference.PreferenceHelper;
import com.zaldeto.android.center.util.CommonUtils;
import com.zaldeto.android.center.util.DateConvertUtils;
import com.zaldeto.android.center.util.TTSUtils;
import com.zaldeto.android.center.util.TimeUtil;
import com.zaldeto.android.center.util.ToastUtils;
import com.zaldeto.android.center.view.dialog.CustomDialogBuilder;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds no state besides the LiveData. Each public method starts an independent request or push
 * event, so calls may overlap, and network results are posted to data as each request completes,
 * in no fixed order.
 */
public class DriverOrderMapViewModel extends BaseViewModel {
    /**
     * Codes written into Message.what before a result is posted to data. All values are distinct,
     * so a switch on what never confuses two of them. This class posts THREE and FAIL_TWO, FIVE
     * and FAIL_FIVE, SIX and FAIL_SIX, and the two IS_CANCEL codes.
     */
    public static final int RESPONSE_SUCCESS_ZERO=0;//成功
    public static final int RESPONSE_SUCCESS_ONE=1;//成功
    public static final int RESPONSE_SUCCESS_TWO=2;//成功
    public static final int RESPONSE_SUCCESS_THREE=3;//成功
    public static final int RESPONSE_SUCCESS_FOUR=4;//成功
    public static final int RESPONSE_SUCCESS_RUN_WAITE=5;
    public static final int RESPONSE_FAIL_ZERO=-1;
    public static final int RESPONSE_FAIL_ONE=10;
    public static final int RESPONSE_FAIL_TWO=20;
    public static final int RESPONSE_FAIL_THREE=30;
    public static final int RESPONSE_FAIL_FOUR=40;
    public static final int RESPONSE_SUCCESS_END=50;
    public static final int RESPONSE_SUCCESS_FIVE=60;
    public static final int RESPONSE_FAIL_FIVE=70;
    public static final int RESPONSE_SUCCESS_SIX=80;
    public static final int RESPONSE_FAIL_SIX=81;
    public static final int RESPONSE_SUCCESS_IS_CANCEL=90;
    public static final int RESPONSE_FAIL_IS_CANCEL=91;
    /**
     * Single channel for every network result in this class. setValue must run on the main thread,
     * which the scheduler transformer and observeOn are relied on to provide. LiveData keeps only
     * the latest value, so an inactive observer sees only the last of several quick results.
     */
    private MutableLiveData<Message> data=new MutableLiveData<>();

    /**
     * Returns the mutable live data itself, not a read-only view, so anyone holding it could also
     * post into it.
     */
    public MutableLiveData<Message> getData() {
        return data;
    }

   /**
    * Requests the current order detail with the driver's saved position and, when the detail
    * screen exists, its remaining route distance and time. Success posts RESPONSE_SUCCESS_THREE
    * and failure posts RESPONSE_FAIL_TWO, each with the Message that SubscriberResult hands over.
    */
   public void wycOrderInfoDetailIng(String token,String orderNo){
        HashMap<String ,Object> hashMap = new HashMap<>();
        // Location values fall back to empty strings when nothing has been stored, so the request
        // is still sent without a fix.
        hashMap.put("lng", PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LNG.getId(), ""));
        hashMap.put("lat",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LAT.getId(),""));
        hashMap.put("address",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_ADDRESS.getId(),""));
        hashMap.put("orderNo",orderNo);
       // Distance and duration are read from the static activity only while it exists. Without it
       // the two keys are left out of the map entirely rather than sent empty.
       if(DriverOrderDetailActivity.instance!=null){
           hashMap.put("distance",DriverOrderDetailActivity.instance.pathRetainDistance);
           hashMap.put("duration",DriverOrderDetailActivity.instance.pathRetainTime);
       }

        // Called after the order fields are added, so whatever it does to the map applies to the
        // full request.
        CommonParams.commonParams(hashMap);
       // The shared scheduler transformer runs first. ResultLFunction then turns the BaseResult
       // wrapper into the OrderInfoBean that SubscriberResult expects, before dispatching to the
       // message callbacks.
       Disposable disposable = RetrofitManager.newInstance().getApiService(ApiService.class).wycCurrentOrderDetail(token,hashMap)
               .compose(FlowableManager.rxSchedulerHelper())
               .map(new FlowableManager.ResultLFunction<>())
               .subscribeWith(new SubscriberResult<OrderInfoBean>(hashMap,true) {

                   @Override
                   protected void onSuccessMessage(Message message) {

                       // Tags the message so the observer can tell the order-detail result from
                       // the other requests that post to data.
                       message.what=RESPONSE_SUCCESS_THREE;
                       data.setValue(message);
                   }

                   @Override
                   protected void onFailMessage(Message message) {
                       message.what=RESPONSE_FAIL_TWO;
                       data.setValue(message);
                   }

               });
        addToList(disposable);
    }
    /**
     * Sends the receive step to React Native as push event 12 on the orderInfo channel. The map
     * carries the saved position plus accuracy, bearing, altitude, fix time and speed, all as the
     * stored strings. No result comes back through data here.
     */
    public void wycOrderRunReceive(OrderInfoBean orderInfo){
        HashMap<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("processLng",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LNG.getId(), ""));
        stringObjectMap.put("processLat",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LAT.getId(),""));
        stringObjectMap.put("processAddress",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_ADDRESS.getId(),""));
        // orderInfo must not be null, since getOrderNo is read from it directly.
        stringObjectMap.put("orderNo",orderInfo.getOrderNo());
        stringObjectMap.put("accuracy",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_AD_ACCURACY.getId(),""));
        //角度
        stringObjectMap.put("direction",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_AD_BEARING.getId(),""));
        //高度
        stringObjectMap.put("height",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_AD_ALTITUDE.getId(),""));
        stringObjectMap.put("locatetime",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_AD_TIME.getId(),""));
        stringObjectMap.put("speed",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_AD_SPEED.getId(),""));
        // Shows the detail screen's loading indicator before pushing. This method never hides it
        // again.
        if(DriverOrderDetailActivity.instance!=null){
            DriverOrderDetailActivity.instance.showLoading("");
        }
        // makeNativeMap copies the HashMap into a React Native map that can cross the bridge. The
        // numeric code is what sets the push methods apart: wait 2, PsgGoon 4, depart 5, cancel 7,
        // detail 11, receive 12.
        WritableNativeMap writableNativeMap = Arguments.makeNativeMap(stringObjectMap);
        ReactNativeModule.reactNativeModule.sendPushEvent("orderInfo",12, writableNativeMap);
    }

    /**
     * Pushes event 2 with only the saved position and order number. This is a smaller payload than
     * the receive and depart events, which add the full telemetry set.
     */
    public void wycOrderRunWait(String accessToken,OrderInfoBean orderInfoBean){
        HashMap<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("processLng",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LNG.getId(), ""));
        stringObjectMap.put("processLat",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LAT.getId(),""));
        stringObjectMap.put("processAddress",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_ADDRESS.getId(),""));

        stringObjectMap.put("orderNo",orderInfoBean.getOrderNo());
        if(DriverOrderDetailActivity.instance!=null){
            DriverOrderDetailActivity.instance.showLoading("");
        }
        WritableNativeMap writableNativeMap = Arguments.makeNativeMap(stringObjectMap);
        ReactNativeModule.reactNativeModule.sendPushEvent("orderInfo",2, writableNativeMap);
    }
    /**
     * Same payload and loading behaviour as wycOrderRunWait, but pushed as event 4.
     */
    public void wycOrderRunPsgGoon(String accessToken, OrderInfoBean orderInfoBean, String orderStatus){
        HashMap<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("processLng",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LNG.getId(), ""));
        stringObjectMap.put("processLat",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LAT.getId(),""));
        stringObjectMap.put("processAddress",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_ADDRESS.getId(),""));

        stringObjectMap.put("orderNo",orderInfoBean.getOrderNo());
        if(DriverOrderDetailActivity.instance!=null){
            DriverOrderDetailActivity.instance.showLoading("");
        }
        WritableNativeMap writableNativeMap = Arguments.makeNativeMap(stringObjectMap);
        ReactNativeModule.reactNativeModule.sendPushEvent("orderInfo",4, writableNativeMap);
    }
    /**
     * Pushes event 5 with the same telemetry keys as wycOrderRunReceive, showing the loading
     * indicator first when the detail screen exists.
     */
    public void wycOrderRunDepart(String accessToken, OrderInfoBean orderInfoBean){
        HashMap<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("processLng",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LNG.getId(), ""));
        stringObjectMap.put("processLat",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LAT.getId(),""));
        stringObjectMap.put("processAddress",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_ADDRESS.getId(),""));

        stringObjectMap.put("orderNo",orderInfoBean.getOrderNo());
        stringObjectMap.put("accuracy",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_AD_ACCURACY.getId(),""));
        //角度
        stringObjectMap.put("direction",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_AD_BEARING.getId(),""));
        //高度
        stringObjectMap.put("height",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_AD_ALTITUDE.getId(),""));
        stringObjectMap.put("locatetime",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_AD_TIME.getId(),""));
        stringObjectMap.put("speed",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_AD_SPEED.getId(),""));
        if(DriverOrderDetailActivity.instance!=null){
            DriverOrderDetailActivity.instance.showLoading("");
        }
        WritableNativeMap writableNativeMap = Arguments.makeNativeMap(stringObjectMap);

        ReactNativeModule.reactNativeModule.sendPushEvent("orderInfo",5, writableNativeMap);
    }
    /**
     * Pushes event 7 with position and order number. Unlike the other status push methods, it
     * shows no loading indicator.
     */
    public void wycOrderRunCancel(String accessToken, OrderInfoBean orderInfoBean){
        HashMap<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("processLng",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LNG.getId(), ""));
        stringObjectMap.put("processLat",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LAT.getId(),""));
        stringObjectMap.put("processAddress",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_ADDRESS.getId(),""));
        stringObjectMap.put("orderNo",orderInfoBean.getOrderNo());
        WritableNativeMap writableNativeMap = Arguments.makeNativeMap(stringObjectMap);
        ReactNativeModule.reactNativeModule.sendPushEvent("orderInfo",7, writableNativeMap);
    }

    /**
     * Sends the order number and, on success, hands the response's JSON text to CommonUtils.call
     * with the context cast to an Activity. No handling is added for a failed request.
     */
    public void wyctOrderInfoPassengerAbx(String token, OrderInfoBean orderInfoBean, Context context) {
        HashMap<String ,Object> hashMap = new HashMap<>();
        hashMap.put("orderNo",orderInfoBean.getOrderNo());

        Disposable disposable = RetrofitManager.newInstance().getApiService(ApiService.class).wyctOrderInfoPassengerAbx(token,hashMap)
                .compose(FlowableManager.rxSchedulerHelper())
                .map(new FlowableManager.ResultLFunction<>())
                .subscribeWith(new SubscriberResult<JsonElement>(hashMap,true) {
                    @Override
                    public void onSuccess(JsonElement jsonElement) {
                        // The cast throws when context is not an Activity. The catch swallows that
                        // and any error from CommonUtils.call, so nothing further is shown.
                        try {
                            CommonUtils.call(jsonElement.toString(),(Activity)context);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onFail(ApiException e) {

                    }

                });
        addToList(disposable);
    }

    /**
     * Loads the driver cancellation rule and shows it as a one-button dialog on context. Nothing
     * is posted to data.
     */
    public void wycOrderRunCancelRule(String token,Activity context){
        HashMap<String ,Object> hashMap = new HashMap<>();
        addToList(RetrofitManager.newInstance().getApiService(ApiService.class).wycOrderRunCancelRule(token,hashMap)
                .compose(FlowableManager.rxSchedulerHelper())
                .map(new FlowableManager.ResultLFunction<>())
                .subscribeWith(new SubscriberResult<JsonElement>(hashMap,true) {
                    @Override
                    public void onSuccess(JsonElement jsonElement) {
                        try {
                         // getString and getInt throw JSONException when a key is missing or
                         // cannot be converted. That skips the dialog entirely and only prints the
                         // stack trace.
                         JSONObject  jsonObject = new JSONObject(jsonElement.toString());
                            String limitDriverCancelPeriod=jsonObject.getString("limitDriverCancelPeriod");
                            String limitDriverCancelTimes=jsonObject.getString("limitDriverCancelTimes");
                            String cancelPrice=jsonObject.getString("cancelPrice");
                            int isCharge=jsonObject.getInt("isCharge");
                            int isAllowCancel=jsonObject.getInt("isAllowCancel");
                            // The not-allowed text stays when isAllowCancel is anything but 1.
                            // Otherwise it is replaced by the charge text, which is then prefixed
                            // with the limit.
                            String shuoming="不允许取消";
                            if (isAllowCancel==1){
                                if (isCharge==0){
                                    shuoming="取消不收费";
                                }else {
                                    shuoming="取消收取"+cancelPrice+"元费用";
                                }
                                // Example: period week, times 3, isCharge 1 and cancelPrice 5 give
                                // 每周可取消3次,取消收取5元费用. An unknown period leaves the label empty,
                                // giving 每可取消3次 followed by the charge text.
                                shuoming="每"+getPeriod(limitDriverCancelPeriod)+"可取消"+limitDriverCancelTimes+"次,"+shuoming;
                            }
                            // The button's click handler is empty, so pressing it runs no code of
                            // its own here.
                            new CustomDialogBuilder(context)
                                    .setTitle("提示")
                                    .setContent(shuoming)
                                    .setRightText("知道了")
                                    .setRightClick(()->{

                                    })
                                    .build().show();
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    protected void onFail(ApiException e) {
                        e.printStackTrace();
                    }

                }));
    }

    /**
     * Maps day, week and month to their one-character labels and returns an empty string for any
     * other value. A null argument throws NullPointerException from the string switch, which the
     * caller's catch absorbs.
     */
    private String getPeriod(String limitDriverCancelPeriod) {
        String periodLabel="";
        switch (limitDriverCancelPeriod){
            case "day":
               periodLabel="日";
                break;
            case "week":
                periodLabel="周";
                break;
            case "month":
                periodLabel="月";
                break;
        }
        return  periodLabel;
    }

    /**
     * Uploads route info using the caller's parameters exactly as given, without CommonParams.
     * Success posts RESPONSE_SUCCESS_SIX and failure posts RESPONSE_FAIL_SIX.
     */
    public void wycDriverUploadRouteinfo(String token,HashMap<String, Object> parameters){
       Disposable disposable = RetrofitManager.newInstance().getApiService(ApiService.class).wycDriverUploadRouteinfo(token,parameters)
               .compose(FlowableManager.rxSchedulerHelper())
               .map(new FlowableManager.ResultLFunction<>())
               .subscribeWith(new SubscriberResult<JsonElement>(parameters,true) {

                   @Override
                   protected void onSuccessMessage(Message message) {
                       message.what=RESPONSE_SUCCESS_SIX;
                       data.setValue(message);
                   }

                   @Override
                   protected void onFailMessage(Message message) {

                       message.what=RESPONSE_FAIL_SIX;
                       data.setValue(message);
                   }

               });
       addToList(disposable);
    }
    /**
     * Posts the same success and failure codes as wycDriverUploadRouteinfo, so an observer cannot
     * tell from what alone which of the two finished.
     */
    public void wycOrderRunningUpdateNavigationRoute(String token,HashMap<String, Object> parameters){
       Disposable disposable = RetrofitManager.newInstance().getApiService(ApiService.class).wycOrderRunningUpdateNavigationRoute(token,parameters)
               .compose(FlowableManager.rxSchedulerHelper())
               .map(new FlowableManager.ResultLFunction<>())
               .subscribeWith(new SubscriberResult<JsonElement>(parameters,true) {

                   @Override
                   protected void onSuccessMessage(Message message) {
                       message.what=RESPONSE_SUCCESS_SIX;
                       data.setValue(message);
                   }

                   @Override
                   protected void onFailMessage(Message message) {

                       message.what=RESPONSE_FAIL_SIX;
                       data.setValue(message);
                   }

               });
       addToList(disposable);
    }
    /**
     * Success posts nothing. Failure only shows the exception message as a toast, so the observer
     * of data never hears about this upload.
     */
    public void wycUploadRouteinfo(String token,HashMap<String, Object> parameters){
       Disposable disposable = RetrofitManager.newInstance().getApiService(ApiService.class).wycUploadRouteinfo(token,parameters)
               .compose(FlowableManager.rxSchedulerHelper())
               .map(new FlowableManager.ResultLFunction<>())
               .subscribeWith(new SubscriberResult<JsonElement>(parameters,true) {


                   @Override
                   public void onSuccess(JsonElement jsonElement) {

                   }

                   @Override
                   protected void onFail(ApiException e) {
                       ToastUtils.error(e.getMessage());
                   }

               });
       addToList(disposable);
    }

    /**
     * Uses the stored user token rather than a passed one. Results are posted as
     * RESPONSE_SUCCESS_FIVE or RESPONSE_FAIL_FIVE.
     */
    public void wycGetTraceConfig(String orderNo){

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("orderNo",orderNo);
       Disposable disposable = RetrofitManager.newInstance().getApiService(ApiService.class).wycGetTraceConfig(PreferenceHelper.getUserToken(),hashMap)
               .compose(FlowableManager.rxSchedulerHelper())
               .map(new FlowableManager.ResultLFunction<>())
               .subscribeWith(new SubscriberResult<JsonElement>(hashMap,true) {

                   @Override
                   protected void onSuccessMessage(Message message) {
                       message.what=RESPONSE_SUCCESS_FIVE;
                       data.setValue(message);
                   }

                   @Override
                   protected void onFailMessage(Message message) {
                       message.what=RESPONSE_FAIL_FIVE;
                       data.setValue(message);

                   }

               });
       addToList(disposable);
    }
    /**
     * Chooses the cancel confirmation by requesting both the current order detail and the cancel
     * rule and combining them with zip. It posts RESPONSE_SUCCESS_IS_CANCEL with a question text,
     * or RESPONSE_FAIL_IS_CANCEL with a retry text.
     */
    public void getDriverCancelTitle(String orderNo){
        HashMap<String ,Object> hashMap = new HashMap<>();
        hashMap.put("lng", PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LNG.getId(), ""));
        hashMap.put("lat",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LAT.getId(),""));
        hashMap.put("address",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_ADDRESS.getId(),""));
        hashMap.put("orderNo",orderNo);
        // These two Flowables skip rxSchedulerHelper and ResultLFunction, so the zipper receives
        // the raw BaseResult wrappers. Threading is set by the subscribeOn and observeOn below.
        Flowable<BaseResult<OrderInfoBean>> infoRX = RetrofitManager.newInstance().getApiService(ApiService.class)
                .wycCurrentOrderDetail(PreferenceHelper.getUserToken(), hashMap)
                ;
        Flowable<BaseResult<JsonElement>> ruleRX = RetrofitManager.newInstance().getApiService(ApiService.class)
                .wycOrderRunCancelRule(PreferenceHelper.getUserToken(), new HashMap<String, Object>())
               ;
        // code: 0 = normal cancel, 1 = free cancel after waiting, 2 = request failed
        addToList(Flowable.zip(infoRX, ruleRX, (infoResult, ruleResult) -> {
            HashMap<String, Object> map = new HashMap<>();
            try {
                // getData is read without checking any status in the wrapper. A null payload
                // throws inside this try and is reported as code 2.
                OrderInfoBean orderInfo = infoResult.getData();
                JsonElement ruleData = ruleResult.getData();
                JSONObject jsonObject=new JSONObject(ruleData.toString());
                int isOpenDisclaimer=jsonObject.getInt("isOpenDisclaimer");
                int waitMinute=jsonObject.getInt("waitMinute");
               // A free cancel needs all three: order status 30, the disclaimer switched on, and
               // TimeUtil.calculateTimeToMinute of the arrival time and now strictly greater than
               // waitMinute. Example: a result of 12 with waitMinute 10 gives code 1 with time 10,
               // while exactly 10 gives code 0.
               if (orderInfo.getOrderStatus()==30&&isOpenDisclaimer==1&&TimeUtil.calculateTimeToMinute(orderInfo.getDriverArriveStartAddressTime(),DateConvertUtils.nowDateToString(TimeUtil.DATE_TIME_FORMAT))>waitMinute){
                   map.put("code",1);
                   map.put("time",waitMinute);
                                                                                 }else {
                map.put("code",0);
               }
            }catch (Exception e){
                e.printStackTrace();
                // Any parse or null failure, including missing isOpenDisclaimer or waitMinute
                // keys, becomes code 2 instead of an Rx error.
                map.put("code",2);
            }
            return map;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(map -> {
                    try {
                        // observeOn above keeps this setValue on the main thread.
                        Message message = Message.obtain();
                        // Codes 0 and 1 share the success constant and differ only in text. The
                        // number shown in the code 1 text is waitMinute, not the minutes actually
                        // waited.
                        switch (Integer.parseInt(map.get("code").toString())){
                            case 1:
                                message.what = RESPONSE_SUCCESS_IS_CANCEL;
                                message.obj ="您已等待乘客超过"+ map.get("time")+"分钟，可无责取消，是否确定取消？";

                                break;
                                case 0:
                                 message.what = RESPONSE_SUCCESS_IS_CANCEL;
                                message.obj ="您确定要取消订单?";

                                break;
                            case 2:
                                message.what=RESPONSE_FAIL_IS_CANCEL;
                                message.obj ="数据请求失败，请重新请求";
                                break;
                        }
                        data.setValue(message);

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                },throwable -> {
                    // Reached when either request errors, for example on a network failure. It
                    // posts the same failure text as code 2, so the screen handles both cases the
                    // same way.
                    Message message = Message.obtain();
                    message.what=RESPONSE_FAIL_IS_CANCEL;
                    message.obj ="数据请求失败，请重新请求";
                    data.setValue(message);

                }));
    }
    /**
     * Builds the same detail payload as wycOrderInfoDetailIng, using the stored order number.
     * Instead of calling the server, it pushes the payload to React Native as event 11.
     */
    public void getCurrentOrderDetail(){
        HashMap<String ,Object> hashMap = new HashMap<>();
        hashMap.put("lng", PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LNG.getId(), ""));
        hashMap.put("lat",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LAT.getId(),""));
        hashMap.put("address",PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_ADDRESS.getId(),""));
        hashMap.put("orderNo",PreferenceHelper.getOrderNo());
        // Returns before pushing when no order is stored, treating an empty string and "0" alike.
        // The map built above is then simply discarded.
        if(PreferenceHelper.getOrderNo().isEmpty()||PreferenceHelper.getOrderNo().equals("0")){
            return;
        }
        if(DriverOrderDetailActivity.instance!=null){
            hashMap.put("distance",DriverOrderDetailActivity.instance.pathRetainDistance);
            hashMap.put("duration",DriverOrderDetailActivity.instance.pathRetainTime);
        }
        WritableNativeMap writableNativeMap = Arguments.makeNativeMap(hashMap);
        ReactNativeModule.reactNativeModule.sendPushEvent("orderInfo",11, writableNativeMap);
    }


    /**
     * Tries to take a booked order. Both outcomes stop current speech, speak a result, close
     * AppService's booking dialog if it is open, and show an alert on the current activity. Only
     * success also pushes the RefushOrderInfo event 20, with no payload.
     */
    public void appointmentOrder(String token, String orderNo) {
        HashMap<String ,Object> hashMap = new HashMap<>();
        hashMap.put("orderNo",orderNo);
        Disposable disposable = RetrofitManager.newInstance().getApiService(ApiService.class).appointmentOrder(token,hashMap)
                .compose(FlowableManager.rxSchedulerHelper())
                .map(new FlowableManager.ResultLFunction<>())
                .subscribeWith(new SubscriberResult<JsonElement>(hashMap,false) {
                    @Override
                    public void onSuccess(JsonElement jsonElement) {
                        TTSUtils.getInstance().closeTTS();
                        TTSUtils.getInstance().playText("抢单成功");
                        if(AppService.instance.bookOrderDialog!=null){
                            AppService.instance.bookOrderDialog.dismissDialog();
                        }
                        // The alert is shown on whatever activity ReactNativeModule currently
                        // reports, which must not be null here.
                        BaseActivity activity = ReactNativeModule.getCurentActivity();
                        activity.tipAlert("抢单成功",activity);
                        ReactNativeModule.reactNativeModule.sendPushEvent("RefushOrderInfo",20, null);
                       }

                    @Override
                    protected void onFail(ApiException e) {
                        // The server's error message is both spoken and shown in the alert, so the
                        // driver hears and reads the same text.
                        String msg=e.getMessage();
                        TTSUtils.getInstance().closeTTS();
                        TTSUtils.getInstance().playText(msg);
                        if(AppService.instance.bookOrderDialog!=null){
                            AppService.instance.bookOrderDialog.dismissDialog();
                        }
                        BaseActivity activity = ReactNativeModule.getCurentActivity();
                        activity.tipAlert(msg,activity);
                    }
                });
        addToList(disposable);
    }

    /**
     * Asks the server whether the booking for orderNo is closed. Only a true answer dismisses the
     * booking dialog, while false or a failure leaves it open. orderNo is passed as its own
     * argument, and the empty map only serves SubscriberResult.
     */
    public void bookOrderIsClose(String token, String orderNo) {
        HashMap<String ,Object> hashMap = new HashMap<>();
        Disposable disposable = RetrofitManager.newInstance().getApiService(ApiService.class).bookOrderIsClose(token,orderNo)
                .compose(FlowableManager.rxSchedulerHelper())
                .map(new FlowableManager.ResultLFunction<>())
                .subscribeWith(new SubscriberResult<Boolean>(hashMap,true) {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        if(aBoolean){
                            if(AppService.instance.bookOrderDialog!=null){
                                AppService.instance.bookOrderDialog.dismissDialog();
                            }
                        }
                    }

                    @Override
                    protected void onFail(ApiException e) {

                    }
                });
        addToList(disposable);
    }
}
