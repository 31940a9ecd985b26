package com.calrevia.sdkbase.util;

import android.os.Handler;
import android.os.Looper;

public class JoyToastUtils {
    /**
     * Runs what is posted to it on the main thread.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());
}
