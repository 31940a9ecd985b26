package com.valneria.apm.device;

/**
 * The session that the Java side's reports carry, renewed with each scene.
 */
public class ReportHelper {
    /**
     * Both read "NA" until the first update.
     */
    private static String appId = "NA";
    private static String session = "NA";

    /**
     * Only the app id and session are stored; readers share this lock.
     */
    public static synchronized void updateSession(String pAppId, String pAppKey, String pSession) {
        appId = pAppId;
        session = pSession;
    }

    public static synchronized String getAppId() {
        return appId;
    }

    public static synchronized String getSession() {
        return session;
    }
}
