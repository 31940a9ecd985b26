package com.valneria.apm.qcc;

import com.valneria.apm.device.ApmLog;
import com.valneria.apm.device.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * A QCC file, as JSON: {"default": 1, "groups": {"<md5>": [{"brand": "google", "model": "Pixel 8",
 * "level": 4}, {"level": 2}]}}. Each rule names DeviceInfo fields and the values they must have
 * (case aside); a rule without fields matches every device.
 */
public class QccFileParser {
    private static final int DEFAULT_LEVEL = 1;
    private int defaultLevel = DEFAULT_LEVEL;
    private int level = 0;
    private JSONObject groups = null;

    public boolean parse(InputStream input) {
        try {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                text.write(buffer, 0, read);
            }
            // Decoded only after every byte is read, so a multibyte character split across buffers
            // stays whole.
            JSONObject root = new JSONObject(text.toString("UTF-8"));
            // Both "groups" and "default" are required; if either is missing, parse returns false.
            groups = root.getJSONObject("groups");
            defaultLevel = root.getInt("default");
            // level restarts at the file's default on each successful parse.
            level = defaultLevel;
            return true;
        } catch (IOException | JSONException e) {
            ApmLog.warn("parse qcc file: " + e.getMessage());
            return false;
        }
    }

    public void reset() {
        defaultLevel = DEFAULT_LEVEL;
        // After reset, level is 0 and default is 1, as before any parse.
        level = 0;
        groups = null;
    }

    /**
     * The level that the parsed file gives a device that no rule names; 0 before a file parsed.
     */
    public int getLevel() {
        return level;
    }

    public int getDefaultLevel() {
        return defaultLevel;
    }

    /**
     * Puts, for each group, the level of its first rule that matches the device.
     */
    public void fillLevels(DeviceInfo deviceInfo, Map<String, Integer> levels) {
        // Requires a successful parse first; otherwise groups is null and this throws
        // NullPointerException.
        Iterator<String> keys = groups.keys();
        while (keys.hasNext()) {
            String md5 = keys.next();
            // A group that is not an array, and a rule that is not an object, are skipped.
            JSONArray rules = groups.optJSONArray(md5);
            for (int i = 0; rules != null && i < rules.length(); i++) {
                JSONObject rule = rules.optJSONObject(i);
                // The first match wins, so catch-all rules must come last. With the sample file, a
                // google Pixel 8 gets 4 and any other device gets 2.
                if (rule != null && matches(rule, deviceInfo)) {
                    // A matching rule with no "level" gets the file's default.
                    levels.put(md5, rule.optInt("level", defaultLevel));
                    break;
                }
            }
        }
    }

    private static boolean matches(JSONObject rule, DeviceInfo deviceInfo) {
        Iterator<String> fields = rule.keys();
        while (fields.hasNext()) {
            String field = fields.next();
            // "level" is not a field test, so {"level": 2} alone matches every device.
            if (field.equals("level")) {
                continue;
            }
            try {
                // getField sees only public fields, inherited ones included. An unknown name fails
                // the rule.
                Object value = DeviceInfo.class.getField(field).get(deviceInfo);
                // A null field reads as "null". A non-string rule value compares by its text, so 8
                // compares as "8".
                if (!String.valueOf(value).equalsIgnoreCase(rule.optString(field))) {
                    return false;
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                return false;
            }
        }
        return true;
    }
}
