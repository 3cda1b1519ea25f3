/* Stand-in for the push SDK's privacy switch: until it is set to true the push stand-in does not
 * start (JPushInterface.init answers a command error instead). */
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    private static volatile boolean auth = false;

    public static void setAuth(Context context, boolean isAuth) {
        auth = isAuth;
    }

    public static boolean getAuth(Context context) {
        return auth;
    }
}
