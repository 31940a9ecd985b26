/*
 * Implements the game-facing APM API on Android. Initialization reads a cloud-control strategy to
 * decide whether monitoring runs; if it does, it wires monitors to lifecycle events and starts
 * native collection. Most public calls go through checkFeatureEnabled, so they do nothing until
 * initContext has succeeded and the strategy enables the matching option; accepted calls are
 * passed to TApmNativeHelper. Scene state (current scene name, level id, loaded and finished
 * flags) and the tag stack are shared by the level and tag methods, which expect the order load,
 * optional load completed, tags, then fin. The user id and the app version key are kept in
 * SharedPreferences so a later run can read them.
 */
package com.valneria.apm.apm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;

import com.valneria.apm.cloudcontrol.APMCCStrategy;
import com.valneria.apm.device.ActivityHelper;
import com.valneria.apm.device.ApmLog;
import com.valneria.apm.device.DeviceInfo;
import com.valneria.apm.device.DeviceInfoHelper;
import com.valneria.apm.device.ReportHelper;
import com.valneria.apm.engine.EngineHolder;
import com.valneria.apm.init.ExtraInitTask;
import com.valneria.apm.jni.TApmNativeHelper;
import com.valneria.apm.meta.ModuleMetaInfo;
import com.valneria.apm.portal.ApmPortal;
import com.valneria.apm.qcc.DclsChecker;
import com.valneria.apm.scene.SceneManager;
import com.valneria.apm.step.StepEventReporter;
import com.valneria.apm.template.ApmApiTemplate;
import com.valneria.apm.template.CCStrategyTemplate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.Semaphore;

/**
 * The context, portal, deviceMetaInfo and ccStrategyTemplate fields read throughout are not
 * declared here; they come from ApmApiTemplate, which the constructor fills.
 */
public class ApmSdkImpl extends ApmApiTemplate {

    /**
     * Process-wide startup mark in elapsedRealtime milliseconds; 0 means not yet marked, and
     * markStartupTime treats any nonzero value as already done.
     */
    static long startupTimeMs = 0;
    /**
     * Starts with zero permits, so an acquire blocks until a successful initContext releases one;
     * that is the only release, and initCalled limits it to once per instance.
     */
    static Semaphore initSemaphore = new Semaphore(0);
    // 版本是否变化过
    static boolean versionChanged = false;
    /**
     * Id from setOpenId; while it is null, restoreOpenId falls back to the id saved by an earlier
     * run.
     */
    private String userName = null;
    // CC策略
    private APMCCStrategy ccStrategy = null;
    // 场景计数器
    private int sceneCounter = 30000;
    // 当前场景ID
    private int levelId = 30000;
    // 当前场景名
    private String currentScene = null;
    // 场景是否已加载
    private boolean sceneLoaded = false;
    // 场景是否已结束
    private boolean sceneFinished = false;
    // 画质
    private int quality = 0;

    /**
     * Built in initContext before the strategy checks, so it exists even when init later returns
     * 10003.
     */
    private DclsChecker dclsChecker = null;

    // GPU信息是否已设置
    private boolean gfxInfoSet = false;
    // 标记栈
    private Stack<String> tagStack = new Stack<String>();

    /**
     * The monitors are created only in the INIT branch of initContext. markLevelLoad dereferences
     * routineMonitor and sceneManager only after checkFeatureEnabled has confirmed inited, which
     * means they exist by then.
     */
    private RoutineMonitor routineMonitor = null;
    private SceneManager sceneManager = null;
    private LifecycleMonitor lifecycleMonitor = null;
    // 步骤事件上报
    private StepEventReporter stepEventReporter;

    /**
     * inited is set only at the end of a successful initContext and gates every
     * checkFeatureEnabled call. initCalled is set on the first initContext call, whether it
     * succeeds or not, so any later call returns -1.
     */
    private boolean inited = false;
    private boolean initCalled = false;
    /**
     * Set once saveBuglyVersion has written its value, so later calls on this instance skip the
     * preference lookup.
     */
    private boolean buglyVersionSaved = false;

    // 与服务器的时间同步
    private long serverTimeBase = 0;
    // 服务器时间同步时的本地时间
    private long localTimeAtSync = 0;

    /**
     * Started as the last step of a successful initContext, with the context and the strategy.
     */
    private EngineHolder engineHolder = new EngineHolder();

    /**
     * Created only on Android 10 (API Q) or later; when it is null it is left out of the lifecycle
     * listener list.
     */
    private AndroidQMonitor androidQMonitor = null;

