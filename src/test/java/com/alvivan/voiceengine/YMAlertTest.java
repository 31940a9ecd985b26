package com.alvivan.voiceengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.alvivan.voiceengine.mgr.AlviVanManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YMAlertTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears any manager context left by another test; only the fallback test sets one.
        AlviVanManager.setContext(null);
    }

    private static List<String> events() {
        List<String> events = new ArrayList<>();
        // The engine's callback events are read back from the NativeEngine log tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeEngine")) {
            events.add(item.msg);
        }
        return events;
    }

    private static void idle() {
        // Showing the dialog and handling clicks are posted to the main looper; idle runs them
        // before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickOn(int button) {
        YMAlert.showRecordAlert(activity, "Record", "Allow recording?", "OK", "Cancel");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Each call shows a new dialog, so getLatestAlertDialog returns the one just shown.
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void okCancelAndBackReportTheirCodes() {
        clickOn(DialogInterface.BUTTON_POSITIVE);
        clickOn(DialogInterface.BUTTON_NEGATIVE);
        // With a null negative label there is no Cancel button, but cancelling still reports -206.
        YMAlert.showRecordAlert(activity, "Record", "Allow recording?", "OK", null);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertEquals(3, events().size());
        // Event 79 carries the result: 0 for OK, and -206 for the Cancel button or a cancel.
        assertEquals("SendCbEvent 79 0  ", events().get(0));
        assertEquals("SendCbEvent 79 -206  ", events().get(1));
        assertEquals("SendCbEvent 79 -206  ", events().get(2));
    }

    @Test
    public void noActivityOrNoTitleReportsErrorWithoutDialog() {
        // A missing activity with no manager context, or a missing title, reports -2 and shows no
        // dialog.
        YMAlert.showRecordAlert(null, "Record", "Allow recording?", "OK", "Cancel");
        YMAlert.showRecordAlert(activity, null, "Allow recording?", "OK", "Cancel");
        idle();
        // Null proves that neither call built a dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, events().size());
        assertEquals("SendCbEvent 79 -2  ", events().get(0));
        assertEquals("SendCbEvent 79 -2  ", events().get(1));
    }

    @Test
    public void nullContextFallsBackToTheManagersContext() {
        AlviVanManager.setContext(activity);
        YMAlert.showRecordAlert(null, "Record", "Allow recording?", "OK", null);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog came up on the manager's activity, and OK reports 0 as usual.
        assertEquals("SendCbEvent 79 0  ", events().get(0));
    }
}
