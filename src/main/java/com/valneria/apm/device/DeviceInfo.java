/*
 * Collects a one-time snapshot of the device, app, CPU, memory, storage, GPU and screen, and hands
 * it to the native layer. The constructor runs `loadStaticInfo` first, then fills the remaining
 * fields from `Build`, the package manager, sysfs and procfs reads, and the window manager. It
 * ends by passing everything to `TApmNativeHelper` in two calls. The static readers fall back to
 * defaults such as 8 cores, -1, 0, "NA" or "N/A" rather than throwing. Their results can be used
 * without an instance, and CPU frequencies are cached in a static pair shared by all callers.
 */
package com.valneria.apm.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.valneria.apm.apm.EngineMetaInfoHandler;
import com.valneria.apm.jni.TApmNativeHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.TimeZone;

/**
 * save the information of device.
 */

public class DeviceInfo {

    /**
     * Set from `Build.VERSION.SDK_INT` in `loadStaticInfo` and passed to the native layer.
     */
    private int sdkVersion;

    /**
     * Taken from `PackageInfo.versionCode`; it is -1 when `appVersion` cannot resolve the package.
     */
    public int appVersionCode;
    /**
     * save the TDM report Id
     */
    public String tdmId = "";
    /**
     * Manufacturer
     */
    public String manufacturer = "";
    /**
     * Mobile Model
     */
    public String model = "";
    /**
     * Mobile Brand
     */
    public String brand = "";
    /**
     * the package of app
     */
    public String packageName = "";
    /**
     *   number of cpu core
     */
    public long cpuCoreCount = 0;
    /**
     * first value of the cpu frequency range (highest per-core max frequency, MHz)
     */
    public long cpuMinFreq = 0;
    /**
     *   second value of the cpu frequency range (lowest per-core max frequency, MHz)
     */
    public long cpuMaxFreq = 0;

    /**
     * Filled by a second `readSocModel` call in the constructor, so it matches `socName` in
     * content; only `socName` is sent to native code.
     */
    public String socModel = "";

    /**
     * Always 0 here, but still occupies its slot in the native device-info call.
     */
    private int reserved1;

    private int reserved2;
    /**
     * Operating System Version
     */
    public String osVersion = "";
    /**
     * Total Memory(M)
     */
    public long memTotal = 0;
    /**
     * TDM channel
     */
    public String tdmChannel = "";
    /**
     * TDM version
     */
    public String tdmVersion = "";

    /**
     * Copied from `TdmInfo` only when the TDM class is present; otherwise it stays 0.
     */
    public long tdmTimestamp;
    /**
     * TDM region
     */
    public String tdmRegion = "";
    /**
     * Region
     */
    private String countryCode = "";
    /**
     * Short, non-daylight display name of the default time zone; it is forced to "" if null.
     */
    private String timeZoneName = "";

    /**
     * Supported CPU ABIs
     */
    private String cpuAbi = "";

    /**
     * Never set here; reported to the native layer as is
     */
    private String extraInfo = "";

    /**
     * Result of `readSocModel` ("NA", "N/A" or a lowercased hardware string); this is the value
     * given to `initNativeDeviceInfo`.
     */
    private String socName = "";

    /**
     * Screen width
     */
    private int screenWidth = 0;

    /**
     * Screen height
     */
    private int screenHeight = 0;

    /**
     * Application Version Name
     */
    public String appVersionName = "";

    /**
     *  GPU Manufacturer
     */
    public String gpuVendor = "";

    /**
     * GPU Rendering Model
     */
    public String gpuRender = "";

    /**
     * GPU Rendering Version
     */
    public String gpuVersion = "";

    /**
     * App key
     */
    public String appKey = "";

    /**
     * App external files dir
     */
    public String externalPath = "";


    /**
     * Kept so that `loadStaticInfo` can query storage and GPU info after the constructor assigns
     * it; it must be set before that call.
     */
    private Context context;


