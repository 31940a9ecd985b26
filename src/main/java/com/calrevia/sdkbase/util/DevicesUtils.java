/*
 * Tells whether a package is installed by asking the PackageManager for its ApplicationInfo.
 */
package com.calrevia.sdkbase.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class DevicesUtils {

    /**
     * Whether the app with the given package is installed.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
