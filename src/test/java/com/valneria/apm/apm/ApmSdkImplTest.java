/*
 * Checks ApmSdkImpl end to end under Robolectric by comparing the text of its logged native calls.
 * Most tests call started, so each begins with an initialised SDK whose strategy enables the
 * shared feature list; the rest use apm to vary the strategy. Calls that arrive from another
 * thread are collected with await, and calls made on the test thread are collected with calls. The
 * static fields initSemaphore and startupTimeMs are reset by the test that depends on them.
 */
package com.valneria.apm.apm;

import static com.valneria.apm.ApmTestSupport.apm;
import static com.valneria.apm.ApmTestSupport.await;
import static com.valneria.apm.ApmTestSupport.calls;
import static com.valneria.apm.ApmTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;

import com.valneria.apm.ApmTestSupport;
import com.valneria.apm.device.DeviceInfo;
import com.valneria.apm.template.CCStrategyTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
public class ApmSdkImplTest {

    @Test
    public void initSucceedsOnceAndStartsTheMonitors() throws Exception {
        ApmSdkImpl apm = started("");
        // A second initContext on the same instance is refused with -1, and monitoring is still
        // started only once.
        assertEquals(-1, apm.initContext("apm_test", "", false));
        // The startup packet arrives from another thread, hence await; the second check reads the
        // same first entry again.
        assertTrue(await("packetAndSendByTDM(apm_startup").get(0)
                .contains("com.belnoro.roo.tw#5.8.2#77, ") && calls("packetAndSendByTDM").get(0).contains(", 5.8.2, 5.8.2, NA)"));
        assertEquals(1, calls("startNativeMonitoring").size());
        // Pausing and then stopping an activity built after init is expected to post app states 1
        // and 2, in that order.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.pause().stop();
        assertEquals(Arrays.asList("postAppState(1)", "postAppState(2)"), calls("postAppState"));
    }

    @Test
    public void initDisabledByTheStrategyFails() {
        // Each strategy below gives 10003: one turned off explicitly, one lacking INIT and most
        // other features, one that is not JSON, and an anonymous template reporting the module and
        // every feature enabled.
        assertEquals(10003, apm("{\"enabled\":false,\"features\":[" + ApmTestSupport.FEATURES + "]}", "a").initContext("a", "", false));
        assertEquals(10003, apm("{\"features\":[\"LAUNCH_MSG\",\"X86_OPEN_COLLECT\"]}", "a").initContext("a", "", false));
        assertEquals(10003, apm("not json", "a").initContext("a", "", false));
        assertEquals(10003, apm(new CCStrategyTemplate() {
            public boolean checkModuleEnabled() { return true; }
            public boolean isFeatureEnabled(String featureName) { return true; }
        }, "a").initContext("a", "", false));
        // None of the rejected inits starts monitoring.
        assertTrue(calls("startNativeMonitoring").isEmpty());
    }

    @Test
    public void scenesGetIdsAndRepeatsAreFiltered() {
        ApmSdkImpl apm = started("");
        // The first scene logs under id 30000 with steps 1, 2 and 3 for load, completion and
        // finish, and the duplicate of each is dropped; loading town again after the finish opens
        // scene 30001, which logs a load and a finish.
        apm.markLevelLoad("town");
        apm.markLevelLoad("town");
        apm.markLevelLoadCompleted();
        apm.markLevelLoadCompleted();
        apm.markLevelFin();
        apm.markLevelFin();
        apm.markLevelLoad("town");
        apm.markLevelFin();
        // The fifth field of the first load is a session value that only that call carries, so it
        // is read back rather than predicted.
        String session = calls("levelControl(30000, 1").get(0).split(", ")[4];
        // The finish carries the network type as its third field, while the load and the
        // completion carry 0.
        String network = String.valueOf(NetworkHelper.getNetworkType(RuntimeEnvironment.getApplication()));
        assertEquals(Arrays.asList("levelControl(30000, 1, 0, town, " + session, "levelControl(30000, 2, 0, town, )",
                "levelControl(30000, 3, " + network + ", town, )"), calls("levelControl(30000"));
        assertEquals(2, calls("levelControl(30001").size());
        assertEquals(2, calls("endScene").size());
    }

    @Test
    public void tagsNestUpToEight() {
        ApmSdkImpl apm = started("");
        apm.beginTag("early");
        apm.markLevelLoad("arena");
        // Nine tags are begun inside the arena scene, but only eight are logged with step 11, and
        // the early tag begun before any scene is not among them.
        for (int i = 1; i <= 9; i++) {
            apm.beginTag("t" + i);
        }
        // endTag closes the innermost logged tag, t8 rather than t9, so step 13 names t8.
        apm.endTag();
        apm.beginExtTag("boss");
        apm.endExtTag("boss");
        assertEquals(8, calls("levelControl(30000, 11").size());
        assertEquals(Arrays.asList("levelControl(30000, 13, 0, t8, )"), calls("levelControl(30000, 13"));
        assertEquals(2, calls("levelControl(30000, 15, 0, boss").size() + calls("levelControl(30000, 16, 0, boss").size());
        apm.markLevelFin();
    }

