/*
 * Samples app and device metrics on a dedicated thread, about once per second, and hands each
 * value to the native side through TApmNativeHelper. The constructor reads per-metric intervals
 * from the cloud-control strategy, and startRoutine starts the thread only when the PSS, battery
 * or network interval is nonzero. Each pass of run first blocks until markLevel has been called
 * and while the app is in the background. It then posts each metric whose interval divides the
 * pass counter. With local settlement on, each pass also appends an fps sample to a static list
 * that is shared by all instances.
 */
package com.valneria.apm.apm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.view.WindowManager;

import com.valneria.apm.cache.CacheHelper;
import com.valneria.apm.cloudcontrol.APMCCStrategy;
import com.valneria.apm.device.ApmLog;
import com.valneria.apm.jni.TApmNativeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class RoutineMonitor implements Runnable, LifecycleListener{

    /**
     * Written by lifecycle callbacks and read by the routine thread, so it is volatile to keep the
     * loop's checks current.
     */
    private volatile boolean inBackground;
    private volatile boolean levelMarked;
    private Context context;
    private int pssIntervals;
    private int batteryIntervals;
    private int netIntervals;
    private int oomIntervals;
    private int freshRateIntervals;
    private Semaphore backgroundSem = new Semaphore(0);
    private Semaphore levelSem = new Semaphore(0);
    /**
     * Highest PSS seen since run started; it is reset to 0 at the start of run.
     */
    private volatile int maxPss;
    private boolean localSettle = false;
    /**
     * Stays -1 if the package lookup fails, which makes the network step skip per-uid traffic.
     */
    private int uid = -1;
    private volatile boolean gfxEnabled = false;

    /**
     * Static, so frame counts carry over between instances and into the first pass of a new
     * thread.
     */
    private static int lastFrames = 0;
    private static long lastFrameTime = 0;
    private static List<Float> fpsSamples = new ArrayList<>(); // one fps value per loop pass


    public RoutineMonitor(Context context, APMCCStrategy strategy) {
        this.pssIntervals = strategy.getPssIntervals();
        this.batteryIntervals = strategy.getBatteryIntervals();
        this.netIntervals = strategy.getNetTrafficIntervals();
        this.oomIntervals = strategy.getOomMemFactorIntervals();
        this.freshRateIntervals = strategy.getFreshRateIntervals();
        this.gfxEnabled = strategy.isFeatureEnabled("QUALCOMM_GFX");

        // Context is only stored under the same condition startRoutine uses to start the thread.
        if (this.pssIntervals != 0 || this.batteryIntervals != 0 || this.netIntervals != 0) {
            this.inBackground = false;
            this.context = context;
            this.levelMarked = false;
            this.maxPss = 0;
        }

        localSettle = strategy.isFeatureEnabled("LOCAL_SETTLE");
        if (localSettle) {
            ApmLog.info("local settlement enabled");
        } else {
            ApmLog.info("local settlement disabled");
        }

        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                ApplicationInfo applicationInfo = pm.getPackageInfo(context.getPackageName(), 0).applicationInfo;
                uid = applicationInfo.uid;
            } catch (PackageManager.NameNotFoundException e) {
                ApmLog.error("failed to get Uid");
            }
        }
    }

    @Override
    public void onEnterBackground() {
        this.inBackground = true;
    }

    public void setGfxEnabled(boolean enabled) {
        gfxEnabled = enabled;
    }

    @Override
    public void onEnterForeground() {
        if (inBackground) {
            this.inBackground = false;
            backgroundSem.release();
        }
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Each call adds a permit, so permits can build up; the wait loop in run rechecks the flag
     * instead of trusting one permit.
     */
    public void markLevel() {
        this.levelMarked = true;
        levelSem.release();
    }

    /**
     * Takes effect at the next pass: the pass in progress finishes posting first.
     */
    public void unmarkLevel() {
        this.levelMarked = false;
    }

    public void startRoutine() {
        // An instance with only OOM or refresh-rate intervals set never starts sampling.
        if (this.pssIntervals == 0 && this.batteryIntervals == 0 && this.netIntervals == 0) {
            return;
        }

        Thread t = new Thread(this);
        t.setName("APM-RoutineThread");
        t.start();
    }

    public void run() {
        this.maxPss = 0;
        MemoryMonitor.MemorySnapshot snapshot = new MemoryMonitor.MemorySnapshot();

        int cnt = 0;

        int refreshRate = 0;

        while(true) {
            if (localSettle) {
                int currentNativeFrames = TApmNativeHelper.getNativeFrames();
                long currentFrameTime = System.currentTimeMillis();
                // Needs a previous reading and strictly increasing frames and time, so the first
                // pass, a frame-counter reset or a clock step backwards only refresh the baseline.
                if (lastFrames != 0
                        && currentNativeFrames > lastFrames
                        && lastFrameTime != 0
                        && currentFrameTime > lastFrameTime) {
                    // For example, 120 new frames over 2000 ms gives 120 / 2.0 = 60 fps.
                    float fps = (currentNativeFrames - lastFrames) / ((currentFrameTime - lastFrameTime) / 1000.0f);
                    // Samples are added under the list's own lock, so any reader must lock the
                    // same object.
                    synchronized (fpsSamples) {
                        fpsSamples.add(fps);
                    }
                }
                lastFrames = currentNativeFrames;
                lastFrameTime = currentFrameTime;
            }

            // If the wait is interrupted, the loop rechecks the flag and waits again rather than
            // exiting.
            while (!this.levelMarked) {
                try {
                    ApmLog.debug("level is not mark, wait");
                    levelSem.acquire();
                    ApmLog.debug("level is marked, wakeup");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // onEnterForeground releases a permit only on a real background-to-foreground change,
            // which ends this wait.
            while (inBackground) {
                try {
                    ApmLog.debug("Routine current state is background, wait");
                    backgroundSem.acquire();
                    ApmLog.debug("Routine current state wakwup");
                } catch(InterruptedException e) {
                    ApmLog.warn("acquire mFbSem " + e.getMessage());
                }
            }

            if (this.pssIntervals != 0) {
                // cnt starts at 0, so the first pass always takes a fresh snapshot. Between
                // snapshots the last values are reposted, so the native side still gets one PSS
                // report per pass; with an interval of 5, passes 0, 5 and 10 sample.
                if (cnt % pssIntervals == 0) {
                    snapshot = MemoryMonitor.getMemorySnapshot(context, gfxEnabled);

                    TApmNativeHelper.postPssValue(snapshot.pss, snapshot.java, snapshot.nativeheap, snapshot.code);
                    if (snapshot.pss > maxPss) {
                        maxPss = snapshot.pss;
                    }
                    ApmLog.verbose("PSS SZ: " + snapshot.pss);
                } else {
                    TApmNativeHelper.postPssValue(snapshot.pss, snapshot.java, snapshot.nativeheap, snapshot.code);
                }
            }
            if (this.batteryIntervals != 0 && cnt % this.batteryIntervals == 0) {
                CacheHelper.collectBatteryInfo(context);
            }

            if (this.netIntervals != 0 && cnt % this.netIntervals == 0) {
                try {
                    // Per-uid counters are posted with code 1 only on API 28 and above once uid is
                    // known. Device totals are always posted with code 2.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && uid != -1) {
                        TApmNativeHelper.postNetTraffic(
                                1,
                                TrafficStats.getUidTxBytes(uid),
                                TrafficStats.getUidTxPackets(uid),
                                TrafficStats.getUidRxBytes(uid),
                                TrafficStats.getUidRxPackets(uid));
                    }
                    TApmNativeHelper.postNetTraffic(
                            2,
                            TrafficStats.getTotalTxBytes(),
                            TrafficStats.getTotalTxPackets(),
                            TrafficStats.getTotalRxBytes(),
                            TrafficStats.getTotalRxPackets());
                } catch (Exception e) {
                    ApmLog.error("System error while get traffic stats");
                }
            }

            if (this.oomIntervals != 0 && cnt % this.oomIntervals == 0) {
                int oomMemFactor = MemoryMonitor.getOomMemFactor();
                TApmNativeHelper.postOomMemFactor(oomMemFactor);
            }

            if (this.freshRateIntervals != 0) {
                if (cnt % this.freshRateIntervals == 0) {
                    try {
                        // The cast truncates, so 59.94 Hz becomes 59. If the lookup throws, the
                        // previous value (0 at first) is posted again.
                        refreshRate = (int) ((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRefreshRate();
                    } catch (Exception e) {
                        ApmLog.verbose(e.getMessage());
                    }
                }
                TApmNativeHelper.postFreshRate(refreshRate);
            }



            // Intervals count passes, and each pass sleeps for 1000 ms after its sampling work and
            // any waits, so one unit is at least one second.
            cnt++;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {

            }
        }
    }
}
