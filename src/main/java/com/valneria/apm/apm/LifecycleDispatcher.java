package com.valneria.apm.apm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the activities' lifecycle into the app's: the first started activity brings the app to the
 * foreground, the last stopped one sends it to the background, and the last destroyed one ends it.
 * Listeners are told in list order. It also keeps the resumed activity.
 */
public class LifecycleDispatcher implements Application.ActivityLifecycleCallbacks {
    /**
     * Written by lifecycle callbacks on the main thread, and volatile so other threads see the
     * latest value.
     */
    private static volatile Activity resumedActivity;
    private final List<LifecycleListener> listeners;
    private int created = 0;
    private int started = 0;

    private LifecycleDispatcher(List<LifecycleListener> listeners) {
        // Copied, so later changes to the caller's list do not reach this dispatcher.
        this.listeners = new ArrayList<>(listeners);
    }

    public static void register(Context context, List<LifecycleListener> listeners) {
        // Each call adds a separate dispatcher with its own counts.
        Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new LifecycleDispatcher(listeners));
    }

    public static Activity getResumedActivity() {
        return resumedActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        created++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the move from 0 to 1 started activities notifies.
        if (started++ == 0) {
            for (LifecycleListener listener : listeners) {
                listener.onEnterForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Compares identity, so a pause of any other activity leaves the kept one.
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count at zero or above when registration came after an activity had
        // already started.
        if (started > 0 && --started == 0) {
            for (LifecycleListener listener : listeners) {
                listener.onEnterBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Same guard for activities created before registration.
        if (created > 0 && --created == 0) {
            for (LifecycleListener listener : listeners) {
                listener.onDestroy();
            }
        }
    }
}
