/*
 * Binds a ride order to track-service IDs fetched from the backend, then drives the AMap track
 * client from starting the track to gathering points, and back down through stopping. The
 * serviceId, terminalId and trackId strings are shared state: bindOrder fills them, the start,
 * stop, query and upload methods return early while serviceId is empty, and onStopGatherCallback
 * empties it. initAmapSdk must run before any start, stop or query call, because those calls
 * dereference aMapTrackClient. queryDistance refreshes distance, and trackPointUpdate posts point
 * batches to a web endpoint.
 */
package com.zenvirix;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.track.AMapTrackClient;
import com.amap.api.track.OnTrackLifecycleListener;
import com.amap.api.track.TrackParam;
import com.amap.api.track.query.model.AddTerminalResponse;
import com.amap.api.track.query.model.AddTrackResponse;
import com.amap.api.track.query.model.DistanceRequest;
import com.amap.api.track.query.model.DistanceResponse;
import com.amap.api.track.query.model.HistoryTrackResponse;
import com.amap.api.track.query.model.LatestPointResponse;
import com.amap.api.track.query.model.OnTrackListener;
import com.amap.api.track.query.model.ParamErrorResponse;
import com.amap.api.track.query.model.QueryTerminalResponse;
import com.amap.api.track.query.model.QueryTrackResponse;
import com.zenvirix.http.ApiService;
import com.google.gson.JsonElement;
import com.zaldeto.android.center.http.AmapRetrofitManager;
import com.zaldeto.android.center.http.FlowableManager;
import com.zaldeto.android.center.http.RetrofitManager;
import com.zaldeto.android.center.http.response.ApiException;
import com.zaldeto.android.center.http.response.SubscriberResult;
import com.zaldeto.android.center.preference.PreferenceHelper;
import com.zaldeto.android.center.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 高德轨迹上传类
 */
public class AMapTrackManger {
  private final static String TAG = AMapTrackManger.class.getSimpleName();

  // 高德 Web 服务 key
  private static final String AMAP_KEY = "YOUR_AMAP_WEB_KEY";

  /**
   * Volatile so that the double-checked locking in getInstance never hands out a partly
   * constructed object.
   */
  static volatile AMapTrackManger instance;
  /**
   * Stays null until initAmapSdk succeeds, and a failed construction there is only printed, so
   * later calls would then throw NullPointerException.
   */
  public AMapTrackClient aMapTrackClient;

  //后台控制参数
  public int uploadSwitch = 1;//默认1开启 0关闭
  public int uploadRate = 10;//默认10

  /**
   * Numeric IDs kept as strings and parsed with Long.parseLong at each use; an empty serviceId
   * means no order is bound.
   */
  public String serviceId = "";  // 服务ID
  public String terminalId = "";  // 终端ID
  public String trackId = ""; // 轨迹ID

  //行驶里程
  public double distance = 0;

  /**
   * Start of the queryDistance window in milliseconds since the epoch, compared with new
   * Date().getTime(); left at 0, the window begins at the epoch.
   */
  public long psgGoOnTime = 0;

  /**
   * Order whose config is loaded; bindOrder skips the network fetch when asked for this same order
   * again.
   */
  public String currentOrderNo = "";

  public static AMapTrackManger getInstance() {
    if (instance == null)
      synchronized (AMapTrackManger.class) {
        if (instance == null)
          instance = new AMapTrackManger();
      }
    return instance;
  }

