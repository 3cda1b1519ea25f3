/* Stand-in for the AMap map SDK: MapsInitializer records the privacy consent the app gives and
   keeps the application context that the stand-in map needs to load resources (icons). */
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {

    private static Context appContext;
    private static boolean privacyShown;
    private static boolean privacyAgreed;

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** The application context, or null before any map, navigator or privacy call. */
    public static Context getContext() {
        return appContext;
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        initialize(context);
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        initialize(context);
        privacyAgreed = isAgree;
    }

    public static boolean isPrivacyAgreed() {
        return privacyShown && privacyAgreed;
    }
}
