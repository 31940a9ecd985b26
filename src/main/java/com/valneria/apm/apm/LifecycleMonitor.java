/*
 * Forwards each app-level lifecycle event to native code as a state number: 1 for foreground, 2
 * for background, 3 for destroyed.
 */
package com.valneria.apm.apm;

import android.content.Context;

import com.valneria.apm.cloudcontrol.APMCCStrategy;
import com.valneria.apm.jni.TApmNativeHelper;

/**
 * Hands the app's state to native code.
 */
public class LifecycleMonitor implements LifecycleListener {
    /**
     * These numbers are what native code receives, so changing one changes its meaning there.
     */
    static final int STATE_FOREGROUND = 1;
    static final int STATE_BACKGROUND = 2;
    static final int STATE_DESTROYED = 3;

    public LifecycleMonitor(Context context, APMCCStrategy strategy) {
    }

    @Override
    public void onEnterBackground() {
        TApmNativeHelper.postAppState(STATE_BACKGROUND);
    }

    @Override
    public void onEnterForeground() {
        TApmNativeHelper.postAppState(STATE_FOREGROUND);
    }

    @Override
    public void onDestroy() {
        TApmNativeHelper.postAppState(STATE_DESTROYED);
    }
}
