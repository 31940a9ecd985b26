/*
 * Samples this process's memory. A snapshot holds total PSS and the Java-heap, native-heap and
 * code figures from Debug.MemoryInfo, with GPU memory from the kgsl files optionally added.
 * getOomMemFactor gives the last trim level. Values that fail to parse and files that can't be
 * read count as zero instead of throwing.
 */
package com.valneria.apm.apm;

import android.app.ActivityManager;
import android.os.Debug;
import android.os.Process;

import com.valneria.apm.device.ApmLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemoryMonitor {

    /**
     * The process's memory in KB.
     */
    public static class MemorySnapshot {
        public int pss = 0;
        public int java = 0;
        public int nativeheap = 0;
        public int code = 0;
    }

    /**
     * With gfx on, the GPU memory that Qualcomm's driver reports for this process is added to PSS.
     */
    public static MemorySnapshot getMemorySnapshot(android.content.Context context, boolean gfxEnabled) {
        MemorySnapshot snapshot = new MemorySnapshot();
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        snapshot.pss = memoryInfo.getTotalPss();
        // getMemoryStat gives these figures as text in KB; parseKb turns a missing or non-numeric
        // value into 0.
        snapshot.java = parseKb(memoryInfo.getMemoryStat("summary.java-heap"));
        snapshot.nativeheap = parseKb(memoryInfo.getMemoryStat("summary.native-heap"));
        snapshot.code = parseKb(memoryInfo.getMemoryStat("summary.code"));
        if (gfxEnabled) {
            // Qualcomm's kgsl driver keeps a directory per process id. Where it is absent,
            // readBytes fails and adds 0.
            String dir = "/sys/class/kgsl/kgsl/proc/" + Process.myPid() + "/";
            // The files hold byte counts, and shifting right by 10 turns them into KB: 3145728 +
            // 1048576 = 4194304 bytes, and 4194304 >> 10 = 4096 KB is added to PSS.
            snapshot.pss += (int) ((readBytes(dir + "gpumem_mapped") + readBytes(dir + "gpumem_unmapped")) >> 10);
        }
        return snapshot;
    }

    /**
     * How hard the system presses this process for memory: its last trim level.
     */
    public static int getOomMemFactor() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // Fills the given info for the calling process.
        ActivityManager.getMyMemoryState(info);
        return info.lastTrimLevel;
    }

    private static int parseKb(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long readBytes(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line == null ? 0 : Long.parseLong(line.trim());
        } catch (IOException | NumberFormatException e) {
            ApmLog.verbose("gpu memory: " + e.getMessage());
            return 0;
        }
    }
}
