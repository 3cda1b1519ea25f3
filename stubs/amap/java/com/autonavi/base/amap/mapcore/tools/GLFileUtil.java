/* Stand-in for the AMap map SDK's file helper: the app's private files folder, where the SDK and
 * the app keep their files. */
package com.autonavi.base.amap.mapcore.tools;

import android.content.Context;

public class GLFileUtil {

    /**
     * 应用私有文件目录（与 Context.getFilesDir() 相同）
     */
    public static String getFilesDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}
