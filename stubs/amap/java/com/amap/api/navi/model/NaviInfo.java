/* Stand-in for the AMap navigation SDK: guidance state reported on each tick: what is left of the
   route and of the current step, the next road and the next action's icon type. */
package com.amap.api.navi.model;

import android.graphics.Bitmap;

public class NaviInfo {

    private int pathRetainDistance;
    private int pathRetainTime;
    private int curStepRetainDistance;
    private String nextRoadName;
    private int iconType;

    public int getPathRetainDistance() {
        return pathRetainDistance;
    }

    public void setPathRetainDistance(int pathRetainDistance) {
        this.pathRetainDistance = pathRetainDistance;
    }

    public int getPathRetainTime() {
        return pathRetainTime;
    }

    public void setPathRetainTime(int pathRetainTime) {
        this.pathRetainTime = pathRetainTime;
    }

    public int getCurStepRetainDistance() {
        return curStepRetainDistance;
    }

    public void setCurStepRetainDistance(int curStepRetainDistance) {
        this.curStepRetainDistance = curStepRetainDistance;
    }

    public String getNextRoadName() {
        return nextRoadName;
    }

    public void setNextRoadName(String nextRoadName) {
        this.nextRoadName = nextRoadName;
    }

    /** See enums.IconType. */
    public int getIconType() {
        return iconType;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    /** The stand-in has no turn images: always null, so callers draw from the icon type. */
    public Bitmap getIconBitmap() {
        return null;
    }
}
