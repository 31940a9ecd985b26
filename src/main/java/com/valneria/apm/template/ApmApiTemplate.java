package com.valneria.apm.template;

import android.content.Context;

import com.valneria.apm.device.DeviceInfo;
import com.valneria.apm.meta.ModuleMetaInfo;
import com.valneria.apm.portal.ApmPortal;

import java.util.Map;

/**
 * The APM API that the game calls.
 */
public abstract class ApmApiTemplate {
    /**
     * Public and final, set once in the constructor.
     */
    public final Context context;
    public final DeviceInfo deviceMetaInfo;
    public final CCStrategyTemplate ccStrategyTemplate;
    public final ApmPortal portal;

    /**
     * pPortal must not be null, because its context is read here.
     */
    public ApmApiTemplate(String buglyExtraInfo, String channel, CCStrategyTemplate pCcStrategy,
            ModuleMetaInfo pModuleMetaInfo, ApmPortal pPortal, DeviceInfo pDeviceMetaInfo) {
        // The context comes from the portal. buglyExtraInfo, channel and pModuleMetaInfo are not
        // stored.
        this.context = pPortal.getContext();
        this.deviceMetaInfo = pDeviceMetaInfo;
        this.ccStrategyTemplate = pCcStrategy;
        this.portal = pPortal;
    }

    /**
     * Subclasses decide the meaning of the returned code; getErrorMsg turns such a code into text.
     */
    public abstract int initContext(String appId, String strategy, boolean debugMode);

    public abstract void enableDebugMode();

    public abstract String getErrorMsg(int errorCode);

    public abstract void setChannelInfo(String buglyExtraInfo, String channel);

    public abstract void setOpenId(String openId);

    public abstract void setQuality(int quality);

    public abstract void setDeviceClass(int model);

    public abstract void setTargetFramerate(int maxFd);

    public abstract void setRevisedVersion(String verName);

    public abstract void syncServerTime(long serverTime);

    public abstract void markLevelLoad(String levelName);

    public abstract void markLevelLoadCompleted();

    public abstract void markLevelFin();

    public abstract void beginTag(String tagName);

    public abstract void endTag();

    public abstract void beginExtTag(String tagName);

    public abstract void endExtTag(String tagName);

    public abstract void beginExclude();

    public abstract void endExclude();

    public abstract void postEvent(int defineId, String msg);

    public abstract void postCoordinates(float gameEntityId, float x, float y, float z, float gameUid, float isValid);

    public abstract void postStepEvent(String category, int stepId, int status, int code, String message, String extra,
            boolean authorized, boolean finished);

    public abstract void linkStepEventSession(String session);

    public abstract void postExtraInfo(String groupId, Map<String, String> extraInfo);

    /**
     * Each DCLS method takes the QCC group id first.
     */
    public abstract int checkDCLSByQcc(String groupId, String dim2, String dim3);

    public abstract int checkDCLSByString(String groupId, String dim1, String dim2, String dim3);

    public abstract int queryDCLSByQcc(String groupId, String dim2, String dim3);
}