    // 场景开始时间
    private long sceneStartTime = 0;
    // 本场景加载时间（毫秒）
    private int sceneLoadTimeMs = 0;

    /**
     * All arguments go straight to ApmApiTemplate; none are checked here.
     */
    public ApmSdkImpl(String buglyExtraInfo, String channel, CCStrategyTemplate pCcStrategy, ModuleMetaInfo pModuleMetaInfo,
            ApmPortal pPortal, DeviceInfo pDeviceMetaInfo) {
        super(buglyExtraInfo, channel, pCcStrategy, pModuleMetaInfo, pPortal, pDeviceMetaInfo);
    }

    /**
     * Turns on verbose mode if a marker named __apmtmode exists in the app's private files
     * directory. If that file is absent, or getFileStreamPath returns null, it checks the same
     * name under /data/local/tmp.
     */
    private void checkTestModeFile(Context ctx) {
        File testModeFile = ctx.getFileStreamPath("__apmtmode");
        if (testModeFile != null) {
            if (testModeFile.exists()) {
                enableVerboseMode();
            } else {
                checkTestModeMarker();
            }
        } else {
            checkTestModeMarker();
        }
    }

    /**
     * 检查某一个功能是否受QCC策略影响（功能是否开启）
     * 
     * @param funcName 功能名
     * @param optionName QCC定义的参数名
     * @return 功能是否可用
     */
    private boolean checkFeatureEnabled(String funcName, String optionName) {
        // The checks log in this order: missing strategy first, then an init that has not
        // succeeded, then the feature flag. ccStrategy is assigned before the module checks in
        // initContext, so after a failed init this method stops at the second check.
        if (ccStrategy == null) {
            ApmLog.error("funcname: " + funcName + " cc is null");
            return false;
        }
        if (!inited) {
            ApmLog.error("APM module inited failed");
            return false;
        }
        if (!ccStrategy.isFeatureEnabled(optionName)) {
            ApmLog.warn("funcname: " + funcName + " disabled by qcc");
            return false;
        }
        return true;
    }

    public static void markStartupTime() {
        if (startupTimeMs != 0) {
            return;
        }
        startupTimeMs = SystemClock.elapsedRealtime();
        // StartupFinishTask runs on its own named thread, so the caller does not wait for it.
        StartupFinishTask startupFinishTask = new StartupFinishTask();
        Thread startupFinishTaskThead = new Thread(startupFinishTask);
        startupFinishTaskThead.setName("APM-startUpFinishThread");
        startupFinishTaskThead.start();
    }

