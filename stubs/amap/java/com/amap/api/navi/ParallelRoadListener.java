/* Stand-in for the AMap navigation SDK: told when the parallel-road status changes (guidance
   start and stop, AMapNavi.switchParallelRoad). */
package com.amap.api.navi;

import com.amap.api.navi.enums.AMapNaviParallelRoadStatus;

public interface ParallelRoadListener {
    void notifyParallelRoad(AMapNaviParallelRoadStatus status);
}
