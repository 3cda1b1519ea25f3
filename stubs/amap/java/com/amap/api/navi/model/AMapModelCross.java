/* Stand-in for the AMap navigation SDK: a 3D junction model. The stand-in has no model data and
   never reports one; the type exists for AMapNaviListener.showModeCross. */
package com.amap.api.navi.model;

public class AMapModelCross {

    private final byte[] picBuf1;

    public AMapModelCross(byte[] picBuf1) {
        this.picBuf1 = picBuf1;
    }

    public byte[] getPicBuf1() {
        return picBuf1;
    }
}