    /**
     * Fills every field and then registers them natively. Everything runs inside one try, so an
     * exception at any step skips both native calls and leaves later fields at their defaults.
     */
    public DeviceInfo(Context context, String key) {
        this.context = context;

        try {
            // Must run first, because it sets the TDM fields, country, time zone, storage, SDK
            // version and ABI that the native call below reads.
            loadStaticInfo();


            Pair<String, Integer> pair = appVersion(context);
            appVersionName = pair.first();
            appVersionCode = pair.second();
            appKey = key;

            // Fetches GPU info a second time; these values overwrite the ones `loadStaticInfo`
            // already stored.
            EngineMetaInfoHandler.GpuInfo gpuInfo = EngineMetaInfoHandler.getGpuInfo(this.context, true);


            gpuVendor = gpuInfo.getVendor();
            gpuRender = gpuInfo.getRender();
            gpuVersion = gpuInfo.getVersion();

            socName = readSocModel();
            ApmLog.i("SOC: " + socName);
            // In MB; -1 on a read or parse failure and 0 for an empty meminfo file, and the value
            // is narrowed to int for native code.
            memTotal = readMemTotalMb();
            try {
                // An empty name asks for the app's external files root; a null result, for example
                // when no external storage is available, leaves `externalPath` as "".
                File externalDir = context.getExternalFilesDir("");
                if (externalDir != null) {
                    externalPath = externalDir.getPath();
                }
            }
            catch (Exception e) {
                ApmLog.e("get external path error");
                externalPath = "";
            }




            manufacturer = Build.MANUFACTURER;
            brand = Build.BRAND;
            model = Build.MODEL;
            packageName = context.getPackageName();
            // Also bounds how many per-core sysfs files `cpuFreqRange` reads.
            cpuCoreCount = countCpuCores();
            // Converts GHz to MHz, e.g. 2.85 becomes 2850. The second call on the next line reuses
            // the cached pair when both values are positive, so sysfs is normally read only once.
            cpuMinFreq =  (int)(  cpuFreqRange((int) cpuCoreCount).first()  *1000.0f);
            cpuMaxFreq =  (int)(  cpuFreqRange((int) cpuCoreCount).second() *1000.0f);
            socModel = readSocModel();
            osVersion = Build.VERSION.RELEASE;
            // Left at its default zero values if the window manager is missing or throws, so the
            // width, height and dpi sent to native code would be 0.
            DisplayMetrics displayMetrics = new DisplayMetrics();




            try {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null) {
                    // `getRealMetrics` includes system bar areas; older releases only offer
                    // `getMetrics`, which excludes them.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
                    } else {
                        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                    }

                }
            }
            catch (Exception e) {
                ApmLog.i("get display info error" + e.getMessage());
            }
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;


