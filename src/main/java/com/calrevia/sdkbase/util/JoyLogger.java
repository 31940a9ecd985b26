package com.calrevia.sdkbase.util;

import android.util.Log;

/**
 * The SDK's log, tagged with the simple name of the class that writes.
 */
public class JoyLogger {

    public static void i(Class<?> cls, String message) {
        // Anonymous classes have no simple name, so their lines carry no tag.
        Log.i(cls.getSimpleName(), message);
    }

    public static void e(Class<?> cls, String message) {
        Log.e(cls.getSimpleName(), message);
    }

    public static void e(Class<?> cls, String message, Throwable throwable) {
        Log.e(cls.getSimpleName(), message, throwable);
    }
}
