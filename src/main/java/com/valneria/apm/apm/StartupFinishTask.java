package com.valneria.apm.apm;

import android.os.SystemClock;

import com.valneria.apm.device.ApmLog;
import com.valneria.apm.jni.TApmNativeHelper;

/**
 * Waits until init has succeeded, then hands the time since markStartupTime to native code.
 */
class StartupFinishTask implements Runnable {
    @Override
    public void run() {
        try {
            // Takes a permit and never releases it, blocking this thread until init releases one.
            ApmSdkImpl.initSemaphore.acquire();
        } catch (InterruptedException e) {
            ApmLog.warn("startup finish interrupted");
            return;
        }
        // Milliseconds on the elapsed-realtime clock, which keeps counting through deep sleep.
        long startupTime = SystemClock.elapsedRealtime() - ApmSdkImpl.startupTimeMs;
        ApmLog.info("startup time: " + startupTime);
        TApmNativeHelper.postStartupTime(startupTime);
    }
}
