package com.valneria.apm.apm;

/**
 * Told when the app as a whole enters the foreground or the background, and when its last
 * activity is destroyed.
 */
public interface LifecycleListener {
    void onEnterBackground();

    void onEnterForeground();

    /**
     * Follows the created count reaching zero. A new activity afterwards starts the cycle again.
     */
    void onDestroy();
}
