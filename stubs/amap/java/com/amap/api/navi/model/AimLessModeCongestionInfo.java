/* Stand-in for the AMap navigation SDK: cruise-mode congestion (the stand-in has no cruise mode and never reports it).
   Only a parameter type of AMapNaviListener. */
package com.amap.api.navi.model;

public class AimLessModeCongestionInfo {
}
