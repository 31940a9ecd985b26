package com.valneria.apm.device;

import android.util.Log;

/**
 * The APM SDK's log: debug and verbose lines only once enabled; trace and report lines while debug
 * is on.
 */
public class ApmLog {
    private static final String TAG = "APM";
    /**
     * Volatile so that an enable call on one thread is seen by logging threads without a lock.
     */
    private static volatile boolean debugEnabled = false;
    private static volatile boolean verboseEnabled = false;

    /**
     * Nothing in this class turns debug or verbose back off once they are enabled.
     */
    public static void enableDebug() {
        debugEnabled = true;
    }

    public static void enableVerbose() {
        verboseEnabled = true;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Trace has no switch of its own; it follows the debug flag.
     */
    public static boolean isTraceEnabled() {
        return debugEnabled;
    }

    /**
     * Verbose depends only on enableVerbose, not on debug. Info, warn and error always log.
     */
    public static void verbose(String msg) {
        if (verboseEnabled) {
            Log.v(TAG, msg);
        }
    }

    public static void debug(String msg) {
        if (debugEnabled) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void i(String msg) {
        info(msg);
    }

    public static void e(String msg) {
        error(msg);
    }

    /**
     * A step of the SDK's own flow: code 0 for a step taken, -1 for one refused.
     */
    public static void trace(int code, String msg) {
        if (debugEnabled) {
            Log.i(TAG, "trace " + code + ": " + msg);
        }
    }

    public static void trace(String msg) {
        trace(0, msg);
    }

    public static void report(int code, String msg) {
        if (debugEnabled) {
            Log.w(TAG, "report " + code + ": " + msg);
        }
    }
}