    private void saveBuglyVersion() {
        if (context == null) {
            return;
        }

        // A missing value reads as N/A and counts as different. When the stored value already
        // equals the fixed string, nothing is written and the flag stays false, so the lookup
        // repeats on the next call. commit writes synchronously on the calling thread.
        if (!buglyVersionSaved) {
            SharedPreferences cfgSp = context
                    .getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE);
            if (cfgSp != null) {
                String buglyVersionInfo = cfgSp.getString("b563002ef4", "N/A");
                if (buglyVersionInfo == null || buglyVersionInfo.equals("N/A")
                        || !buglyVersionInfo.equals("8.0.16.2.2.12")) {
                    SharedPreferences.Editor editor = cfgSp.edit();
                    editor.putString("b563002ef4", "8.0.16.2.2.12");
                    editor.commit();
                    buglyVersionSaved = true;
                }
            }
        }
    }

    private boolean checkVersionChanged() {
        // The key is versionName#versionCode, and it is saved again on every call. Example: stored
        // 1.0#10 and current 1.1#11 gives true; a first run reads the default N/A and also gives
        // true; a null context skips the preferences and returns false.
        String currentVersion = deviceMetaInfo.appVersionName + "#" + deviceMetaInfo.appVersionCode;
        String versionBefore = "";
        boolean isChanged = false;

        SharedPreferences cfgSp = context == null ? null : context.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE);
        if (cfgSp != null) {
            versionBefore = cfgSp.getString("apm_version_check", "N/A");
            isChanged = !versionBefore.equals(currentVersion);
            SharedPreferences.Editor editor = cfgSp.edit();
            if (editor != null) {
                editor.putString("apm_version_check", currentVersion);
                editor.commit();
            }
        }

        ApmLog.debug("currentVersion :" + currentVersion + " " + versionBefore + " " + isChanged);
        return isChanged;
    }

    /**
     * 检查测试模式
     */
    private static void checkTestModeMarker() {
        // Fallback marker path in the device's shared temporary directory; the method is static
        // because it uses no instance state.
        File testModeFile = new File("/data/local/tmp/__apmtmode");
        if (testModeFile.exists()) {
            enableVerboseMode();
        }
    }

    /**
     * 恢复openid
     */
    private void restoreOpenId() {
        // If setOpenId ran before init, its id is persisted here. Only when no id has been set is
        // the saved id sent to native code.
        if (userName != null) {
            SharedPreferences cfgSp = context
                    .getSharedPreferences("apm_cfg", Context.MODE_PRIVATE);
            if (cfgSp != null) {
                SharedPreferences.Editor editor = cfgSp.edit();
                if (editor != null) {
                    editor.putString("apm_user_name", userName);
                    editor.commit();
                }
            }
        }

        if (userName == null) {
            SharedPreferences cfgSp = context
                    .getSharedPreferences("apm_cfg", Context.MODE_PRIVATE);
            if (cfgSp != null) {
                // APM_HN is returned when nothing was saved before, so native code still receives
                // a non-null id on a first run.
                String lastLoginName = cfgSp.getString("apm_user_name", "APM_HN");
                ApmLog.debug("retrive last login name : " + lastLoginName);
                if (lastLoginName != null) {
                    TApmNativeHelper.setOpenId(lastLoginName);
                }
            }
        }
    }

    /**
     * 如果文件系统存在开启详细日志的标识文件，则开启DebugMode
     */
    private static void enableVerboseMode() {
        // Sets both the debug and verbose levels, in Java logging and in the native layer;
        // enableDebugMode sets only the debug half.
        ApmLog.warn("verbose mode");
        ApmLog.enableDebug();
        ApmLog.enableVerbose();
        // 设置jni侧为DebugMode
        TApmNativeHelper.enableDebugMode();
        TApmNativeHelper.enableVerboseMode();
    }

    /**
     * 创建初始化标记文件
     */
    private void createInitMarker() {
        FileOutputStream writer = null;
        try {
            // MODE_PRIVATE creates or truncates an empty file in the app's files directory.
            // Nothing is written, so only the file's existence matters. A FileNotFoundException is
            // printed and init carries on.
            writer = context.openFileOutput("tri_init", Context.MODE_PRIVATE);
            if (writer == null) {
                return;
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void beginExclude() {
        // No feature check applies, so this reaches native code even before init; endExclude is
        // the matching call.
        TApmNativeHelper.beignExclude();
    }

    @Override
    public void postCoordinates(float gameEntityId, float x, float y, float z, float gameUid, float isValid) {
        // Coordinates are forwarded only after a successful init and while POST_TRACK_STATE is
        // enabled.
        if (!checkFeatureEnabled("postCoordinates", "POST_TRACK_STATE")) {
            return;
        }

        TApmNativeHelper.postCoordinates(gameEntityId, x, y, z, gameUid, isValid);
    }

    @Override
    public int checkDCLSByQcc(String groupId, String dim2, String dim3) {
        // The DCLS methods do not require inited, only an assigned strategy with DEF_DCLS enabled.
        // Every refusal returns -1, so a caller cannot tell which check failed.
        if (ccStrategy == null) {
            ApmLog.error("checkDCLSByQcc: cc is null");
            return -1;
        }

        if (!ccStrategy.isFeatureEnabled("DEF_DCLS")) {
            ApmLog.error("checkDCLSByQcc: disabled by qcc");
            return -1;
        }

        // dclsChecker is created only in initContext, so before that call this returns -1.
        if (dclsChecker == null) {
            return -1;
        }
        return dclsChecker.checkByQcc(groupId, dim2, dim3);
    }

    @Override
    public int checkDCLSByString(String groupId, String dim1, String dim2, String dim3) {
        if (ccStrategy == null) {
            ApmLog.error("checkDCLSByString: cc is null");
            return -1;
        }

        if (!ccStrategy.isFeatureEnabled("DEF_DCLS")) {
            ApmLog.error("checkDCLSByString: disabled by qcc");
            return -1;
        }

        return dclsChecker.checkByString(groupId, dim1, dim2, dim3);
    }

    @Override
    public void postEvent(int defineId, String msg) {
        // The gate is POST_EVENT; the first argument only labels the log line.
        if (!checkFeatureEnabled("postDyeingEvent", "POST_EVENT")) {
            return;
        }

        // Blank messages and the literal NA are sent as null: both "   " and "NA" become null, and
        // null stays null.
        if (msg != null && (msg.trim().length() == 0 || "NA".equals(msg))) {
            msg = null;
        }

        TApmNativeHelper.postEvent(defineId, msg);
    }

    @Override
    public void syncServerTime(long serverTime) {
        // Pairs the given server time with the local wall-clock time in seconds, taken as
        // milliseconds divided by 1000 (5,250 ms gives 5). No feature check applies, so this works
        // before init.
        serverTimeBase = serverTime;
        localTimeAtSync = System.currentTimeMillis() / 1000;
        TApmNativeHelper.syncServerTime(serverTimeBase, localTimeAtSync);
    }

    @Override
    public void postStepEvent(String category, int stepId, int status, int code, String message, String extra,
            boolean authorized, boolean finished) {
        if (!checkFeatureEnabled("postStepEvent", "POST_STEP_EVENT")) {
            return;
        }

        // The reporter is created on first use and then reused; it is shared with
        // linkStepEventSession.
        if (stepEventReporter == null) {
            stepEventReporter = new StepEventReporter(context, portal);
        }

        stepEventReporter.postStepEvent(category, stepId, status, code, message, extra);
    }

    @Override
    public int initContext(String appId, String strategy, boolean debugMode) {
        // initCalled is set before any step that can fail, so a failed init cannot be retried on
        // this instance.
        if (initCalled) {
            return -1;
        }
        saveBuglyVersion();
        initCalled = true;

        if (dclsChecker == null) {
            dclsChecker = new DclsChecker(context, appId, deviceMetaInfo);
        }

        // The test-mode check comes early so that verbose logging covers the rest of init.
        checkTestModeFile(context);

        ExtraInitTask extraInitTask = new ExtraInitTask(context, appId);
        extraInitTask.execute();

        // debugMode raises only the debug level; verbose mode needs one of the marker files.
        if (debugMode) {
            enableDebugMode();
        }

        createInitMarker();

        // GPU info is read here with true and again in markLevelLoad with false. A failure in the
        // native call is logged and init continues.
        EngineMetaInfoHandler.GpuInfo gpuInfo = EngineMetaInfoHandler.getGpuInfo(context, true);
        try {
            TApmNativeHelper.nativeSetGfxInfo(gpuInfo.getVendor(), gpuInfo.getRender(), gpuInfo.getVersion());
        } catch (Exception e) {
            ApmLog.error("NativeSetGfxInfo Error");
        }

        // Any other strategy template fails init, as a strategy that disables the module does.
        if (ccStrategyTemplate instanceof APMCCStrategy) {
            ccStrategy = (APMCCStrategy) ccStrategyTemplate;
        } else {
            ApmLog.error("cc strategy is not an APMCCStrategy, init failed");
            return 10003;
        }

        // On x86 devices collection also needs X86_OPEN_COLLECT; returning here leaves inited
        // false, like every other 10003 exit.
        if (DeviceInfo.isX86()) {
            if (!ccStrategy.isFeatureEnabled("X86_OPEN_COLLECT")) {
                ApmLog.error("x86 collection disabled by cc");
                return 10003;
            }
        }

        // 上报启动消息
        if (ccStrategy.isFeatureEnabled("LAUNCH_MSG")) {
            // The launch-message thread starts before checkModuleEnabled and INIT are tested, so
            // it runs even if init then returns 10003.
            StartupTask startupTask = new StartupTask(this);
            Thread startupThread = new Thread(startupTask);
            startupThread.setName("APM-startupThread");
            startupThread.start();
        }

        if (!ccStrategy.checkModuleEnabled()) {
            ApmLog.error("disabled by CC Strategy, init failed");
            return 10003;
        }

        // This branch is the only path that sets inited and returns 0.
        if (ccStrategy.isFeatureEnabled("INIT")) {
            ApmLog.warn("APM SDK VERSION: 816");

            DeviceInfoHelper.init(context);

            // 恢复OpenID设置
            restoreOpenId();

            // Each monitor is created only if it is null; since initCalled guards entry, this
            // branch runs at most once per instance.
            if (sceneManager == null) {
                sceneManager = new SceneManager();
                sceneManager.attach(context);
            }

            if (routineMonitor == null) {
                routineMonitor = new RoutineMonitor(context, ccStrategy);
            }

            if (lifecycleMonitor == null) {
                lifecycleMonitor = new LifecycleMonitor(context, ccStrategy);
            }

            if (androidQMonitor == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    androidQMonitor = new AndroidQMonitor(context, ccStrategy);
                }
            }

            // 设置Activity
            TApmNativeHelper.setGameActivity(ActivityHelper.getMainActivity());

            // Listeners are passed as one list in this order: routineMonitor, sceneManager,
            // lifecycleMonitor, then the Android 10 monitor when present.
            List<LifecycleListener> listeners = new ArrayList<LifecycleListener>();
            listeners.add(routineMonitor);
            listeners.add(sceneManager);
            listeners.add(lifecycleMonitor);
            if (androidQMonitor != null) {
                listeners.add(androidQMonitor);
            }
            LifecycleDispatcher.register(context, listeners);

            // Monitoring starts before inited is set. After that the version check result is
            // stored and waiters on initSemaphore are released.
            routineMonitor.startRoutine();
            TApmNativeHelper.startNativeMonitoring();
            ApmLog.info("ValneRia INIT SUCCESSED");
            inited = true;
            versionChanged = checkVersionChanged();
            initSemaphore.release();

            engineHolder.start(context, ccStrategy);
        } else {
            ApmLog.error("init disabled by CC strategy, init failed");
            return 10003;
        }
        return 0;
    }

    @Override
    public String getErrorMsg(int errorCode) {
        String errorMsg = "";
        // Codes come in blocks by caller: 100s for markLevelLoad, 110s for markLevelLoadCompleted,
        // 120s for markLevelFin, 130s for initContext. 0 gives an empty string, and any other
        // value, e.g. 999, gives "unknown error: 999".
        switch (errorCode) {
        // 共通错误码
            case 0:
                errorMsg = "";
                break;

            case 100:
                errorMsg = "MarkLevelLoad, AppId is null";
                break;
            case 101:
                errorMsg = "MarkLevelLoad, context is null";
                break;
            case 102:
                errorMsg = "MarkLevelLoad, SceneName is null";
                break;
            case 103:
                errorMsg = "MarkLevelLoad, CC disabled";
                break;
            case 104:
                errorMsg = "MarkLevelLoad, Same scene name";
                break;

            case 110:
                errorMsg = "MarkLevelLoadCompleted, AppId is null";
                break;
            case 111:
                errorMsg = "MarkLevelLoadCompleted, apm disabled";
                break;
            case 112:
                errorMsg = "MarkLevelloadCompleted, no scene set";
                break;
            case 113:
                errorMsg = "MarkLevelloadCompleted, current level is loaded";
                break;

            case 120:
                errorMsg = "MarkLevelFin, appid is null";
                break;
            case 121:
                errorMsg = "MarkLevelFin, apm disabled";
                break;
            case 122:
                errorMsg = "MarkLevelFin, no scene set";
                break;
            case 123:
                errorMsg = "MarkLevelFin, context is null";
                break;

            case 130:
                errorMsg = "InitContext, init more than once";
                break;
            case 131:
                errorMsg = "InitContext, context is null";
                break;
            case 132:
                errorMsg = "InitContext, CC disabled";
                break;
            case 133:
                errorMsg = "InitContext, exception occurred";
                break;

            default:
                errorMsg = "unknown error: " + errorCode;
                break;
        }
        return errorMsg;
    }

    @Override
    public void postExtraInfo(String groupId, Map<String, String> extraInfo) {

    }

    @Override
    public int queryDCLSByQcc(String groupId, String dim2, String dim3) {
        // Same gating and -1 results as checkDCLSByQcc, but it delegates to queryByQcc.
        if (ccStrategy == null) {
            ApmLog.error("checkDCLSByQcc: cc is null");
            return -1;
        }

        if (!ccStrategy.isFeatureEnabled("DEF_DCLS")) {
            ApmLog.error("checkDCLSByQcc: disabled by qcc");
            return -1;
        }

        if (dclsChecker == null) {
            return -1;
        }
        return dclsChecker.queryByQcc(groupId, dim2, dim3);
    }

    @Override
    public void beginExtTag(String tagName) {
        if (!checkFeatureEnabled("beginExtTag", "EXT_TAG_FUNC")) {
            return;
        }

        // Extended tags need an open scene but do not use tagStack. They have no depth limit or
        // duplicate check, and endExtTag ends them by name.
        if (currentScene == null) {
            ApmLog.error("beginExtTag error, there's no scene been marked");
            return;
        }

        if (tagName == null) {
            ApmLog.error("AddTag ERROR, TagName is null");
            return;
        }

        // Sent against the current levelId; code 15 here is paired with 16 in endExtTag.
        TApmNativeHelper.levelControl(levelId, 15, 0, tagName, "");
        ApmLog.info("beginExtTag: " + tagName + " in Level " + currentScene);
    }

    @Override
    public void enableDebugMode() {
        // Not gated by any feature check; usable before init.
        ApmLog.enableDebug();

        TApmNativeHelper.enableDebugMode();
    }

    @Override
    public void setDeviceClass(int model) {
        // Like setTargetFramerate and endExclude, this goes straight to native code with no
        // feature check.
        TApmNativeHelper.setDeviceClass(model);
    }

    /**
     * 添加自定义标记
     * 
     */
    @Override
    public void beginTag(String tagName) {
        if (!checkFeatureEnabled("beginTag", "TAG_FUNC")) {
            return;
        }

        // Tags nest as a stack inside the current scene. markLevelLoad clears the stack, so tags
        // do not carry over into a new scene.
        if (currentScene == null) {
            ApmLog.error("AddTag ERROR, no current scene marked");
            if (ApmLog.isTraceEnabled()) {
                ApmLog.trace(-1, "beginTagError, no scene marked");
            }

            return;
        }

        if (tagName == null) {
            ApmLog.error("AddTag ERROR, TagName is null");
            return;
        }

        // Size 8 means eight tags are already open, so a ninth beginTag is rejected until endTag
        // pops one.
        if (tagStack.size() >= 8) {
            ApmLog.error("AddTag ERROR, reaches max limit 8, return");
            if (ApmLog.isTraceEnabled()) {
                ApmLog.trace(-1, "AddTag ERROR, reaches max limit 8");
            }

            return;
        }

        // Only the top of the stack is compared: A then A is rejected, but A, B, A is accepted.
        if (tagStack.size() != 0) {
            if (tagStack.peek().equals(tagName)) {
                ApmLog.error("AddTag ERROR, equals the last TagName : " + tagName);
                if (ApmLog.isTraceEnabled()) {
                    ApmLog.trace(-1, "AddTag ERROR, equals the last TagName : " + tagName);
                }

                return;
            }
        }

        tagStack.push(tagName);
        // Code 11 is matched by code 13 in endTag, which sends the popped name.
        TApmNativeHelper.levelControl(levelId, 11, 0, tagName, "");
        ApmLog.info("BeginTag: " + tagName + " in Level " + currentScene);
        if (ApmLog.isTraceEnabled()) {
            ApmLog.trace(0, "BeginTag: " + tagName);
        }
    }

    @Override
    public void setChannelInfo(String buglyExtraInfo, String channel) {

    }

    @Override
    public void endExclude() {
        TApmNativeHelper.endExclude();
    }

    @Override
    public void setQuality(int quality) {
        // The stored value goes out again as the third argument of the level-open call in
        // markLevelLoad.
        this.quality = quality;
        TApmNativeHelper.setQuality(quality);
    }

    @Override
    public void endExtTag(String tagName) {
        if (!checkFeatureEnabled("endExtTag", "EXT_TAG_FUNC")) {
            return;
        }

        if (tagName == null) {
            ApmLog.error("endExtTag ERROR, TagName is null");
            return;
        }

        // No scene check is made here, unlike beginExtTag; the given name is sent as it is.
        TApmNativeHelper.levelControl(levelId, 16, 0, tagName, "");
        if (ApmLog.isTraceEnabled()) {
            ApmLog.trace(0, "endTag");
        }
    }

    /**
     * 结束一个tag
     * 
     */
    @Override
    public void endTag() {
        if (!checkFeatureEnabled("endTag", "TAG_FUNC")) {
            return;
        }

        if (tagStack.size() == 0) {
            ApmLog.error("EndTag ERROR, there's no tag marked");
            if (ApmLog.isTraceEnabled()) {
                ApmLog.trace(-1, "EndTag ERROR, there's no tag marked");
            }

            return;
        }

        // Always ends the most recently begun tag; an inner tag cannot be ended by name.
        String tagToBeEnded = tagStack.pop();
        TApmNativeHelper.levelControl(levelId, 13, 0, tagToBeEnded, "");
        if (ApmLog.isTraceEnabled()) {
            ApmLog.trace(0, "endTag");
        }
    }

    @Override
    public void setTargetFramerate(int maxFd) {
        TApmNativeHelper.setTargetFramerate(maxFd);
    }

    @Override
    public void linkStepEventSession(String session) {
        if (!checkFeatureEnabled("linkStepEventSession", "POST_STEP_EVENT")) {
            return;
        }

        // Created here as well, so whichever of the two step-event methods runs first builds the
        // shared reporter.
        if (stepEventReporter == null) {
            stepEventReporter = new StepEventReporter(context, portal);
        }

        if (stepEventReporter != null) {
            stepEventReporter.linkSession(session);
        } else {
            ApmLog.error("linkStepEventSession error, portal is null");
        }
    }

    /** （定义名字：场景加载开始） 
     * 标记场景加载开始，如果之前因为某些原因没有markLevelFin，则会强制先markLevelFin
     * 
     * @param levelName 场景名
     */
    @Override
    public void markLevelLoad(String levelName) {
        if (!checkFeatureEnabled("markLevelLoad", "MARK_LEVEL_LOAD")) {
            return;
        }

        // Each scene gets a new random session id. It is pushed to ReportHelper and passed to the
        // native level-open call, so reports for this scene share it.
        UUID sessionId = UUID.randomUUID();
        ReportHelper.updateSession(portal.getAppId(), portal.getAppKey(), sessionId.toString());

        // Tags left open in the previous scene are dropped without sending their end codes.
        if (tagStack != null) {
            tagStack.clear();
        }

        // 如果第一次读取引擎信息
        if (!gfxInfoSet) {
            // Runs once per instance. The vendor string decides the QUALCOMM_GFX switch (only on
            // Android 10+), and routineMonitor receives the resulting flag.
            EngineMetaInfoHandler.GpuInfo gpuInfo = EngineMetaInfoHandler.getGpuInfo(context, false);
            TApmNativeHelper.nativeSetGfxInfo(gpuInfo.getVendor(), gpuInfo.getRender(), gpuInfo.getVersion());
            ApmLog.debug(gpuInfo.getVendor() + " " + gpuInfo.getRender() + "  " + gpuInfo.getVersion());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && "qualcomm"
                    .equalsIgnoreCase(gpuInfo.getVendor())) {
                ccStrategy.resetEnabledQualcommGfx(true);
            } else {
                ccStrategy.resetEnabledQualcommGfx(false);
            }
            routineMonitor.setGfxEnabled(ccStrategy.isFeatureEnabled("QUALCOMM_GFX"));
            gfxInfoSet = true;
        }

        // Loading the current name again before markLevelFin is filtered. In any other case with
        // an open scene, markLevelFin closes it first; if MARK_LEVEL_FIN is disabled that call
        // returns early and the old scene is simply replaced.
        if (currentScene != null) {
            if (levelName.equals(currentScene)) {
                if (!sceneFinished) {
                    // 当前的场景名和新场景名相同，则不处理
                    ApmLog.error("MarkLevelLoad: scene name is the same, sceneName : " + currentScene);
                    ApmLog.trace(-1, "markLevelLoad repeated: " + levelName + ", filtered");
                    return;
                }
            }

            // 因某些原因没有配对到markLevelFin，则自动配对到markLevelFin
            markLevelFin();
            ApmLog.trace(0, "markLevelLoad without markLevelFin: " + levelName + " , auto markLevelFin");
        }

        sceneFinished = false;
        sceneLoaded = false;

        // An empty name is stored as A_DEF_NULL_, so two empty loads in a row count as the same
        // scene.
        if (levelName.length() == 0) {
            levelName = "A_DEF_NULL_";
        }
        currentScene = levelName;
        sceneManager.setCurrentScene(currentScene);

        // levelId stays fixed for the whole scene, so tags, load completion and fin all report
        // against the same id.
        levelId = sceneCounter;
        sceneCounter++;

        // 设置网络类型到jni层
        TApmNativeHelper.setNativeNetworkType(NetworkHelper.getNetworkType(context));
        // 刷新主activity
        String activity = ActivityHelper.getMainActivity();
        ApmLog.debug(" main activity :" + activity);
        TApmNativeHelper.setGameActivity(activity);
        // Code 1 opens the level with quality and the session id; markLevelLoadCompleted sends 2
        // and markLevelFin sends 3 for the same levelId.
        TApmNativeHelper.levelControl(levelId, 1, quality, levelName, sessionId.toString());

        if (ccStrategy != null) {
            if (ccStrategy.isFeatureEnabled("LOW_MEM_STATE_REPORT")) {
                TApmNativeHelper.readLowMemInfoMmap();
            }
        }

        ApmLog.info("MarkLevelLoad, Level : " + levelName);

        if (routineMonitor != null) {
            routineMonitor.markLevel();
        }

        // Start time that markLevelLoadCompleted subtracts to get the load time.
        sceneStartTime = System.currentTimeMillis();
        ApmLog.trace(0, "markLevelLoad: " + levelName);
    }

    /**
     * 标记当前场景结束
     * 
     */
    @Override
    public void markLevelFin() {
        if (!checkFeatureEnabled("markLevelFin", "MARK_LEVEL_FIN")) {
            return;
        }

        if (currentScene == null) {
            ApmLog.error("markLevelFin, no scene marked");
            ApmLog.trace(-1, "markLevelFin, no scene marked");
            return;
        }

        // With sceneFinished true and currentScene null, a following markLevelLoad proceeds with
        // any name.
        sceneFinished = true;
        sceneLoaded = false;

        int networkType = NetworkHelper.getNetworkType(context);
        // The third argument here is the network type, where the level-open call passes quality.
        TApmNativeHelper.levelControl(levelId, 3, networkType, currentScene, "");
        ApmLog.info("markLevelFin, Level : " + currentScene + " " + networkType);

        TApmNativeHelper.endScene();
        String finishedScene = currentScene;
        currentScene = null;
        sceneManager.setCurrentScene(null);

        if (routineMonitor != null) {
            routineMonitor.unmarkLevel();
        }
        ApmLog.trace(0, "markLevelFin, sceneName: " + finishedScene);
    }

    /**（定义名字：设置上报的用户id） 
     * 设置openid
     * 
     * @param openId 用户id
     */
    @Override
    public void setOpenId(String openId) {
        // Null is ignored. The id is kept for restoreOpenId, saved under apm_user_name so a later
        // run without setOpenId reuses it, and sent to native code; no feature check applies, so
        // this works before init.
        if (openId == null) {
            return;
        }

        userName = openId;

        if (context != null) {
            SharedPreferences cfgSp = context
                    .getSharedPreferences("apm_cfg", Context.MODE_PRIVATE);
            if (cfgSp != null) {
                SharedPreferences.Editor editor = cfgSp.edit();
                if (editor != null) {
                    editor.putString("apm_user_name", userName);
                    editor.commit();
                }
            }
        }

        TApmNativeHelper.setOpenId(openId);
        if (ApmLog.isTraceEnabled()) {
            ApmLog.trace(0, "setOpenId: " + openId);
        }
    }

    /**
     * 标记场景加载完成
     * 
     */
    @Override
    public void markLevelLoadCompleted() {
        if (!checkFeatureEnabled("markLevelLoadCompleted", "MARK_LEVEL_LOAD_COMPLETED")) {
            return;
        }

        if (currentScene == null) {
            ApmLog.error("MarkLevelloadCompleted:  no current scene marked");
            if (ApmLog.isTraceEnabled()) {
                ApmLog.trace(-1, "MarkLevelloadCompleted:  no current scene marked");
            }

            return;
        }

        // Only the first call per scene is accepted; markLevelLoad and markLevelFin reset
        // sceneLoaded.
        if (sceneLoaded) {
            ApmLog.error("MarkLevelloadCompleted:  the current level is loaded, " + currentScene);
            if (ApmLog.isTraceEnabled()) {
                ApmLog.trace(-1, "MarkLevelloadCompleted:  the current level is loaded, " + currentScene);
            }

            return;
        }

        sceneLoaded = true;

        TApmNativeHelper.levelControl(levelId, 2, 0, currentScene, "");
        // Wall-clock time since markLevelLoad, cast to int: a start of 1,000 and a current time of
        // 3,500 gives 2,500 ms.
        sceneLoadTimeMs = (int) (System.currentTimeMillis() - sceneStartTime);
        ApmLog.info("scene loaded time: " + currentScene + " " + sceneLoadTimeMs);
        if (ApmLog.isTraceEnabled()) {
            ApmLog.trace(0, "MarkLevelloadCompleted:  " + currentScene);
        }
    }

    /**
     * 设置修订后的版本号
     * 
     * @param verName 版本号
     */
    @Override
    public void setRevisedVersion(String verName) {
        // A null or empty name is only logged; the value is passed to native code either way.
        if (verName == null || verName.isEmpty()) {
            ApmLog.error("VersionName is NULL or is empty");
        }

        TApmNativeHelper.setRevisedVersion(verName);
    }
}
