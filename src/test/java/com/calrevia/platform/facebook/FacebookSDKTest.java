package com.calrevia.platform.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.calrevia.RecordingListener;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FacebookSDKTest {
    private static final String ACCOUNT = "{\"id\":\"1001\",\"token\":\"tk\",\"name\":\"Ann\",\"email\":\"ann@example.com\","
            + "\"friends\":[{\"id\":\"1002\",\"name\":\"Bo\"},{\"id\":\"1003\",\"name\":\"Cy\"}]}";
    private static final String ANN = "login SUCCESS |1001|tk|Ann|ann@example.com|{}";

    private Activity activity;
    private FacebookSDK sdk;
    private RecordingListener listener;

    @Before
    public void setUp() throws Exception {
        // FacebookSdk keeps its initialized flag statically. Resetting it lets each test choose
        // when the SDK initializes.
        Field initialized = FacebookSdk.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        // No access token carries over from an earlier test.
        AccessToken.setCurrentAccessToken(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new FacebookSDK();
        listener = new RecordingListener();
        sdk.init("", listener);
    }

    private void start() {
        // SDK init comes first and onActivityCreate second; the last test uses the reverse order.
        FacebookSdk.sdkInitialize(activity);
        sdk.onActivityCreate(activity);
    }

    private void installFacebookApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.facebook.katana";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // With the Facebook app installed, login opens FacebookActivity.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** The player answers the screen that the plug-in started; the game forwards the result. */
    private void answer(int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Every flow checked here has to go through FacebookActivity.
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        sdk.onActivityResult(activity, started.requestCode, resultCode, data);
        // Runs callbacks posted to the main thread before the listener is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void logIn() {
        sdk.sendStringData(activity, "fb_login", "");
        answer(Activity.RESULT_OK, new Intent().putExtra(FacebookActivity.EXTRA_ACCOUNT, ACCOUNT));
    }

    @Test
    public void loginReportsTheAccountAfterTheProfileRequest() {
        installFacebookApp();
        start();
        logIn();
        assertEquals(Arrays.asList(ANN), listener.results);
    }

    @Test
    public void loginThroughChromeCancelledOrFailed() throws Exception {
        // A service that answers the Custom Tabs action is enough for login to go through the
        // browser.
        ComponentName tabs = new ComponentName("com.android.chrome", "CustomTabsService");
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(tabs);
        shadowOf(activity.getPackageManager()).addIntentFilterForService(tabs,
                new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        start();
        sdk.sendStringData(activity, "fb_login", "");
        answer(Activity.RESULT_CANCELED, null);
        sdk.sendStringData(activity, "fb_login", "");
        answer(Activity.RESULT_CANCELED, new Intent().putExtra(FacebookActivity.EXTRA_ERROR, "denied"));
        // A cancel with no data reports CANCER; a cancel with an error extra reports ERROR and
        // that text.
        assertEquals(Arrays.asList("login CANCER |||||{}", "login ERROR denied|||||{}"), listener.results);
    }

    @Test
    public void loginWithoutFacebookOrChromeAsksForTheApp() {
        start();
        sdk.sendStringData(activity, "fb_login", "");
        // With neither the app nor Custom Tabs, no screen opens, and the listener is asked to
        // install the app.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("login FACEBOOK_NEED_INSTALL_APP Please install the Facebook app first|||||{}"),
                listener.results);
    }

    @Test
    public void myInfoReportsTheProfile() {
        installFacebookApp();
        start();
        logIn();
        sdk.sendStringData(activity, "fb_query_myinfo", "");
        shadowOf(Looper.getMainLooper()).idle();
        // The profile query reports through loginCallback too, so ANN appears twice.
        assertEquals(Arrays.asList(ANN, ANN), listener.results);
    }

    @Test
    public void friendListReachesTheListener() {
        installFacebookApp();
        start();
        logIn();
        sdk.sendStringData(activity, "fb_query_friend_list", "");
        shadowOf(Looper.getMainLooper()).idle();
        // The account's id and name come back as openId and nickName.
        assertEquals("friends SUCCESS [{\"openId\":\"1002\",\"nickName\":\"Bo\"},{\"openId\":\"1003\",\"nickName\":\"Cy\"}]",
                listener.results.get(1));
    }

    @Test
    public void logoutEndsTheSession() {
        installFacebookApp();
        start();
        logIn();
        sdk.sendStringData(activity, "fb_logout", "");
        sdk.sendStringData(activity, "fb_query_myinfo", "");
        shadowOf(Looper.getMainLooper()).idle();
        // No idle follows this call, so the friend-list failure has to be reported at once.
        sdk.sendStringData(activity, "fb_query_friend_list", "");
        // After logout the profile query fails for lack of a token instead of returning the old
        // profile.
        assertEquals("login ERROR No access token|||||{}", listener.results.get(1));
        assertEquals("friends ERROR No access token", listener.results.get(2));
    }

    @Test
    public void sharesReportTheirOutcome() {
        start();
        // Shares need no Facebook app installed.
        sdk.sendBytesData(activity, "fb_share_img", new byte[] {1, 2, 3});
        // A plain OK intent reports SUCCESS with an empty message.
        answer(Activity.RESULT_OK, new Intent());
        sdk.sendStringData(activity, "fb_share_link", "https://example.com/game");
        answer(Activity.RESULT_CANCELED, null);
        sdk.sendStringData(activity, "fb_share_vedio", "file:///sdcard/clip.mp4");
        answer(Activity.RESULT_CANCELED, new Intent().putExtra(FacebookActivity.EXTRA_ERROR, "upload failed"));
        assertEquals(Arrays.asList("share SUCCESS ", "share CANCER ", "share ERROR upload failed"), listener.results);
    }

    @Test
    public void callbacksRegisterOnceTheSdkIsInitializedLater() {
        // onActivityCreate runs before SDK init, yet results must still reach the listener.
        installFacebookApp();
        sdk.onActivityCreate(activity);
        FacebookSdk.sdkInitialize(activity);
        sdk.sendBytesData(activity, "fb_share_img", new byte[] {1, 2, 3});
        answer(Activity.RESULT_OK, new Intent());
        logIn();
        assertEquals(Arrays.asList("share SUCCESS ", ANN), listener.results);
    }
}
