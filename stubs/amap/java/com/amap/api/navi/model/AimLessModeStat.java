/* Stand-in for the AMap navigation SDK: cruise-mode statistics (the stand-in has no cruise mode and never reports them).
   Only a parameter type of AMapNaviListener. */
package com.amap.api.navi.model;

public class AimLessModeStat {
}
