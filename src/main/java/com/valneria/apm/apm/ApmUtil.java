/*
 * Builds an identifier of the app from its package name and version.
 */
package com.valneria.apm.apm;

import android.content.Context;

import com.valneria.apm.device.DeviceInfo;
import com.valneria.apm.device.Pair;

public class ApmUtil {

    /**
     * The app as "package#versionName#versionCode".
     */
    public static String getAppInfo(Context context) {
        Pair<String, Integer> version = DeviceInfo.appVersion(context);
        // For example, com.example.game at version 1.2, code 12, gives "com.example.game#1.2#12".
        return context.getPackageName() + "#" + version.first() + "#" + version.second();
    }
}
