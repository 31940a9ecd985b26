package com.valneria.apm.qcc;

import android.content.Context;

import com.valneria.apm.device.ApmLog;
import com.valneria.apm.device.DeviceInfo;
import com.valneria.apm.jni.TApmNativeHelper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Judges the device's class for a QCC group; a check hands a positive level to native code as the
 * device class.
 */
public class DclsChecker extends BaseManager {
    private final QccManager qccManager;

    public DclsChecker(Context context, String appId, DeviceInfo deviceInfo) {
        super(context, deviceInfo);
        qccManager = new QccManager(context, appId, deviceInfo);
    }

    public int checkByQcc(String groupId, String brand, String model) {
        // Unlike queryByQcc, this path logs the level and sets the native device class when the
        // level is positive.
        return handOn(qccManager.judgeLevel(groupId, brand, model));
    }

    public int queryByQcc(String groupId, String brand, String model) {
        // Query only: there is no native call and no log.
        return qccManager.judgeLevel(groupId, brand, model);
    }

    /**
     * Judges with the QCC config given as text: -1007 when it doesn't parse, -1009 when it has no
     * level for the group.
     */
    public int checkByString(String groupId, String config, String brand, String model) {
        QccFileParser parser = new QccFileParser();
        // A null config counts as one that does not parse.
        if (config == null || !parser.parse(new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)))) {
            return -1007;
        }
        // Overrides go in before matching, because rules read DeviceInfo fields.
        checkDeviceClass(brand, model);
        Map<String, Integer> levels = new HashMap<>();
        parser.fillLevels(deviceInfo, levels);
        Integer level = levels.get(groupId);
        // A missing group gives -1009, which handOn logs but does not pass to native code.
        return handOn(level == null ? -1009 : level);
    }

    private int handOn(int level) {
        ApmLog.info("device class " + level);
        // Zero and negative codes never reach native code.
        if (level > 0) {
            TApmNativeHelper.setDeviceClass(level);
        }
        return level;
    }
}
