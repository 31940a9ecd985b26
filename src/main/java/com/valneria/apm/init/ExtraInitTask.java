package com.valneria.apm.init;

import android.content.Context;
import android.os.AsyncTask;

import com.valneria.apm.device.ApmLog;
import com.valneria.apm.device.DeviceInfoHelper;

/**
 * The part of init that may block, off the game's thread: puts the bundled QCC_<appId> asset in
 * place as the QCC fallback file when that is missing.
 */
public class ExtraInitTask extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private final String appId;

    public ExtraInitTask(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // An existing fallback file is never replaced, so a newer bundled asset does not overwrite
        // it.
        if (!DeviceInfoHelper.fileExists(context, "apm_qcc_finally")) {
            // The asset name follows the app id: appId "42" reads asset "QCC_42".
            boolean extracted = DeviceInfoHelper.extractFile(context, "QCC_" + appId, "apm_qcc_finally");
            ApmLog.info("qcc fallback extracted: " + extracted);
        }
        // The outcome reaches only the log; the task returns no result.
        return null;
    }
}
