/*
 * Tests how ApmSdkImpl picks a device-class level from a QCC configuration. A QCC configuration is
 * a JSON object with a default and groups of rules matched on brand and model, where a rule
 * without brand or model matches any device. Configs come from files in the app's private storage
 * (apm_qcc_finally, apm_qcc_preonce) or are given as text, and each test writes its files before
 * starting the SDK. Without the DEF_DCLS feature in the strategy, no lookup returns a level.
 */
package com.valneria.apm.qcc;

import static com.valneria.apm.ApmTestSupport.calls;
import static com.valneria.apm.ApmTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.valneria.apm.apm.ApmSdkImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class QccTest {
    /**
     * Group g1 gives 4 for google Pixel 8 and, through its catch-all rule, 2 for any other device;
     * default is 1, yet a missing group gives -1009 and not the default.
     */
    private static final String CONFIG =
            "{\"default\":1,\"groups\":{\"g1\":[{\"brand\":\"google\",\"model\":\"Pixel 8\",\"level\":4},{\"level\":2}]}}";
    /**
     * Has a leading comma so it can be appended to FEATURES inside the strategy's feature array.
     */
    private static final String DCLS = ",\"DEF_DCLS\"";
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Writes into the app's private files directory, where the SDK looks for the QCC files by
     * name.
     */
    private void write(String fileName, String text) throws IOException {
        try (FileOutputStream output = app.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            output.write(text.getBytes("UTF-8"));
        }
    }

    @Test
    public void matchingRuleGivesItsLevelThenAnswersFromMemory() throws Exception {
        write("apm_qcc_finally", CONFIG);
        ApmSdkImpl apm = started(DCLS);
        // The first check reads the file and logs setDeviceClass(4); after the file is deleted,
        // the query still answers 4 from memory and logs nothing more.
        assertEquals(4, apm.checkDCLSByQcc("g1", "google", "Pixel 8"));
        app.deleteFile("apm_qcc_finally");
        assertEquals(4, apm.queryDCLSByQcc("g1", "google", "Pixel 8"));
        assertEquals(Arrays.asList("setDeviceClass(4)"), calls("setDeviceClass"));
    }

    @Test
    public void groupWithoutEntryHasNoLevel() throws Exception {
        write("apm_qcc_finally", CONFIG);
        ApmSdkImpl apm = started(DCLS);
        // A group absent from the config gives -1009 the first time, and a repeated check of the
        // same group gives -1003.
        assertEquals(-1009, apm.checkDCLSByQcc("g2", "google", "Pixel 8"));
        assertEquals(-1003, apm.checkDCLSByQcc("g2", "google", "Pixel 8"));
    }

    @Test
    public void noConfigFileAtAll() {
        // With no config file, two fresh instances both give -1007, the same code that text which
        // does not parse gives.
        assertEquals(-1007, started(DCLS).checkDCLSByQcc("g1", "google", "Pixel 8"));
        assertEquals(-1007, started(DCLS).checkDCLSByQcc("g1", "google", "Pixel 8"));
    }

    @Test
    public void configThatDoesNotParseFallsBackToTheBundledOne() throws Exception {
        write("apm_qcc_preonce", "{\"default\":");
        // The written text does not parse, yet app id apm_asset yields 3, a level this test writes
        // nowhere.
        assertEquals(3, started(DCLS, "apm_asset").checkDCLSByQcc("g1", "google", "Pixel 8"));
    }

    @Test
    public void pendingPreOnceFileIsUsedOnceThenKeptAsFallback() throws Exception {
        write("apm_qcc_preonce", CONFIG);
        // The pending preonce file is applied on the first check, then deleted, and its text is
        // kept as apm_qcc_finally.
        assertEquals(4, started(DCLS).checkDCLSByQcc("g1", "google", "Pixel 8"));
        assertFalse(app.getFileStreamPath("apm_qcc_preonce").exists());
        try (Scanner kept = new Scanner(new FileInputStream(app.getFileStreamPath("apm_qcc_finally")), "UTF-8")) {
            assertEquals(CONFIG, kept.nextLine());
        }
    }

    @Test
    public void preOnceFileIsSkippedOutsideTheGrayRange() throws Exception {
        // qcc_gray set to 100 in apm_cfg keeps the preonce file unused, and all twenty fresh
        // instances give -1007.
        app.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE).edit().putInt("qcc_gray", 100).commit();
        write("apm_qcc_preonce", CONFIG);
        for (int i = 0; i < 20; i++) {
            assertEquals(-1007, started(DCLS).checkDCLSByQcc("g1", "google", "Pixel 8"));
        }
    }

    @Test
    public void configGivenAsText() {
        ApmSdkImpl apm = started(DCLS);
        // Text configs follow the same rules: g9 is missing (-1009), Pixel 7 falls to the
        // catch-all rule (2) and unparseable text gives -1007; only the two found levels log
        // setDeviceClass.
        assertEquals(4, apm.checkDCLSByString("g1", CONFIG, "google", "Pixel 8"));
        assertEquals(-1009, apm.checkDCLSByString("g9", CONFIG, "google", "Pixel 8"));
        assertEquals(2, apm.checkDCLSByString("g1", CONFIG, "google", "Pixel 7"));
        assertEquals(-1007, apm.checkDCLSByString("g1", "{", "google", "Pixel 8"));
        assertEquals(Arrays.asList("setDeviceClass(4)", "setDeviceClass(2)"), calls("setDeviceClass"));
    }

    @Test
    public void deviceClassesNeedDefDcls() throws Exception {
        write("apm_qcc_finally", CONFIG);
        // Without DEF_DCLS every lookup returns -1, whether from file, memory or text.
        ApmSdkImpl apm = started("");
        assertEquals(-1, apm.checkDCLSByQcc("g1", "google", "Pixel 8"));
        assertEquals(-1, apm.queryDCLSByQcc("g1", "google", "Pixel 8"));
        assertEquals(-1, apm.checkDCLSByString("g1", CONFIG, "google", "Pixel 8"));
    }
}
