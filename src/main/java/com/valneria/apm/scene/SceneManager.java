package com.valneria.apm.scene;

import android.content.Context;
import android.content.SharedPreferences;

import com.valneria.apm.apm.LifecycleListener;

/**
 * Keeps the current scene in the apm_cfg preferences, so that it outlives the process; the app's
 * end clears it.
 */
public class SceneManager implements LifecycleListener {
    private SharedPreferences preferences;

    public void attach(Context context) {
        // attach must run before setCurrentScene; until then preferences is null.
        preferences = context.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE);
    }

    public void setCurrentScene(String sceneName) {
        if (sceneName == null) {
            // Null removes the key instead of storing an empty value.
            preferences.edit().remove("apm_current_scene").apply();
        } else {
            preferences.edit().putString("apm_current_scene", sceneName).apply();
        }
    }

    @Override
    public void onEnterBackground() {
    }

    @Override
    public void onEnterForeground() {
    }

    @Override
    public void onDestroy() {
        // Only onDestroy clears the scene; going to the background keeps it.
        setCurrentScene(null);
    }
}
