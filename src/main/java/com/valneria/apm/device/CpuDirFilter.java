package com.valneria.apm.device;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the per-core folders cpu0, cpu1, ... of /sys/devices/system/cpu.
 */
public class CpuDirFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        // matches() tests the whole name: "cpu12" passes, "cpufreq" and "cpuidle" fail.
        return file.getName().matches("cpu[0-9]+");
    }
}
