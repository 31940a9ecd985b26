package com.valneria.apm.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valneria.apm.apm.LifecycleDispatcher;

public class ActivityHelper {

    /**
     * The class name of the activity in the foreground, else of the app's launcher activity, else
     * "NA".
     */
    public static String getMainActivity() {
        // A resumed activity takes priority over the manifest, so the result depends on what is on
        // screen when this is called.
        Activity resumed = LifecycleDispatcher.getResumedActivity();
        if (resumed != null) {
            return resumed.getClass().getName();
        }
        Context context = DeviceInfoHelper.getContext();
        if (context == null) {
            return "NA";
        }
        // Null when the package declares no launcher activity; that case also gives "NA".
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return launch == null || launch.getComponent() == null ? "NA" : launch.getComponent().getClassName();
    }
}