            // Argument order must match the native signature exactly. `rootScore()` is evaluated
            // here, during the call.
            TApmNativeHelper.initNativeDeviceInfo(tdmVersion, tdmChannel, manufacturer, model, cpuAbi,
                    gpuVendor, gpuRender, gpuVersion, (int)cpuCoreCount, (int)memTotal, (int) cpuMinFreq, (int) cpuMaxFreq,
                    sdkVersion, osVersion, tdmChannel, socName,
                    storageTotal, storageAvailable, reserved1, reserved2, countryCode, timeZoneName, extraInfo,
                    tdmRegion, appKey, externalPath, screenWidth, screenHeight, rootScore(), displayMetrics.xdpi, displayMetrics.ydpi);
            // Engine metadata comes from the shared handler instance and is sent with the GPU
            // strings gathered above; the two boolean flags travel as 1 or 0.
            EngineMetaInfoHandler engineMetaInfoHandler = EngineMetaInfoHandler.getInstance();
            TApmNativeHelper.nativeSetEngineInfo(gpuVendor, gpuRender, gpuVersion, engineMetaInfoHandler.getEngineName(), engineMetaInfoHandler.getEngineVersion(),
                    engineMetaInfoHandler.getEngineBuild(), engineMetaInfoHandler.isEngineDebug() ? 1 : 0, engineMetaInfoHandler.getEngineExtra(), engineMetaInfoHandler.isEngineRelease() ? 1 : 0);

        } catch (Exception e) {
            ApmLog.e("init error: " + e.getMessage());
        }

    }


    /**
     * Selects which sysfs file `readCpuFreq` opens.
     */
    enum CpuFreqType {
        MIN,
        MAX
    }


    /**
     * Reads one core's frequency file (the kernel reports kHz) and converts it to GHz rounded up
     * to two decimals. For example, 2841600 becomes 2.8416 and then 2.85. It returns 0 for an
     * empty file and -1 for an I/O or parse error or a null type.
     */
    private static float readCpuFreq(int coreID, CpuFreqType cpuFreqType) {
        String filePath = "";
        if (cpuFreqType == CpuFreqType.MIN) {
            filePath = "/sys/devices/system/cpu/cpu" + coreID + "/cpufreq/cpuinfo_min_freq";
        } else if (cpuFreqType == CpuFreqType.MAX) {
            filePath = "/sys/devices/system/cpu/cpu" + coreID + "/cpufreq/cpuinfo_max_freq";
        } else {
            return -1f;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(filePath)), StandardCharsets.UTF_8));
            String line = reader.readLine();
            if (line == null) {
                return 0.0f;
            }
            line = line.trim();
            if ("".equals(line.trim())) {
                return 0.0f;
            }else
            {
                float hz = Float.parseFloat(line.trim());
                float ghz = hz / 1000000;
                // Going through `Float.toString` keeps the decimal form seen in the file, so
                // rounding up does not act on binary float noise.
                BigDecimal bg = new BigDecimal(Float.toString(ghz));
                ghz = bg.setScale(2, BigDecimal.ROUND_UP).floatValue();
                return ghz;
            }
        } catch (IOException ex) {
            return -1.0f;
        } catch (NumberFormatException nex) {
            return -1.0f;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
            }
        }
    }



    /**
     * Counts entries in /sys/devices/system/cpu accepted by `CpuDirFilter`. A null listing, an
     * exception, a count of 0 or a count of 32 or more all yield 8; for example, 40 matches also
     * returns 8.
     */
    public static int countCpuCores() {
        int ret = 8;
        try {
            File dir = new File("/sys/devices/system/cpu/");
            FileFilter filter = new CpuDirFilter();
            File[] files = dir.listFiles(filter);
            ret = files != null ? files.length : 8;
        } catch (Exception ignored) {
        }
        ret = ret < 32 ? ret : 8;
        return ret > 0 ? ret : 8;
    }




    /**
     * Holds (highest, lowest) GHz. The -1 start values make the first `cpuFreqRange` call read
     * sysfs.
     */
    private static Pair<Float, Float> cpuFreqCache = new Pair<>(-1f, -1f);

    //获取 CPU 频率: (highest, lowest) of the per-core max frequencies in GHz, cached once both are positive
    static Pair<Float, Float> cpuFreqRange(int coreNum) {
        // Only per-core max-frequency files are read, so the pair spans the cores' top speeds.
        // Readings at or below 0.1 GHz, including the 0 and -1 error codes, are ignored. With
        // cores at 1.8, 1.8, 2.42 and 2.85 the result is (2.85, 1.8).
        float maxFreq = 0;
        float minFreq = 10;
        // If no core gave a valid reading, the pair stored below is (0, 10); this check then
        // fails, and every later call reads sysfs again.
        if (cpuFreqCache.first() > 0 && cpuFreqCache.second() > 0) {
            return cpuFreqCache;
        }

        for (int coreId = 0; coreId < coreNum; coreId++) {
            float readFreq = readCpuFreq(coreId, CpuFreqType.MAX);

            if (readFreq > 0.1f && readFreq < minFreq) {
                minFreq = readFreq;
            }

            if (readFreq > 0.1f && maxFreq < readFreq) {
                maxFreq = readFreq;
            }
        }

        ApmLog.d("FREQ: " + minFreq + "  " + maxFreq);
        cpuFreqCache = new Pair<>(maxFreq, minFreq);
        return cpuFreqCache;
    }


    private int storageTotal;
    private int storageAvailable;


    /**
     * Reports the data partition in MB as (total, available); it returns (0, 0) when there is no
     * data directory.
     */
    public static Pair<Long, Long> storageInfo(Context context) {
        File file = Environment.getDataDirectory();
        if (file == null) {
            return new Pair<Long, Long>(0L, 0L);
        }
        return storageStatsOf(file);
    }

    /**
     * 文件所在分区的容量(MB)
     *
     * @return 第一个元素为总容量，第二个为剩余容量
     */
    private static Pair<Long, Long> storageStatsOf(File file) {
        // Shifting by 20 turns bytes into MB, e.g. 30,000,000 blocks of 4096 bytes make
        // 122,880,000,000 bytes, or 117187 MB. The long-returning `StatFs` getters are used when
        // available so large partitions do not overflow.
        if (file == null) {
            return new Pair<>(0L, 0L);
        }

        String path = file.getPath();
        StatFs stat = new StatFs(path);
        long blockSize;
        long blockCount;
        long availableBlocks;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            blockCount = stat.getBlockCountLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            blockCount = stat.getBlockCount();
            availableBlocks = stat.getAvailableBlocks();
        }
        Long available = (availableBlocks * blockSize) >> 20;
        Long total = (blockCount * blockSize) >> 20;
        return new Pair<Long, Long>(total, available);
    }


    /**
     * Returns ("N/A", -1) when the context, application info or package manager is null, when the
     * package is not found, or when `versionName` is null.
     */
    public static Pair<String, Integer> appVersion(Context context) {
        if (context == null) {
            return new Pair<>("N/A", -1);
        }

        if (context.getApplicationInfo() == null) {
            return new Pair<>("N/A", -1);
        }


        PackageManager manager = context.getPackageManager();

        if (null != manager) {
            PackageInfo info = null;
            try {
                info = manager.getPackageInfo(context.getPackageName(), 0);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (null != info && null != info.versionName) {
                return new Pair<String, Integer>(info.versionName, info.versionCode);
            }
        }
        return new Pair<>("N/A", -1);
    }

    /**
     * Takes the first /proc/cpuinfo line containing "Hardware" and keeps the text between its
     * first and second colon, lowercased and without the Qualcomm prefix. For example, "Hardware :
     * Qualcomm Technologies, Inc SM8150" gives "sm8150". It returns "NA" when no such line exists
     * and "N/A" when reading throws.
     */
    public static String readSocModel() {
        String strSoC = "NA";
        BufferedReader reader = null;
        try {
            FileInputStream is = new FileInputStream("/proc/cpuinfo");
            InputStreamReader streamReader = new InputStreamReader(is, StandardCharsets.UTF_8);
            reader = new BufferedReader(streamReader, 8 * 1024);
            String line;
            while (null != (line = reader.readLine())) {
                if (line.contains("Hardware")) {
                    String[] parts = line.split(":");
                    if (null != parts && parts.length >= 2) {
                        if (null != parts[1]) {
                            strSoC = parts[1].trim().toLowerCase(Locale.ENGLISH);
                            final String prefix = "qualcomm technologies, inc ";
                            if (strSoC.startsWith(prefix)) {
                                if (strSoC.length() > prefix.length()) {
                                    strSoC = strSoC.substring(prefix.length()).trim();
                                    if (null == strSoC || strSoC.length() == 0) {
                                        strSoC = "NA";
                                    }
                                }
                            }
                        } else {
                            strSoC = "NA";
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            strSoC = "N/A";
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return strSoC;
    }

    /**
     * Parses the first /proc/meminfo line, e.g. "MemTotal: 7812345 kB", where index 1 is the kB
     * count, and shifts it by 10 to get MB (7629). A line with no second token throws inside the
     * try and returns -1; an empty file returns 0.
     */
    public static int readMemTotalMb() {
        BufferedReader reader = null;
        try {
            FileInputStream is = new FileInputStream("/proc/meminfo");
            InputStreamReader streamReader = new InputStreamReader(is, StandardCharsets.UTF_8);
            reader = new BufferedReader(streamReader, 8 * 1024);
            String line = reader.readLine();
            if (null != line) {
                String[] parts = line.split("\\s+");
                if (null != parts && parts.length >= 1) {
                    int memTotalKb = Integer.valueOf(parts[1]);
                    int memTotalMb = memTotalKb >> 10;
                    return memTotalMb;
                }
                return -1;
            }
        } catch (Exception ignored) {
            return -1;
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Matches on the concatenated ABI string, so it is true if any supported ABI names x86.
     */
    public static boolean isX86() {
        return readCpuAbi().toLowerCase().contains("x86");
    }

    /**
     * Scores 1 plus the number of listed paths checked before the first existing one, e.g. a hit
     * on "/sbin/su" (third entry) gives 3 and the last entry gives 18. It returns 0 when none
     * exist, and 100 whenever `Build.TAGS` contains "test-keys", whatever the files show.
     */
    public static int rootScore() {
        int score = 1;
        boolean suExists = false;
        for (String path : suPaths) {
            File file = new File(path);
            if (file.exists()) {
                suExists = true;
                break;
            } else {
                score++;
            }
        }

        if (null != Build.TAGS && Build.TAGS.contains("test-keys")) {
            return 100;
        }

        return suExists ? score : 0;
    }

    /**
     * Order matters: a path's position sets the score that `rootScore` returns when it is the
     * first one found.
     */
    private static final String[] suPaths = new String[]{
            "/su",
            "/su/bin/su",
            "/sbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/data/local/su",
            "/system/xbin/su",
            "/system/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",

            "/system/bin/cufsdosck",
            "/system/xbin/cufsdosck",
            "/system/bin/cufsmgr",
            "/system/xbin/cufsmgr",
            "/system/bin/cufaevdd",
            "/system/xbin/cufaevdd",
            "/system/bin/conbb",
            "/system/xbin/conbb"
    };

    /**
     * Joins the supported ABIs with no separator, e.g. "arm64-v8aarmeabi-v7aarmeabi"; it returns
     * "na" if the array is null and uses the single `Build.CPU_ABI` before Lollipop.
     */
    private static String readCpuAbi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StringBuffer buffer = new StringBuffer();
            String[] abis = Build.SUPPORTED_ABIS;
            if (null == abis) {
                return "na";
            }
            for (int i = 0; i < abis.length; i++) {
                buffer.append(abis[i]);
            }
            return buffer.toString();
        } else {
            return Build.CPU_ABI;
        }
    }


    private void loadStaticInfo() {
        try {
            // Probes for the TDM class so that `TdmInfo` is built only when it exists. Only
            // `ClassNotFoundException` is caught here; other failures propagate to the
            // constructor's catch.
            Class.forName("com.tdatamaster.tdm.TDataMaster");
            TdmInfo tdmInfo = new TdmInfo();

            tdmId = tdmInfo.id;

            tdmChannel = tdmInfo.channel;
            tdmVersion = tdmInfo.version;
            tdmTimestamp = tdmInfo.timestamp;
            tdmRegion = tdmInfo.region;
        } catch (ClassNotFoundException e) {
            ApmLog.i("do not use tdm info");
        }

        countryCode = Locale.getDefault().getCountry();
        if (countryCode == null) {
            countryCode = "";
        }
        timeZoneName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        if (timeZoneName == null) {
            timeZoneName = "";
        }

        // MB values are narrowed to int to fit the native parameters.
        Pair<Long, Long> storage = storageInfo(context);
        storageTotal = storage.first().intValue();
        storageAvailable = storage.second().intValue();
        reserved1 = 0;
        reserved2 = 0;
        sdkVersion = Build.VERSION.SDK_INT;
        cpuAbi = readCpuAbi();
        // These GPU values are replaced by the constructor's own fetch right after this method
        // returns.
        EngineMetaInfoHandler.GpuInfo gpuInfo = EngineMetaInfoHandler.getGpuInfo(context, true);
        gpuVendor = gpuInfo.getVendor();
        gpuRender = gpuInfo.getRender();
        gpuVersion = gpuInfo.getVersion();

    }
}
