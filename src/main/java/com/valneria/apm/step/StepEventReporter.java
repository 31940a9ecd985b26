package com.valneria.apm.step;

import android.content.Context;

import com.valneria.apm.apm.ApmUtil;
import com.valneria.apm.device.ApmLog;
import com.valneria.apm.jni.TApmNativeHelper;
import com.valneria.apm.portal.ApmPortal;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

/**
 * Sends the game's step events, with its app id and the linked session, through the native TDM
 * channel.
 */
public class StepEventReporter {
    private final Context context;
    private final ApmPortal portal;
    /**
     * "NA" until linkSession is called. Each event carries the session that is current when it is
     * sent.
     */
    private String session = "NA";

    public StepEventReporter(Context context, ApmPortal portal) {
        this.context = context;
        this.portal = portal;
    }

    public void linkSession(String session) {
        this.session = session;
    }

    public void postStepEvent(String category, int stepId, int status, int code, String message, String extra) {
        try {
            JSONObject step = new JSONObject();
            step.put("appId", portal.getAppId());
            step.put("category", category);
            step.put("stepId", stepId);
            step.put("status", status);
            step.put("code", code);
            // org.json removes the key when put is given null, so a null message or extra is left
            // out of the JSON.
            step.put("message", message);
            step.put("extra", extra);
            // stepId also goes out as the numeric code beside the JSON. The slot where
            // ErrorReporter sends the app id gets ApmUtil.getAppInfo here.
            TApmNativeHelper.packetAndSendByTDM("apm_step_event", stepId, 0, 0, session, ApmUtil.getAppInfo(context),
                    System.currentTimeMillis(), 0, new Random().nextInt(), "NA", "NA", "NA", step.toString());
        } catch (JSONException e) {
            ApmLog.error("postStepEvent error: " + e.getMessage());
        }
    }
}
