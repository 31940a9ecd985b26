/*
 * Forwards thermal status changes to native code. A PowerManager listener is added on entering the
 * foreground and removed on background or destroy. The listening flag pairs the two, so the
 * listener is not added twice or removed when absent.
 */
package com.valneria.apm.apm;

import android.content.Context;
import android.os.PowerManager;

import com.valneria.apm.cloudcontrol.APMCCStrategy;
import com.valneria.apm.device.ApmLog;
import com.valneria.apm.jni.TApmNativeHelper;

/**
 * From API 29: hands the device's thermal status to native code while the app is in the
 * foreground.
 */
public class AndroidQMonitor implements LifecycleListener {
    private final Context context;
    private final PowerManager powerManager;
    private boolean listening = false;
    private final PowerManager.OnThermalStatusChangedListener thermalListener = new PowerManager.OnThermalStatusChangedListener() {
        @Override
        public void onThermalStatusChanged(int status) {
            ApmLog.debug("thermal status " + status);
            TApmNativeHelper.postThermalStatus(status);
        }
    };

    public AndroidQMonitor(Context context, APMCCStrategy strategy) {
        this.context = context;
        // getSystemService may return null; onEnterForeground then does nothing.
        this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    @Override
    public void onEnterForeground() {
        if (powerManager != null && !listening) {
            try {
                // Callbacks arrive on the main thread's executor. listening is set only after the
                // add succeeds, so after a failure onEnterBackground skips the removal.
                powerManager.addThermalStatusListener(context.getMainExecutor(), thermalListener);
                listening = true;
            } catch (RuntimeException e) {
                ApmLog.warn("thermal status listener: " + e.getMessage());
            }
        }
    }

    @Override
    public void onEnterBackground() {
        if (listening) {
            powerManager.removeThermalStatusListener(thermalListener);
            listening = false;
        }
    }

    @Override
    public void onDestroy() {
        // Reuses the background path, which does nothing when the listener is already removed.
        onEnterBackground();
    }
}
