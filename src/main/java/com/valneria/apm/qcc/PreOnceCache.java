package com.valneria.apm.qcc;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The pending QCC file that is to be used once. The level judged with each such file is recorded
 * in preferences; a level of 0 marks the file bad, and a bad file is not used.
 */
public class PreOnceCache {
    public static boolean disabled = false;
    private final Context context;
    private final String appId;
    private final String cacheName;
    private final String fileName;
    private String fileStamp = null;
    private boolean ready = false;

    public PreOnceCache(Context context, String appId, String cacheName, String fileName) {
        this.context = context;
        this.appId = appId;
        this.cacheName = cacheName;
        this.fileName = fileName;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
    }

    public void load() {
        File file = context.getFileStreamPath(fileName);
        if (!file.exists()) {
            ready = false;
            return;
        }
        // The stamp changes when the file's size or mtime does. For example, appId "42" and 2048
        // bytes give "42_2048_" plus the mtime.
        fileStamp = appId + "_" + file.length() + "_" + file.lastModified();
        // No record (-1) counts as ready; only a recorded 0 blocks the file.
        ready = preferences().getInt(fileStamp, -1) != 0;
    }

    public boolean isReady() {
        return ready;
    }

    public void updateLevel(int level) {
        // Before a load that found the file there is no stamp, and nothing is written.
        if (fileStamp != null) {
            preferences().edit().putInt(fileStamp, level).apply();
        }
    }
}
