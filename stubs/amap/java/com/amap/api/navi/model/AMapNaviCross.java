/* Stand-in for the AMap navigation SDK: the enlarged junction picture shown before a junction.
   Here a plain picture: one colour for the action (see enums.IconType), no drawing of roads. */
package com.amap.api.navi.model;

import android.graphics.Bitmap;

public class AMapNaviCross {

    private final Bitmap bitmap;

    public AMapNaviCross(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
