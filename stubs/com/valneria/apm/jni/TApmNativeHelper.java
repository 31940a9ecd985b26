// Stand-in for the APM SDK's native library, which is not available here: each call writes its name
// and arguments to the log under the tag "TApmNativeHelper", so a run can read what native code
// would get. getNativeFrames answers 0: there is no renderer here.
package com.valneria.apm.jni;

import android.util.Log;

import java.util.Arrays;

public class TApmNativeHelper {

    /**
     * Arrays.deepToString gives "[a, b]", and the substring drops the brackets. So levelControl(1,
     * 2, 3, "x", "s") logs as "levelControl(1, 2, 3, x, s)", and a call without arguments, such as
     * endScene, logs as "endScene()".
     */
    private static void log(String name, Object... args) {
        String joined = Arrays.deepToString(args);
        Log.i("TApmNativeHelper", name + "(" + joined.substring(1, joined.length() - 1) + ")");
    }

    public static void beignExclude() {
        log("beignExclude");
    }

    public static void endExclude() {
        log("endExclude");
    }

    public static void enableDebugMode() {
        log("enableDebugMode");
    }

    public static void enableVerboseMode() {
        log("enableVerboseMode");
    }

    public static void endScene() {
        log("endScene");
    }

    public static void startNativeMonitoring() {
        log("startNativeMonitoring");
    }

    public static void readLowMemInfoMmap() {
        log("readLowMemInfoMmap");
    }

    public static int getNativeFrames() {
        return 0;
    }

    public static void initNativeDeviceInfo(String tdmVersion, String tdmChannel, String manufacturer, String model,
            String cpuAbi, String gpuVendor, String gpuRender, String gpuVersion, int cpuCoreCount, int memTotal,
            int cpuMinFreq, int cpuMaxFreq, int sdkVersion, String osVersion, String channel, String socName,
            int storageTotal, int storageAvailable, int reserved1, int reserved2, String countryCode,
            String timeZoneName, String extraInfo, String tdmRegion, String appKey, String externalPath,
            int screenWidth, int screenHeight, int rootScore, float xdpi, float ydpi) {
        log("initNativeDeviceInfo", tdmVersion, tdmChannel, manufacturer, model, cpuAbi, gpuVendor, gpuRender,
                gpuVersion, cpuCoreCount, memTotal, cpuMinFreq, cpuMaxFreq, sdkVersion, osVersion, channel, socName,
                storageTotal, storageAvailable, reserved1, reserved2, countryCode, timeZoneName, extraInfo, tdmRegion,
                appKey, externalPath, screenWidth, screenHeight, rootScore, xdpi, ydpi);
    }

    public static void levelControl(int levelId, int type, int value, String name, String session) {
        log("levelControl", levelId, type, value, name, session);
    }

    public static void nativeSetEngineInfo(String gpuVendor, String gpuRender, String gpuVersion, String engineName,
            String engineVersion, String engineBuild, int engineDebug, String engineExtra, int engineRelease) {
        log("nativeSetEngineInfo", gpuVendor, gpuRender, gpuVersion, engineName, engineVersion, engineBuild,
                engineDebug, engineExtra, engineRelease);
    }

    public static void nativeSetGfxInfo(String vendor, String render, String version) {
        log("nativeSetGfxInfo", vendor, render, version);
    }

    public static void packetAndSendByTDM(String eventName, int type, int addons, int existed, String traceId,
            String appInfo, long timestamp, int reserved, int nonce, String deviceId, String appVersion,
            String revisedVersion, String extension) {
        log("packetAndSendByTDM", eventName, type, addons, existed, traceId, appInfo, timestamp, reserved, nonce,
                deviceId, appVersion, revisedVersion, extension);
    }

    public static void postCoordinates(float gameEntityId, float x, float y, float z, float gameUid, float isValid) {
        log("postCoordinates", gameEntityId, x, y, z, gameUid, isValid);
    }

    public static void postEvent(int defineId, String msg) {
        log("postEvent", defineId, msg);
    }

    public static void postFreshRate(int refreshRate) {
        log("postFreshRate", refreshRate);
    }

    public static void postNetTraffic(int type, long txBytes, long txPackets, long rxBytes, long rxPackets) {
        log("postNetTraffic", type, txBytes, txPackets, rxBytes, rxPackets);
    }

    public static void postOomMemFactor(int oomMemFactor) {
        log("postOomMemFactor", oomMemFactor);
    }

    public static void postPssValue(int pss, int java, int nativeHeap, int code) {
        log("postPssValue", pss, java, nativeHeap, code);
    }

    public static void postBatteryInfo(int level, int temperature, int status) {
        log("postBatteryInfo", level, temperature, status);
    }

    public static void postStartupTime(long startupTimeMs) {
        log("postStartupTime", startupTimeMs);
    }

    public static void postAppState(int state) {
        log("postAppState", state);
    }

    public static void postThermalStatus(int status) {
        log("postThermalStatus", status);
    }

    public static void setDeviceClass(int deviceClass) {
        log("setDeviceClass", deviceClass);
    }

    public static void setGameActivity(String activity) {
        log("setGameActivity", activity);
    }

    public static void setNativeNetworkType(int networkType) {
        log("setNativeNetworkType", networkType);
    }

    public static void setOpenId(String openId) {
        log("setOpenId", openId);
    }

    public static void setQuality(int quality) {
        log("setQuality", quality);
    }

    public static void setRevisedVersion(String version) {
        log("setRevisedVersion", version);
    }

    public static void setTargetFramerate(int framerate) {
        log("setTargetFramerate", framerate);
    }

    public static void syncServerTime(long serverTime, long localTime) {
        log("syncServerTime", serverTime, localTime);
    }
}
