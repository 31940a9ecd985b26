package com.valneria.apm.portal;

import android.content.Context;

/**
 * The game's side of the APM SDK: its app id, app key and context.
 */
public class ApmPortal {
    /**
     * Fixed at construction. ApmApiTemplate takes its context from here.
     */
    private final Context context;
    private final String appId;
    private final String appKey;

    /**
     * No argument is checked, so a null id reaches the reports as is.
     */
    public ApmPortal(Context context, String appId, String appKey) {
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}
