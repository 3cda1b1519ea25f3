/* Stand-in for the AMap navigation SDK: shows a 3D junction model over the map. Nothing is drawn
   here; it keeps the model shown until hidden. */
package com.amap.api.navi.view;

import android.content.Context;

import com.amap.api.maps.AMap;

public class AMapModeCrossOverlay {

    private byte[] shownModel;

    public AMapModeCrossOverlay(Context context, AMap map) {
    }

    public void showCrossOverlay(byte[] model) {
        if (model == null) {
            throw new IllegalArgumentException("no cross model");
        }
        shownModel = model;
    }

    public void hideCrossOverlay() {
        shownModel = null;
    }
}
