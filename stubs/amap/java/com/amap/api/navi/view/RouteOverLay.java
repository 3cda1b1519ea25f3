/* Stand-in for the AMap navigation SDK: a calculated route put on a map. Only its type is used
   here (the element type of a list the base navigation screen declares and never fills). */
package com.amap.api.navi.view;

public class RouteOverLay {
}
