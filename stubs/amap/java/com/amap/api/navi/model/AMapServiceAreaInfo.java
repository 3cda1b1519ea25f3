/* Stand-in for the AMap navigation SDK: a motorway service area (the stand-in has no road data and never reports one).
   Only a parameter type of AMapNaviListener. */
package com.amap.api.navi.model;

public class AMapServiceAreaInfo {
}
