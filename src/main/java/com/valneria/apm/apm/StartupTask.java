/*
 * Sends one "apm_startup" packet through the native helper, built from app info, the current time,
 * a random nonce and the device's tdmId, with fixed placeholder values for the trace id, counters
 * and extension. Any exception is caught and logged.
 */
package com.valneria.apm.apm;

import com.valneria.apm.device.ApmLog;
import com.valneria.apm.jni.TApmNativeHelper;

import java.util.Random;

class StartupTask implements Runnable {
    final ApmSdkImpl apmSdk;

    StartupTask(ApmSdkImpl apmSdk) {
        this.apmSdk = apmSdk;
    }

    @Override
    public void run() {
        try {
            Random rand = new Random();
            String traceId = "NA";
            int startupExisted = 0;
            int addons = 0;
            int type = 0;
            String extension = "NA";
            String appInfo = ApmUtil.getAppInfo(this.apmSdk.context);
            int nonce = rand.nextInt();
            // appVersionName fills two consecutive arguments.
            TApmNativeHelper.packetAndSendByTDM("apm_startup", type, addons, startupExisted, traceId, appInfo, System.currentTimeMillis(), 0, nonce, this.apmSdk.deviceMetaInfo.tdmId, this.apmSdk.deviceMetaInfo.appVersionName, this.apmSdk.deviceMetaInfo.appVersionName, extension);
        } catch (Exception e) {
            ApmLog.error("SendbootMsg error: " + e.getMessage());
        }
    }
}
