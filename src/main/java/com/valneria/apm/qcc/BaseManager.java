package com.valneria.apm.qcc;

import android.content.Context;

import com.valneria.apm.device.DeviceInfo;

/**
 * The device that QCC judges.
 */
public class BaseManager {
    protected final Context context;
    protected final DeviceInfo deviceInfo;

    public BaseManager(Context context, DeviceInfo deviceInfo) {
        this.context = context;
        this.deviceInfo = deviceInfo;
    }

    /**
     * A brand and model that the game gives stand for this device's in the match.
     */
    protected void checkDeviceClass(String brand, String model) {
        // Null or empty keeps the device's own value, so the game can override either field alone.
        if (brand != null && !brand.isEmpty()) {
            deviceInfo.brand = brand;
        }
        // The change stays on the shared DeviceInfo for later checks.
        if (model != null && !model.isEmpty()) {
            deviceInfo.model = model;
        }
    }
}
