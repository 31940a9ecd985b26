package com.valneria.apm.device;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the app's private files dir.
 */
public class DeviceInfoHelper {
    private static Context appContext;

    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so no activity is held past its
        // life.
        appContext = context.getApplicationContext();
    }

    /**
     * Null until init has run.
     */
    static Context getContext() {
        return appContext;
    }

    public static boolean fileExists(Context context, String fileName) {
        return context.getFileStreamPath(fileName).exists();
    }

    /**
     * Copies one file of the files dir to another; the source stays.
     */
    public static boolean moveFile(Context context, String from, String to) {
        try {
            // A missing source throws FileNotFoundException, which is an IOException, so that case
            // also returns false.
            return copy(context.openFileInput(from), context, to);
        } catch (IOException e) {
            ApmLog.warn("move " + from + " failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Puts the app's bundled asset into the files dir.
     */
    public static boolean extractFile(Context context, String asset, String fileName) {
        try {
            return copy(context.getAssets().open(asset), context, fileName);
        } catch (IOException e) {
            ApmLog.warn("extract " + asset + " failed: " + e.getMessage());
            return false;
        }
    }

    private static boolean copy(InputStream source, Context context, String fileName) throws IOException {
        // Both streams close even when a read or write throws. MODE_PRIVATE replaces any existing
        // file of that name.
        try (InputStream input = source; OutputStream output = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            // Only a normal end returns true; any failure throws to the caller's catch.
            return true;
        }
    }
}
