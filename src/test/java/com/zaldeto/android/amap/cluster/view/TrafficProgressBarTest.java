package com.zaldeto.android.amap.cluster.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.amap.api.navi.model.AMapTrafficStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrafficProgressBarTest {

    /** The rectangles the bar draws, as "left,top,right,bottom RRGGBB". */
    private static List<String> drawn(TrafficProgressBar bar) {
        List<String> rects = new ArrayList<>();
        bar.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                rects.add(String.format("%.0f,%.0f,%.0f,%.0f %06X", left, top, right, bottom, paint.getColor() & 0xFFFFFF));
            }
        });
        return rects;
    }

    @Test
    public void segmentsAreProportionalToTheirLengthAndTheTravelledPartIsGrey() {
        TrafficProgressBar bar = new TrafficProgressBar(RuntimeEnvironment.getApplication());
        // Upright: the route starts at the bottom. 1000 m: 300 smooth, 200 jammed, 500 slow; 600 m left.
        bar.layout(0, 0, 10, 100);
        bar.update(1000, 600, Arrays.asList(new AMapTrafficStatus(1, 300),
                new AMapTrafficStatus(3, 200), new AMapTrafficStatus(2, 500)));
        assertEquals(Arrays.asList("0,70,10,100 1BAC2E", "0,50,10,70 F31D20", "0,0,10,50 FFBA00",
                "0,60,10,100 A0A0A0"), drawn(bar));

        // Lying: the route starts at the left; traffic known for 250 of 1000 m, the rest unknown.
        bar.layout(0, 0, 100, 10);
        bar.update(1000, 1000, Arrays.asList(new AMapTrafficStatus(1, 250)));
        assertEquals(Arrays.asList("0,0,25,10 1BAC2E", "25,0,100,10 1A9AFF"), drawn(bar));
    }
}
