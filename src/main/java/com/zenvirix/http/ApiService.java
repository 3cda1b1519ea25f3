package com.zenvirix.http;

import com.google.gson.JsonElement;
import com.zaldeto.android.center.http.BaseResult;
import com.zaldeto.android.center.model.OrderInfoBean;

import java.util.HashMap;

import io.reactivex.Flowable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 公司接口（RetrofitManager，API_BASE_URL）和轨迹 Web 服务（AmapRetrofitManager，TRACK_BASE_URL）。
 * token 放在请求头 "token"；带参数 map 的请求用 POST JSON，只带订单号的查询用 GET。
 * 返回都是 BaseResult：{"code":1,"message":"...","data":...}
 */
public interface ApiService {

    /** 当前订单详情：orderNo、司机位置 lng/lat/address、剩余 distance/duration */
    @POST("wyc/order/detail")
    Flowable<BaseResult<OrderInfoBean>> wycCurrentOrderDetail(@Header("token") String token, @Body HashMap<String, Object> params);

    /** 订单的猎鹰轨迹配置：{"sid","tid","trid"} */
    @POST("wyc/order/traceConfig")
    Flowable<BaseResult<JsonElement>> wycGetTraceConfig(@Header("token") String token, @Body HashMap<String, Object> params);

    /** 轨迹点上传（TRACK_BASE_URL）：key、sid、tid、trid、points [{location "lng,lat", locatetime}] */
    @POST("point/upload")
    Flowable<BaseResult<JsonElement>> wycTrackPointUpload(@Header("token") String token, @Query("key") String key, @Body HashMap<String, Object> params);

    /** 订单已走过的轨迹：["lng,lat", ...] */
    @GET("wyc/order/trace")
    Flowable<BaseResult<JsonElement>> orderQueryTrace(@Header("token") String token, @Query("orderNo") String orderNo);

    /** 乘客的联系号码（字符串） */
    @POST("wyc/order/passengerPhone")
    Flowable<BaseResult<JsonElement>> wyctOrderInfoPassengerAbx(@Header("token") String token, @Body HashMap<String, Object> params);

    /** 司机取消规则 */
    @POST("wyc/order/cancelRule")
    Flowable<BaseResult<JsonElement>> wycOrderRunCancelRule(@Header("token") String token, @Body HashMap<String, Object> params);

    /** 司机路线上传（接驾/行程中）：orderNo、distance、duration、speed、points；返回订单已走过的轨迹 */
    @POST("wyc/order/driverRoute")
    Flowable<BaseResult<JsonElement>> wycDriverUploadRouteinfo(@Header("token") String token, @Body HashMap<String, Object> params);

    /** 行程中导航路线更新：orderNo、points；返回订单已走过的轨迹 */
    @POST("wyc/order/navigationRoute")
    Flowable<BaseResult<JsonElement>> wycOrderRunningUpdateNavigationRoute(@Header("token") String token, @Body HashMap<String, Object> params);

    /** 路线信息上传 */
    @POST("wyc/order/routeInfo")
    Flowable<BaseResult<JsonElement>> wycUploadRouteinfo(@Header("token") String token, @Body HashMap<String, Object> params);

    /** 抢预约单：orderNo */
    @POST("wyc/order/appointment")
    Flowable<BaseResult<JsonElement>> appointmentOrder(@Header("token") String token, @Body HashMap<String, Object> params);

    /** 预约单是否已关闭（被抢或取消） */
    @GET("wyc/order/bookIsClose")
    Flowable<BaseResult<Boolean>> bookOrderIsClose(@Header("token") String token, @Query("orderNo") String orderNo);
}
