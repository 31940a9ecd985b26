package com.calrevia.sdkbase;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.calrevia.sdkbase.util.JoyLogger;

/**
 * The SDK's settings: the game sets it up once with its context, and the plug-ins read the app's
 * {@code <meta-data>} through it.
 */
public class CalreviaConf {
    /**
     * The base address of the SDK's backend.
     */
    private static final String SERVER_URL = "Calrevia.ServerUrl";
    private static final CalreviaConf instance = new CalreviaConf();
    private Context context;

    public static CalreviaConf getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, so this singleton does not hold the activity passed in.
        // Every other method needs init to have run first.
        this.context = context.getApplicationContext();
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    /**
     * The value of the app's meta-data under key, or empty text when it is absent.
     */
    public String getMetaInfo(String key) {
        try {
            // Reads the manifest on each call; nothing is cached.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // Non-text values come back through toString, e.g. an integer 5 as "5".
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            JoyLogger.e(CalreviaConf.class, "getMetaInfo " + key, e);
            return "";
        }
    }

    public UrlDefine getUrlDefine() {
        return new UrlDefine(getMetaInfo(SERVER_URL));
    }

    /**
     * Addresses on the SDK's backend.
     */
    public static class UrlDefine {
        private final String serverUrl;

        UrlDefine(String serverUrl) {
            this.serverUrl = serverUrl;
        }

        public String guildInfoUrl() {
            // The path is appended as is, so a base ending in "/" gives two slashes before
            // discord.
            return serverUrl + "/discord/guild_info";
        }
    }
}
