/* Stand-in for the AMap navigation SDK: whether the car is on a road with a parallel road.
   Parallel flag: 0 none, 1 on the main road (a side road beside it), 2 on the side road.
   Elevated flag: 0 none, 1 on the bridge (a road under it), 2 under the bridge. */
package com.amap.api.navi.enums;

public class AMapNaviParallelRoadStatus {

    private final int mParallelRoadStatusFlag;
    private final int mElevatedRoadStatusFlag;

    public AMapNaviParallelRoadStatus(int parallelRoadStatusFlag, int elevatedRoadStatusFlag) {
        this.mParallelRoadStatusFlag = parallelRoadStatusFlag;
        this.mElevatedRoadStatusFlag = elevatedRoadStatusFlag;
    }

    public int getmParallelRoadStatusFlag() {
        return mParallelRoadStatusFlag;
    }

    public int getmElevatedRoadStatusFlag() {
        return mElevatedRoadStatusFlag;
    }
}
