/*
 * Parses the cloud-control strategy into an enabled flag, a set of feature names and sampling
 * intervals for each metric. isFeatureEnabled and resetEnabledQualcommGfx share the feature set
 * under the object's lock. This lets QUALCOMM_GFX be switched on or off once the GPU's vendor is
 * known.
 */
package com.valneria.apm.cloudcontrol;

import com.valneria.apm.device.ApmLog;
import com.valneria.apm.template.CCStrategyTemplate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The cloud-control strategy, from its JSON text:
 * {"enabled": true, "features": ["INIT", "LAUNCH_MSG", ...], "pss": 5, "battery": 10, "net": 10,
 * "oom": 10, "refresh_rate": 10}, the intervals counted in sampling passes (0: off; these values when
 * absent). A text that doesn't parse disables the module.
 */
public class APMCCStrategy extends CCStrategyTemplate {
    /**
     * Stays false, and every interval stays 0, when the text fails to parse.
     */
    private boolean moduleEnabled = false;
    private final Set<String> features = new HashSet<>();
    private boolean qualcommGfxAllowed = false;
    private int pssIntervals;
    private int batteryIntervals;
    private int netTrafficIntervals;
    private int oomMemFactorIntervals;
    private int freshRateIntervals;

    public APMCCStrategy(String strategy) {
        try {
            JSONObject json = new JSONObject(strategy);
            JSONArray names = json.optJSONArray("features");
            // The features are read before any other field, so a bad entry in the array throws
            // before anything else is set, leaving every value at its default.
            for (int i = 0; names != null && i < names.length(); i++) {
                features.add(names.getString(i));
            }
            // Defaults to true, so an object without this key enables the module.
            moduleEnabled = json.optBoolean("enabled", true);
            // Records whether the strategy listed QUALCOMM_GFX, so resetEnabledQualcommGfx can add
            // it back after removing it.
            qualcommGfxAllowed = features.contains("QUALCOMM_GFX");
            pssIntervals = json.optInt("pss", 5);
            batteryIntervals = json.optInt("battery", 10);
            netTrafficIntervals = json.optInt("net", 10);
            oomMemFactorIntervals = json.optInt("oom", 10);
            freshRateIntervals = json.optInt("refresh_rate", 10);
        } catch (JSONException e) {
            ApmLog.error("bad cc strategy: " + e.getMessage());
            // Drops the names added before the failure, so no feature reports enabled from a
            // partly read list.
            features.clear();
        }
    }

    @Override
    public boolean checkModuleEnabled() {
        return moduleEnabled;
    }

    @Override
    public synchronized boolean isFeatureEnabled(String featureName) {
        return features.contains(featureName);
    }

    /**
     * QUALCOMM_GFX holds only where the strategy allows it and the GPU is Qualcomm's.
     */
    public synchronized void resetEnabledQualcommGfx(boolean onQualcomm) {
        // When allowed, a call with onQualcomm false removes the entry and a later call with true
        // adds it back. When not allowed, the entry stays absent whatever the GPU.
        if (qualcommGfxAllowed && onQualcomm) {
            features.add("QUALCOMM_GFX");
        } else {
            features.remove("QUALCOMM_GFX");
        }
    }

    public int getPssIntervals() {
        return pssIntervals;
    }

    public int getBatteryIntervals() {
        return batteryIntervals;
    }

    public int getNetTrafficIntervals() {
        return netTrafficIntervals;
    }

    public int getOomMemFactorIntervals() {
        return oomMemFactorIntervals;
    }

    public int getFreshRateIntervals() {
        return freshRateIntervals;
    }
}
