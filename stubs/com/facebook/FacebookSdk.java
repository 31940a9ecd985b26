// Stand-in for the Facebook SDK, a sign-in and sharing service that is not rebuilt here: the members
// that the game's plug-in calls. The game sets it up once with sdkInitialize.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static volatile boolean initialized = false;

    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "sdkInitialize " + context.getPackageName());
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
