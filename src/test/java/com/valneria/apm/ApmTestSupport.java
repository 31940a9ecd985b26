/*
 * Builds ApmSdkImpl instances for Robolectric tests and reads back the calls they log. apm wires a
 * strategy, module info, portal and device info around the Robolectric application. started feeds
 * apm a JSON strategy that enables FEATURES plus any extra names, and requires initContext to
 * return 0. calls and await filter the log entries kept under the TApmNativeHelper tag by a text
 * prefix.
 */
package com.valneria.apm;

import static org.junit.Assert.fail;

import android.app.Application;

import com.valneria.apm.apm.ApmSdkImpl;
import com.valneria.apm.cloudcontrol.APMCCStrategy;
import com.valneria.apm.device.DeviceInfo;
import com.valneria.apm.meta.ModuleMetaInfo;
import com.valneria.apm.portal.ApmPortal;
import com.valneria.apm.template.CCStrategyTemplate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The game's side of the APM SDK, and what reaches the native stand-in. */
public class ApmTestSupport {
    /**
     * Quoted, comma-separated names ready to splice into a JSON array; extra features passed to
     * started must begin with a comma, as in ,"DEF_DCLS".
     */
    public static final String FEATURES = "\"INIT\",\"LAUNCH_MSG\",\"X86_OPEN_COLLECT\",\"TAG_FUNC\",\"EXT_TAG_FUNC\","
            + "\"MARK_LEVEL_LOAD\",\"MARK_LEVEL_LOAD_COMPLETED\",\"MARK_LEVEL_FIN\",\"POST_EVENT\",\"POST_STEP_EVENT\",\"POST_TRACK_STATE\"";

    public static ApmSdkImpl apm(String strategy, String appId) {
        return apm(new APMCCStrategy(strategy), appId);
    }

    public static ApmSdkImpl apm(CCStrategyTemplate strategy, String appId) {
        Application app = RuntimeEnvironment.getApplication();
        // The empty strings and the "key" value are the same for every test; only the strategy and
        // the app id vary.
        return new ApmSdkImpl("", "", strategy, new ModuleMetaInfo(),
                new ApmPortal(app, appId, "key"), new DeviceInfo(app, "key"));
    }

    public static ApmSdkImpl started(String extraFeatures) {
        return started(extraFeatures, "apm_test");
    }

    public static ApmSdkImpl started(String extraFeatures, String appId) {
        ApmSdkImpl apm = apm("{\"features\":[" + FEATURES + extraFeatures + "]}", appId);
        // Any non-zero code fails the test at once, such as 10003 for a rejected strategy or -1
        // for a repeated init.
        if (apm.initContext(appId, "", false) != 0) {
            fail("init failed");
        }
        return apm;
    }

    /** The native calls whose text starts with prefix. */
    public static List<String> calls(String prefix) {
        List<String> calls = new ArrayList<>();
        // The log list is copied before it is iterated, since await reads it while other threads
        // may still add entries.
        for (ShadowLog.LogItem item : new ArrayList<>(ShadowLog.getLogsForTag("TApmNativeHelper"))) {
            if (item.msg.startsWith(prefix)) {
                calls.add(item.msg);
            }
        }
        return calls;
    }

    /** Waits for a native call from another thread. */
    public static List<String> await(String prefix) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about five seconds; on timeout the possibly empty list is
        // returned.
        for (int i = 0; i < 200 && calls(prefix).isEmpty(); i++) {
            Thread.sleep(25);
        }
        return calls(prefix);
    }
}
