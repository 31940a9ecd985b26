package com.valneria.apm.engine;

import android.content.Context;

import com.valneria.apm.apm.EngineMetaInfoHandler;
import com.valneria.apm.cloudcontrol.APMCCStrategy;
import com.valneria.apm.device.ApmLog;

/**
 * Holds the game engine that the app runs on, found once init has succeeded.
 */
public class EngineHolder {
    private EngineMetaInfoHandler engine = null;

    public void start(Context context, APMCCStrategy strategy) {
        // Later starts keep the first engine and log nothing.
        if (engine == null) {
            engine = EngineMetaInfoHandler.getInstance();
            // getInstance is called only once per holder.
            ApmLog.info("engine: " + engine.getEngineName() + " " + engine.getEngineVersion());
        }
    }
}
