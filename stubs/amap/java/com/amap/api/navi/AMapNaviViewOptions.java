/* Stand-in for the AMap navigation SDK: options of AMapNaviView. Kept only; the stand-in view
   has no built-in layout and draws no route. */
package com.amap.api.navi;

public class AMapNaviViewOptions {

    private boolean layoutVisible = true;
    private boolean afterRouteAutoGray;
    private boolean autoChangeZoom = true;

    public void setLayoutVisible(boolean layoutVisible) {
        this.layoutVisible = layoutVisible;
    }

    public void setAfterRouteAutoGray(boolean afterRouteAutoGray) {
        this.afterRouteAutoGray = afterRouteAutoGray;
    }

    public boolean isAutoChangeZoom() {
        return autoChangeZoom;
    }
}
