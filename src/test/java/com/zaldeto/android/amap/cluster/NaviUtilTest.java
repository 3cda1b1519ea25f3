/*
 * Tests NaviUtil's distance text and bearing. Distances below 1000 m show as whole metres and from
 * 1000 m up as kilometres with one decimal; bearings are compass degrees clockwise from north.
 */
package com.zaldeto.android.amap.cluster;

import static org.junit.Assert.assertEquals;

import com.amap.api.navi.model.NaviLatLng;

import org.junit.Test;

public class NaviUtilTest {

    @Test
    public void formatKMShowsMetresUnderOneKilometreElseKilometresWithOneDecimal() {
        assertEquals("0米", NaviUtil.formatKM(0));
        assertEquals("999米", NaviUtil.formatKM(999));
        assertEquals("1.0公里", NaviUtil.formatKM(1000));
        // 1250 m is 1.25 km and shows as 1.3, so halves round up; 1960 m is 1.96 km and rounds to
        // 2.0.
        assertEquals("1.3公里", NaviUtil.formatKM(1250));
        assertEquals("2.0公里", NaviUtil.formatKM(1960));
        assertEquals("12.3公里", NaviUtil.formatKM(12345));
    }

    @Test
    public void getRotateIsTheCompassBearingFromTheFirstPointToTheSecond() {
        NaviLatLng from = new NaviLatLng(30, 114);
        assertEquals(0, NaviUtil.getRotate(from, new NaviLatLng(30.01, 114)), 0.01);
        assertEquals(90, NaviUtil.getRotate(from, new NaviLatLng(30, 114.01)), 0.01);
        assertEquals(180, NaviUtil.getRotate(from, new NaviLatLng(29.99, 114)), 0.01);
        assertEquals(270, NaviUtil.getRotate(from, new NaviLatLng(30, 113.99)), 0.01);
        // Equal points give exactly 0, checked with no tolerance.
        assertEquals(0, NaviUtil.getRotate(from, new NaviLatLng(30, 114)), 0);
    }
}
