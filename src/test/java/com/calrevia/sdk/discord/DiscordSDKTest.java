/*
 * Drives DiscordSDK under Robolectric: each test sends a command through sendStringData, then
 * plays out the WebView dialog's navigations or its cancel and checks the strings the
 * RecordingListener captured. setUp keeps a fixed order. It starts a local guild-info HTTP server
 * that knows guild 777 as joined, writes the server's URL into the app's meta-data, and only then
 * initialises the config singleton and the SDK. Guild checks answer asynchronously, so those tests
 * poll with awaitResult while idling the main looper.
 */
package com.calrevia.sdk.discord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calrevia.RecordingListener;
import com.calrevia.backend.GuildInfoServer;
import com.calrevia.sdkbase.CalreviaConf;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DiscordSDKTest {
    /**
     * Must match the redirect_uri encoded in the authorize URL below; a navigation to it with a
     * query is what ends a log-in.
     */
    private static final String REDIRECT = "https://example.com/discord/redirect";

    private Activity activity;
    private DiscordSDK sdk;
    private RecordingListener listener;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Port 0 lets the server bind any free port; the real port is read back from its bound
        // address on the next line.
        server = GuildInfoServer.start(0, Collections.singletonList("777"));
        setServerUrl("http://localhost:" + server.getAddress().getPort());
        // Runs after setServerUrl so that the config is read from meta-data that already holds the
        // local server's URL.
        CalreviaConf.getInstance().init(activity);
        sdk = new DiscordSDK();
        listener = new RecordingListener();
        // The SDK gets its listener before the activity, and every test starts from here with an
        // empty listener.results.
        sdk.init("1.0", listener);
        sdk.onActivityCreate(activity);
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the listening socket without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Edits the package info Robolectric keeps for this app, so later reads of the application
     * meta-data see the server-URL key.
     */
    private void setServerUrl(String url) throws PackageManager.NameNotFoundException {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("Calrevia.ServerUrl", url);
    }

    /**
     * Takes the WebView as the first child of the latest dialog's content view, so a change to the
     * dialog's layout would break this cast.
     */
    private WebView page() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Asks the WebView's client whether it takes over the URL: true means the SDK handled it
     * itself, as with the redirect, and false lets the page load.
     */
    private boolean navigate(String url) {
        return shadowOf(page()).getWebViewClient().shouldOverrideUrlLoading(page(), url);
    }

    /**
     * Polls up to 200 times at 25 ms, about five seconds, idling the main looper each round so
     * results posted back to it reach the listener; on timeout it returns quietly and leaves the
     * failure to the assertion.
     */
    private void awaitResult() throws InterruptedException {
        for (int i = 0; i < 200 && listener.results.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loginRedirectWithCodeReportsIt() {
        // The login command takes an empty payload and opens Discord's authorize page with the
        // identify, email and guilds scopes and the percent-encoded redirect.
        sdk.sendStringData(activity, "discord_login", "");
        assertEquals("https://discord.com/api/oauth2/authorize?response_type=code&scope=identify%20email%20guilds"
                + "&client_id=000000000000000000&redirect_uri=https%3A%2F%2Fexample.com%2Fdiscord%2Fredirect",
                shadowOf(page()).getLastLoadedUrl());
        assertFalse(navigate("https://discord.com/login"));
        // The redirect is consumed and closes the dialog; the code appears twice in the result,
        // and the encoded redirect comes back in the trailing map.
        assertTrue(navigate(REDIRECT + "?code=abc123"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("login SUCCESS |abc123|abc123|||{redirect_url=https%3A%2F%2Fexample.com%2Fdiscord%2Fredirect}"),
                listener.results);
    }

    @Test
    public void loginRedirectWithoutCodeOrClosedPageFails() {
        sdk.sendStringData(activity, "discord_login", "");
        // A redirect without a code still ends the page, but it reports ERROR with every field
        // empty.
        assertTrue(navigate(REDIRECT + "?error=access_denied"));
        sdk.sendStringData(activity, "discord_login", "");
        // Cancelling the second dialog acts as the player closing it; idling the looper lets the
        // cancel handling run before the results are checked.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("login ERROR |||||{}", "login CANCER |||||{}"), listener.results);
    }

    @Test
    public void shareWithBadJsonFailsAtOnce() {
        // The JSON has no guildId, so it is rejected before any dialog opens, and the JSON
        // parser's message is passed on.
        sdk.sendStringData(activity, "discord_share", "{\"inviteUrl\":\"https://discord.gg/x\"}");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("share ERROR No value for guildId", listener.results.get(0));
    }

    @Test
    public void shareThenCloseChecksTheGuild() throws Exception {
        sdk.sendStringData(activity, "discord_share", "{\"inviteUrl\":\"https://discord.gg/x\",\"guildId\":\"777\"}");
        // The invite page locks the activity to portrait, and the result restores it to
        // unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("https://discord.gg/x", shadowOf(page()).getLastLoadedUrl());
        // Closing the invite page triggers a guild check of 777 against the local server, which
        // reports it joined, hence SUCCESS with an empty message.
        ShadowDialog.getLatestDialog().cancel();
        awaitResult();
        assertEquals(Arrays.asList("share SUCCESS "), listener.results);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void guildCheckOfAGuildNotJoinedFails() throws Exception {
        // 888 is not among the server's joined guilds, so its join=false answer becomes ERROR,
        // reported under share.
        sdk.sendStringData(activity, "discord_guild_check", "888");
        awaitResult();
        assertEquals(Arrays.asList("share ERROR "), listener.results);
    }

    @Test
    public void guildCheckWithTheServerUnreachableFails() throws Exception {
        // With the server stopped the request gets no answer, which the SDK reports as "no
        // response".
        server.stop(0);
        sdk.sendStringData(activity, "discord_guild_check", "777");
        awaitResult();
        assertEquals(Arrays.asList("share ERROR no response"), listener.results);
    }
}
