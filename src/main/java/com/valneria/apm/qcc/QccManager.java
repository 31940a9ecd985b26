/*
 * Decides a quality level for an md5 key by opening a config file from app storage, parsing it
 * with QccFileParser and keeping the per-key results. judgeLevel first checks the platform
 * version, appId and context, then reads any level already saved in LevelCache. After the first
 * full run it answers from the in-memory map alone. On that first run it may load a pre-download
 * cache gated by a random gray check, then opens a config from the first source that works,
 * falling back to the finally file and then to a file extracted under "QCC_" plus appId. Each
 * failure is reported with its own code, and a positive saved level wins over any negative result.
 */
package com.valneria.apm.qcc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.valneria.apm.device.ApmLog;
import com.valneria.apm.device.Base64Util;
import com.valneria.apm.device.DeviceInfo;
import com.valneria.apm.device.DeviceInfoHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class QccManager extends BaseManager {
    /**
     * Checked in judgeLevel; when null, judgeLevel returns -1005 before touching any file.
     */
    private String appId = null;
    private PreOnceCache preOnceCache = null;
    /**
     * Maps md5 to the level filled from the parsed file; null until the first full judgeLevel run,
     * and once it is non-null every later call takes the early-return branch.
     */
    private Map<String, Integer> cachedLevels = null;
    /**
     * Built once and never replaced, so reset is needed before it parses a second stream.
     */
    private QccFileParser fileParser = null;
    /**
     * Persistent level store, read first on every call and written only when the parsed file
     * yields a positive level for the key.
     */
    private LevelCache levelCache = null;

    /**
     * Passes context and info to BaseManager, whose context and deviceInfo fields are read later;
     * levelCache is built here so it exists before any judgeLevel call.
     */
    public QccManager(Context context, String appId, DeviceInfo info) {
        super(context, info);
        this.appId = appId;
        levelCache = new LevelCache(context);
    }

    /**
     * Gray check: true when a random value in 1..100 is at or below 100 minus "qcc_gray". For
     * example, qcc_gray 0 gives base 100, so the result is always true. Returns false when there
     * is no context or no prefs.
     */
    private synchronized boolean isInGrayRange() {
        // Without a context there are no prefs to read, so the pre-download cache is not loaded.
        if (context == null)
            return false;

        boolean result;
        int grayValue = 0;
        final SharedPreferences sp = context.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE);
        if (sp != null) {
            grayValue = sp.getInt("qcc_gray", 0);
        } else {
            ApmLog.warn("apm cfg shared prefs is null");
            return false;
        }
        // random value in the range 1..100
        int random = new Random().nextInt(100) + 1;
        // A larger "qcc_gray" lowers the threshold. For example, 30 gives base 70, and only draws
        // up to 70 pass; 100 gives base 0, and none pass.
        int base = 100 - grayValue;
        if (random <= base) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns a positive level, or a negative code: -1004 old platform, -1005 no appId, -1006 no
     * context, -1003 key missing on a later call, -1007 no readable config, -1009 key absent from
     * the parsed file, or the parser's default level when both parses fail. Apart from the first
     * three, each of these is replaced by a positive level found in LevelCache.
     */
    public synchronized int judgeLevel(final String md5, final String deviceBrand, final String deviceModel) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ApmLog.warn("SDK_INT less than 11, return 0");
            ErrorReporter.report(1002, "Qcc");
            return -1004;
        }

        ApmLog.debug(Base64Util.decode("aHR0cHM6Ly9jZG4ud2V0ZXN0LnFxLmNvbS9jdWJlL2NvbS9hcG1jYy8="));
        ApmLog.debug(Base64Util.decode("aHR0cHM6Ly9jZG4ud2V0ZXN0LnFxLmNvbS9jdWJlL2NvbS9hcG1jYy9QUkVfUFVCXw=="));
        ApmLog.debug(Base64Util.decode("aHR0cHM6Ly9jZG4ud2V0ZXN0Lm5ldC9jdWJlL2NvbS9hcG1jYy8="));
        ApmLog.debug(Base64Util.decode("aHR0cHM6Ly9jZG4ud2V0ZXN0Lm5ldC9jdWJlL2NvbS9hcG1jYy9QUkVfUFVCXw=="));

        if (appId == null) {
            ApmLog.warn("AppId not set ");
            ErrorReporter.report(1003, "Qcc");

            if (ApmLog.isDebugEnabled()) {
                ApmLog.report(-1, "AppId not set ");
            }
            return -1005;
        }
        if (context == null) {
            ApmLog.warn("Context not set ");
            ErrorReporter.report(1004, "Qcc");

            if (ApmLog.isDebugEnabled()) {
                ApmLog.report(-1, "Context not set ");
            }
            return -1006;
        }

        // level starts as the saved value for md5 and is the fallback for every later failure; 0
        // or less counts as no saved level.
        int level = 0;
        level = levelCache.getLevel(md5);
        // On later calls no file is read: a map entry wins, and a missing key returns the saved
        // level if positive, else -1003. For example, saved 2 and no entry gives 2.
        if (cachedLevels != null) {
            if (cachedLevels.containsKey(md5)) {
                level = cachedLevels.get(md5);
                ApmLog.info("find cached quality " + md5 + " " + level);
            } else {
                ApmLog.warn("can't find matched config " + md5);
                ErrorReporter.report(1011, md5);

                if (ApmLog.isDebugEnabled()) {
                    ApmLog.report(-1, "can't find matched config " + md5);
                }
                if (level > 0) {
                    ApmLog.trace("can't find matched domain, but find cached level");
                } else {
                    level = -1003;
                }
            }
            ApmLog.trace("Qcc judge value cached: " + md5 + " " + level);
            return level;
        }

        // Created before any file is opened, so even a failed load sends every later call to the
        // branch above, where the empty map yields the saved level or -1003.
        cachedLevels = new HashMap<String, Integer>();

        // Built only once, so the gray draw happens on the first run alone; its file is loaded
        // only when that draw passes and the file exists.
        if (preOnceCache == null) {
            if (null != appId && null != context) {
                preOnceCache = new PreOnceCache(context, appId, "apm_qcc_preonce_cache", "apm_qcc_preonce");
                final File cacheFile = context.getFileStreamPath("apm_qcc_preonce");
                boolean isInRangeQcc = isInGrayRange();
                ApmLog.verbose("qcc enabled status: " + isInRangeQcc);
                if (isInRangeQcc && cacheFile.exists()) {
                    preOnceCache.load();
                }
            }
        }

        ApmLog.info("Begin to check device class");
        checkDeviceClass(deviceBrand, deviceModel);

        FileInputStream input = null;

        // The pre-download file is used only when its cache reports ready and the file exists; its
        // name is then deleted, and a failed delete is only reported.
        if (null != preOnceCache && preOnceCache.isReady() && DeviceInfoHelper.fileExists(context, "apm_qcc_preonce")) {
            ApmLog.info("local tmp once file exists");
            DeviceInfoHelper.moveFile(context, "apm_qcc_preonce", "apm_qcc_finally");
            // 同时把这个文件命名为apm_qcc，进行解析
            DeviceInfoHelper.moveFile(context, "apm_qcc_preonce", "apm_qcc");
            boolean deleted = context.getFileStreamPath("apm_qcc_preonce").delete();
            if (!deleted) {
                ApmLog.warn("Delete APM_QCC_FILENAME_PRE_DOWNLOAD file failed");
                ErrorReporter.report(1005, "Qcc");
            }
            ApmLog.info("Use qcc file");
            try {
                input = context.openFileInput("apm_qcc");
            } catch (FileNotFoundException e) {
                ApmLog.warn("open apm_qcc failed ");
                ErrorReporter.report(1006, "Qcc");
                input = null;
            }
        }

        // Second source, reached when the branch above was skipped or its open failed.
        if (input == null) {
            try {
                ApmLog.info("Use local finally file");
                input = context.openFileInput("apm_qcc_finally");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ApmLog.warn("open apm_qcc_finally failed");
                ErrorReporter.report(1007, "Qcc");
                input = null;
            }
        }

        // Last source: a file extracted under "QCC_" plus appId as the finally file, then opened.
        if (input == null) {
            String fileName = "apm_qcc_finally";
            DeviceInfoHelper.extractFile(context, "QCC_" + appId, fileName);
            try {
                input = context.openFileInput(fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }


        if (input == null) {
            if (ApmLog.isDebugEnabled()) {
                ApmLog.report(-1, "QCC_READ_CONFIG_ERROR");
            }

            // With the pre-download cache active, a level of 0 is recorded whenever no config
            // could be opened.
            if (!PreOnceCache.disabled && preOnceCache != null) {
                ErrorReporter.report(1008, "QccFB");
                preOnceCache.updateLevel(0);
            }

            if (level > 0) {
                ApmLog.trace("open qcc config file error, but find cached value locally");
                return level;
            } else {
                return -1007;
            }
        }

        // Always true on reaching here, since the parser and the map are both first set during the
        // same run.
        if (fileParser == null) {
            fileParser = new QccFileParser();
            if (!fileParser.parse(input)) {

                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // A failed first parse with a positive saved level returns that level without
                // trying the fallback.
                if (level > 0) {
                    ApmLog.trace("parse qcc file error, use cached value");
                    if (ApmLog.isDebugEnabled()) {
                        ApmLog.report(-1, "parse qcc file error, use cached value");
                    }

                    if (!PreOnceCache.disabled && preOnceCache != null) {
                        preOnceCache.updateLevel(0);
                        ErrorReporter.report(1010, "Qcc3");
                    }
                    return level;
                }

                // parse failed and no cached value: retry with the last fallback file
                fileParser.reset();

                // Repeats the extraction used as the last source above and reopens the finally
                // file.
                String fileName = "apm_qcc_finally";
                DeviceInfoHelper.extractFile(context, "QCC_" + appId, fileName);
                try {
                    input = context.openFileInput(fileName);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    ApmLog.warn("Fallback, cannot find last fallback, " + e.getMessage());
                    input = null;
                }


                if (input == null) {
                    if (!PreOnceCache.disabled && preOnceCache != null) {
                        ErrorReporter.report(1008, "Qcc");
                        preOnceCache.updateLevel(0);
                    }
                    if (ApmLog.isDebugEnabled()) {
                        ApmLog.report(-1, "parse last fallback error");
                    }
                    if (level > 0) {
                        ApmLog.trace("parse last fallback error, but find cached value");
                        return level;
                    } else {
                        return -1007;
                    }
                }
                // A second failure returns the saved level if positive, else the parser's default
                // level instead of an error code.
                if (!fileParser.parse(input)) {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    ApmLog.warn("parse file failed");
                    ErrorReporter.report(1009, "Qcc");

                    if (!PreOnceCache.disabled && preOnceCache != null) {
                        preOnceCache.updateLevel(0);
                        ErrorReporter.report(1010, "Qcc");
                    }

                    if (level > 0) {
                        ApmLog.trace("parse last fallback error, but find cached value");
                        return level;
                    }

                    return fileParser.getDefaultLevel();
                }
            }
        }

        // Reached only after a successful parse; with the pre-download cache active, this level is
        // recorded in it.
        int ret = fileParser.getLevel();
        if (!PreOnceCache.disabled && preOnceCache != null) {
            preOnceCache.updateLevel(ret);
        }
        // Fills the map for this device, so later calls are answered from it without reading
        // files.
        fileParser.fillLevels(deviceInfo, cachedLevels);

        // Closed here on success; the failure paths close the stream themselves before returning.
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
            }
        }

        // -1009 marks a key the parsed file does not cover.
        int fileLevel = -1009;
        if (cachedLevels.containsKey(md5)) {
            fileLevel = cachedLevels.get(md5);
        }

        // 把算出来的level放到cache中
        if (fileLevel > 0) {
            ApmLog.info("write to cache: " + md5 + "  " + fileLevel);
            levelCache.saveLevel(md5, fileLevel);
            level = fileLevel;
        } else if (level > 0) {
            ApmLog.trace("Judge value is invalid, but find valid cached value");
        } else {
            level = fileLevel;
        }

        ApmLog.trace("Qcc judge value : " + md5 + " " + level);
        return level;
    }
}