  public void initAmapSdk(Context context) {
    //初始化轨迹客户端
    try {
      aMapTrackClient = new AMapTrackClient(context);
      //设置时间间隔
      aMapTrackClient.setInterval(1, 5);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public void bindOrder(String orderNo) {

    if (TextUtils.isEmpty(orderNo)) return;

    // Re-binding the current order reuses the stored IDs and only restarts tracking.
    if (!TextUtils.isEmpty(currentOrderNo) && orderNo.equals(currentOrderNo)) {
      startTrackPonts();
      return;
    }

    HashMap<String, Object> paramMap = new HashMap<>();
    paramMap.put("orderNo", orderNo);
    RetrofitManager.newInstance()
      .getApiService(ApiService.class)
      .wycGetTraceConfig(PreferenceHelper.getUserToken(), paramMap)
      .compose(FlowableManager.rxSchedulerHelper())
      .map(new FlowableManager.ResultLFunction<>())
      .subscribeWith(new SubscriberResult<JsonElement>(paramMap, false) {
        @Override
        public void onSuccess(JsonElement jsonElement) {
          try {
            // Set before parsing so a successful parse leaves the order marked bound; the catch
            // below clears it so a retry refetches.
            currentOrderNo = orderNo;
            // Expects sid, tid and trid keys, and getString throws JSONException if any is
            // missing, which sends control to the catch.
            JSONObject jsonObject = new JSONObject(jsonElement.toString());
            serviceId = jsonObject.getString("sid");
            terminalId = jsonObject.getString("tid");
            trackId = jsonObject.getString("trid");
            //接收完数据就开始打卡
            startTrackPonts();
          } catch (Exception e) {
            LogUtils.e("查询猎鹰配置失败");
            e.printStackTrace();
            // Not bound after all, so binding this order again fetches the config again.
            currentOrderNo = "";
          }
        }

        // Failures are ignored, so IDs from any earlier order stay in place.
        @Override
        protected void onFail(ApiException e) {

        }
      })
      .onComplete();
  }

  // 开始轨迹服务
  public void startTrackPonts() {
    if (uploadSwitch == 0) {
      showLog("开关关闭了");
      return;
    }
    //开关开启 绑定配置后进行打开
    if (TextUtils.isEmpty(serviceId)) return;
    // Precondition: all three IDs must be decimal longs, otherwise NumberFormatException
    // propagates to the caller.
    long lserviceId = Long.parseLong(serviceId);
    long lterminalId = Long.parseLong(terminalId);
    long ltrackId = Long.parseLong(trackId);

    // 创建轨迹信息
    TrackParam mTrackParam = new TrackParam(lserviceId, lterminalId);
    // 设置鹰眼轨迹ID，给定后会把该服务下的该ID轨迹覆盖，不给定会自动创建新轨迹。如用户需要自行维护鹰眼轨迹ID，则可按需传入。默认使用自动创建轨迹模式。
    mTrackParam.setTrackId(ltrackId);

    // The result arrives asynchronously in onStartTrackCallback, which is what begins point
    // gathering.
    aMapTrackClient.startTrack(mTrackParam, onTrackLifecycleListener);
  }

  public void showLog(String log) {
    LogUtils.e(TAG, log);
  }

  // 停止轨迹服务
  public void stopTrackPonts() {
    // Distance and the bound order are reset even when nothing is bound, so the next bindOrder
    // always fetches fresh config.
    distance = 0;
    currentOrderNo = "";
    if (TextUtils.isEmpty(serviceId)) return;
    long lserviceId = Long.parseLong(serviceId);
    long lterminalId = Long.parseLong(terminalId);
    long ltrackId = Long.parseLong(trackId);
    // 创建轨迹信息
    TrackParam mTrackParam = new TrackParam(lserviceId, lterminalId);
    // 设置鹰眼轨迹ID，给定后会把该服务下的该ID轨迹覆盖，不给定会自动创建新轨迹。如用户需要自行维护鹰眼轨迹ID，则可按需传入。默认使用自动创建轨迹模式。
    mTrackParam.setTrackId(ltrackId);
    // Gathering is stopped before the track; serviceId is cleared only later, when
    // onStopGatherCallback reports 2013.
    aMapTrackClient.stopGather(onTrackLifecycleListener);
    aMapTrackClient.stopTrack(mTrackParam, onTrackLifecycleListener);
  }

  // 查询里程
  public void queryDistance() {
    showLog("queryDistance调用了===");
    if (TextUtils.isEmpty(serviceId)) return;
    long currentTime = new Date().getTime();
    long lserviceId = Long.parseLong(serviceId);
    long lterminalId = Long.parseLong(terminalId);
    long ltrackId = Long.parseLong(trackId);

    showLog(currentTime + "当前时间===");
    showLog(lserviceId + "service_id===");
    showLog(lterminalId + "terminal_id===");
    showLog(ltrackId + "track_id===");

    // Asks for distance over the window from psgGoOnTime to now on this terminal and track.
    DistanceRequest distanceRequest = new DistanceRequest(lserviceId, lterminalId, psgGoOnTime, currentTime, ltrackId);

    aMapTrackClient.queryDistance(distanceRequest, new OnTrackListener() {

      @Override
      public void onQueryTerminalCallback(QueryTerminalResponse queryTerminalResponse) {

      }

      @Override
      public void onCreateTerminalCallback(AddTerminalResponse addTerminalResponse) {

      }

      @Override
      public void onDistanceCallback(DistanceResponse distanceResponse) {

        if (distanceResponse.isSuccess()) {
          double tempDistance = distanceResponse.getDistance();
          showLog(tempDistance + "meters===");
          // The result is kept only while a stored order exists: with an empty or "0" order
          // number, distance keeps its old value.
          if (PreferenceHelper.getOrderNo().isEmpty() || PreferenceHelper.getOrderNo().equals("0")) {
            //没订单的时候不需要显示
          } else {
            distance = tempDistance;
            showLog(distance + "meters===");
          }
        } else {
          showLog("行驶里程查询失败");
        }
      }

      // 查询终端实时位置回调
      @Override
      public void onLatestPointCallback(LatestPointResponse latestPointResponse) {
        showLog("获取到了最后一个点");
      }

      @Override
      public void onAddTrackCallback(AddTrackResponse addTrackResponse) {

      }

      @Override
      public void onParamErrorCallback(ParamErrorResponse paramErrorResponse) {

      }

      @Override
      public void onQueryTrackCallback(QueryTrackResponse queryTrackResponse) {

      }

      @Override
      public void onHistoryTrackCallback(HistoryTrackResponse historyTrackResponse) {

      }
    });
  }

  /**
   * One listener instance shared by every start and stop call; msgStr is a single field that each
   * callback overwrites.
   */
  private OnTrackLifecycleListener onTrackLifecycleListener = new OnTrackLifecycleListener() {

    String msgStr = "";

    @Override
    public void onBindServiceCallback(int status, String msg) {
      msgStr = "onBindServiceCallback, status: " + status + ", msg: " + msg;
      showLog(msgStr);
    }

    @Override
    public void onStartTrackCallback(int status, String msg) {

      // Statuses 2005, 2006 and 2007 all lead to startGather, so gathering begins whether the
      // track was just started or was already running.
      if (status == 2005 || status == 2006) {
        //表示启动成功
        msgStr = "成功启动";
        aMapTrackClient.startGather(onTrackLifecycleListener);
      } else if (status == 2007) {
        msgStr = "已经启动";
        aMapTrackClient.startGather(onTrackLifecycleListener);
      } else {
        msgStr = "error onStartTrackCallback, status: " + status + ", msg: " + msg;
      }
      showLog(msgStr);

    }

    @Override
    public void onStopTrackCallback(int status, String msg) {
      if (status == 2014) {
        msgStr = "停止服务成功";
      } else {
        msgStr = "error onStopTrackCallback, status: " + status + ", msg: " + msg;
      }
      showLog(msgStr);
    }

    @Override
    public void onStartGatherCallback(int status, String msg) {
      if (status == 2010) {
        //这里表示开启成功
        msgStr = "定位采集开启成功";
      } else if (status == 2009) {
        msgStr = "定位采集已经开启";
      } else {
        msgStr = "error onStartGatherCallback, status: " + status + ", msg: " + msg;
      }
      showLog(msgStr);
    }

    @Override
    public void onStopGatherCallback(int status, String msg) {
      if (status == 2013) {
        //这里表示停止成功
        serviceId = "";
        msgStr = "定位采集停止成功";
      } else {
        msgStr = "error onStopGatherCallback, status: " + status + ", msg: " + msg;
      }
      showLog(msgStr);
    }
  };


  // 上传轨迹点
  public void trackPointUpdate() {
    // Does nothing until an order is bound; the same numeric-ID precondition applies as in
    // startTrackPonts.
    if (TextUtils.isEmpty(serviceId)) return;
    long lserviceId = Long.parseLong(serviceId);
    long lterminalId = Long.parseLong(terminalId);
    long ltrackId = Long.parseLong(trackId);
    HashMap<String, Object> paramMap = new HashMap<>();
    paramMap.put("key", AMAP_KEY);
    paramMap.put("sid", lserviceId);
    paramMap.put("tid", lterminalId);
    paramMap.put("trid", ltrackId);
    ArrayList<HashMap<String, Object>> points = new ArrayList<>();
    // Builds six entries, each read afresh from AppTask.getDriverOriginalPointInfo(), with
    // location written as "lng,lat" and the reading's own time as locatetime.
    for (int i = 0; i < 6; i++) {
      HashMap<String, Object> pointMap = new HashMap<>();
      //使用源生点坐标上传
      AppTask.DriverOriginalPointInfo originalPointInfo = AppTask.getDriverOriginalPointInfo();
      pointMap.put("location", originalPointInfo.getLng() + "," + originalPointInfo.getLat());
      pointMap.put("locatetime", originalPointInfo.getTime());
      points.add(pointMap);
    }
    paramMap.put("points", points);

    // Local subscriber whose callbacks are empty, so the upload result is discarded either way.
    class TrackPointSubscriber extends SubscriberResult<JsonElement> {
      public TrackPointSubscriber(HashMap<String, Object> paramMap, boolean isLoading) {
        super(paramMap, isLoading);
      }

      @Override
      public void onSuccess(JsonElement jsonElement) {

      }

      @Override
      protected void onFail(ApiException e) {

      }
    }
    // The key is passed both as its own argument and inside paramMap, through the separate AMap
    // Retrofit instance rather than the app's backend one.
    AmapRetrofitManager.newInstance().getApiService(ApiService.class).wycTrackPointUpload(PreferenceHelper.getUserToken(), AMAP_KEY, paramMap).compose(FlowableManager.rxSchedulerHelper()).map(new FlowableManager.ResultLFunction<>()).subscribeWith(new TrackPointSubscriber(paramMap, false)).onComplete();
  }
}
