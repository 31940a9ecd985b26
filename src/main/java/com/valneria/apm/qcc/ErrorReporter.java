package com.valneria.apm.qcc;

import com.valneria.apm.device.ApmLog;
import com.valneria.apm.device.ReportHelper;
import com.valneria.apm.jni.TApmNativeHelper;

import java.util.Random;

/**
 * Reports a QCC error, with the current session, through the native TDM channel.
 */
public class ErrorReporter {
    public static void report(int code, String detail) {
        ApmLog.warn("qcc error " + code + ": " + detail);
        // Session and app id are read at send time, so a report after a new scene carries the new
        // session.
        TApmNativeHelper.packetAndSendByTDM("apm_qcc_error", code, 0, 0, ReportHelper.getSession(), ReportHelper.getAppId(),
                System.currentTimeMillis(), 0, new Random().nextInt(), "NA", "NA", "NA", detail);
    }
}