    @Test
    public void eventsReachNativeCode() {
        ApmSdkImpl apm = started("");
        // The text NA reaches native code as null, and any other text is passed unchanged.
        apm.postEvent(7, "NA");
        apm.postEvent(8, "gold");
        // Integer coordinates reach native code as doubles.
        apm.postCoordinates(1, 2, 3, 4, 5, 1);
        assertEquals(Arrays.asList("postEvent(7, null)", "postEvent(8, gold)"), calls("postEvent"));
        assertEquals(1, calls("postCoordinates(1.0, 2.0, 3.0, 4.0, 5.0, 1.0)").size());
    }

    @Test
    public void stepEventCarriesTheLinkedSession() {
        ApmSdkImpl apm = started("");
        // The linked session appears as the fifth field of the step-event packet, and the step's
        // fields follow as JSON with the app id.
        apm.linkStepEventSession("s-42");
        apm.postStepEvent("login", 3, 1, 0, "ok", "", true, false);
        String sent = calls("packetAndSendByTDM(apm_step_event").get(0);
        assertTrue(sent, sent.startsWith("packetAndSendByTDM(apm_step_event, 3, 0, 0, s-42, com.belnoro.roo.tw#5.8.2#77"));
        assertTrue(sent, sent.contains("\"appId\":\"apm_test\",\"category\":\"login\",\"stepId\":3,\"status\":1"));
    }

    @Test
    public void settingsReachNativeCodeAndTheOpenIdIsRestored() {
        ApmSdkImpl apm = started("");
        apm.setOpenId("player-1");
        apm.setQuality(2);
        apm.syncServerTime(5000);
        assertEquals(Arrays.asList("setQuality(2)"), calls("setQuality"));
        assertEquals(1, calls("syncServerTime(5000, ").size());
        // The first init set APM_HN, and the setOpenId call then set player-1; this second
        // instance's init sets player-1 again instead of APM_HN, so the open id outlives one
        // ApmSdkImpl.
        started("");
        assertEquals(Arrays.asList("setOpenId(APM_HN)", "setOpenId(player-1)", "setOpenId(player-1)"), calls("setOpenId"));
    }

    @Test
    public void startupTimeIsReportedOnceInitSucceeded() throws Exception {
        // Both fields are static and may have been left set by an earlier test, so they are reset
        // here; with zero permits, the startup report is held back until a successful init.
        ApmSdkImpl.initSemaphore = new Semaphore(0);
        ApmSdkImpl.startupTimeMs = 0;
        ApmSdkImpl.markStartupTime();
        Thread.sleep(100);
        assertTrue(calls("postStartupTime").isEmpty());
        started("");
        assertEquals(1, await("postStartupTime").size());
    }

    @Test
    public void routineSamplesPssAndTrafficDuringAScene() throws Exception {
        // pss and net set to 1 enable sampling, yet no PSS value is posted until a scene is
        // loaded.
        ApmSdkImpl apm = apm("{\"features\":[" + ApmTestSupport.FEATURES + "],\"pss\":1,\"net\":1}", "apm_test");
        apm.initContext("apm_test", "", false);
        Robolectric.buildActivity(Activity.class).setup();
        Thread.sleep(100);
        assertTrue(calls("postPssValue").isEmpty());
        apm.markLevelLoad("field");
        // Exactly one PSS sample is expected once await sees the first; traffic samples carry 2 as
        // their first field.
        assertEquals(1, await("postPssValue(").size());
        assertTrue(await("postNetTraffic(2, ").size() > 0);
        apm.markLevelFin();
    }

    @Test
    public void routineWithOnlyTrafficSamplesIt() throws Exception {
        // With pss and battery off, traffic is still sampled during a scene.
        ApmSdkImpl apm = apm("{\"features\":[" + ApmTestSupport.FEATURES + "],\"pss\":0,\"battery\":0,\"net\":1}", "apm_test");
        apm.initContext("apm_test", "", false);
        apm.markLevelLoad("field");
        assertTrue(await("postNetTraffic(2, ").size() > 0);
        apm.markLevelFin();
    }

    @Test
    public void deviceInfoIsHandedToNativeCode() {
        // Constructing DeviceInfo alone sends the device details, including manufacturer, model
        // and the given key, and sets the engine info to NA defaults.
        new DeviceInfo(RuntimeEnvironment.getApplication(), "key-9");
        String info = calls("initNativeDeviceInfo").get(0);
        assertTrue(info, info.contains(", " + Build.MANUFACTURER + ", " + Build.MODEL + ", "));
        assertTrue(info, info.contains(", key-9, "));
        assertEquals(Arrays.asList("nativeSetEngineInfo(NA, NA, NA, NA, NA, NA, 0, , 0)"), calls("nativeSetEngineInfo"));
    }
}
