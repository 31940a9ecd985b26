package com.valneria.apm.qcc;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The level last judged for each QCC group, kept in preferences; 0 when there is none.
 */
public class LevelCache {
    private final SharedPreferences preferences;

    public LevelCache(Context context) {
        preferences = context.getSharedPreferences("apm_qcc_level", Context.MODE_PRIVATE);
    }

    /**
     * A stored 0 cannot be told apart from a missing entry.
     */
    public int getLevel(String md5) {
        return preferences.getInt(md5, 0);
    }

    public void saveLevel(String md5, int level) {
        // apply() writes asynchronously, so a process killed right after may lose the level.
        preferences.edit().putInt(md5, level).apply();
    }
}
