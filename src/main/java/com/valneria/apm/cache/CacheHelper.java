package com.valneria.apm.cache;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.valneria.apm.jni.TApmNativeHelper;

public class CacheHelper {

    /**
     * Hands the battery's charge (percent), temperature (tenths of a degree) and status from the
     * sticky battery broadcast to native code.
     */
    public static void collectBatteryInfo(Context context) {
        // A null receiver registers nothing and only returns the last sticky battery intent.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Scales to percent: level 45 of scale 50 gives 90. Without a positive scale the raw level
        // is passed, and a missing level stays -1.
        TApmNativeHelper.postBatteryInfo(scale > 0 ? level * 100 / scale : level,
                battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0),
                battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN));
    }
}
