/*
 * Exercises service tags against a local HTTP server started as a python3 process for the whole
 * class. The main screen sends the tag to that server, and the content list in its reply drives
 * web views, ringer and wifi changes, brightness, page and store intents, update prompts and error
 * toasts. Replies come from stubs/tags.json copied into a temp file whose app_version is rewritten
 * per test. Because replies arrive off the main thread, the tests poll with Tags.await for started
 * activities, toasts and dialogs. Each setUp points Utility at this server's port and records
 * media sources so that read feedback can be counted.
 */
package com.priralio.smarttag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.priralio.smarttag.control.DeviceControllClass;
import com.priralio.smarttag.model.NFCMessageWorker;
import com.priralio.smarttag.model.downloader.ContentListRequest;
import com.priralio.smarttag.model.downloader.CopyOfDownloader;
import com.priralio.smarttag.model.downloader.DownloadRequest;
import com.priralio.smarttag.ui.SmartTagHiddenMenuActivity;
import com.priralio.smarttag.ui.SmartTagMainActivity;
import com.priralio.smarttag.ui.SmartTagWebViewActivity;
import com.priralio.smarttag.ui.listener.IContentListListener;
import com.priralio.smarttag.util.Utility;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Service tags read through the main screen against the tag server stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTagTest {

    /**
     * A single server process and port serve the whole class; both are set in startServer and
     * released in stopServer.
     */
    private static Process server;
    private static int port;
    /**
     * The temp JSON file the server reads; serverAppVersion overwrites it before each test.
     */
    private static File data;
    /**
     * Media sources prepared during the current test. Because it is an instance field, every test
     * starts with an empty list.
     */
    private final List<Object> played = new ArrayList<>();

    /**
     * Binding port 0 lets the system choose a free port. The socket is closed before returning, so
     * nothing listens there afterwards, which is also how a failure case gets an address that
     * refuses connections.
     */
    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        data = File.createTempFile("tags", ".json");
        port = freePort();
        // Error output is merged into standard output so that a single reader sees every line the
        // server writes.
        server = new ProcessBuilder("python3", "stubs/tag_server.py", String.valueOf(port), data.getPath())
                .redirectErrorStream(true).start();
        // Blocks until the server prints its first line before any test runs; no further output is
        // read.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
        data.delete();
    }

    static void serverAppVersion(String version) throws Exception {
        // Rebuilds the served file from stubs/tags.json on every call. The replace matches only
        // the exact text "app_version": "1.0.0", so a source file spaced differently would keep
        // its version.
        String tags = new String(Files.readAllBytes(Paths.get("stubs/tags.json")), StandardCharsets.UTF_8);
        Files.write(data.toPath(), tags.replace("\"app_version\": \"1.0.0\"", "\"app_version\": \"" + version + "\"")
                .getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void setUp() throws Exception {
        // The version is restored to 1.0.0 first, so an update test cannot leave a newer server
        // version behind for the next test.
        Tags.reset();
        serverAppVersion("1.0.0");
        StartTest.nfc(true);
        Tags.consent();
        // Selects the input-URL mode and then points the input address at this class's server
        // port.
        Utility.setServerURL(Utility.INPUT_URL);
        Utility.setInputServerURL("127.0.0.1:" + port);
        // Every prepared media source is recorded and given empty media info, so one tag-read
        // sound adds one entry to played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
    }

    /**
     * Pops the next activity the application started, or null if there is none. Each call consumes
     * one entry, so calls follow start order.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Intent awaitStarted() {
        // A one-element array holds the result because the polling lambda cannot assign a local
        // variable.
        Intent[] started = new Intent[1];
        Tags.await(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    /**
     * Waits for any toast at all, which is why tests reset ShadowToast before a read whose toast
     * must be new.
     */
    static String awaitToast() {
        Tags.await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static AudioManager audio() {
        return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    /** Closes a web view screen with its button and hands its answer back to the main screen. */
    static void finishWebView(SmartTagMainActivity main, Intent webViewIntent) {
        // Builds the web view from the very intent the main screen started, so the result is
        // delivered back under that same intent.
        SmartTagWebViewActivity webView = Robolectric.buildActivity(SmartTagWebViewActivity.class, webViewIntent)
                .setup().get();
        // A single click finishes the screen only when its list holds one URL, as the next test
        // shows.
        webView.findViewById(R.id.webViewButton).performClick();
        assertTrue(webView.isFinishing());
        // Hands the result code and intent to the main screen as if the started activity had
        // returned, which lets the main screen carry on with the next content.
        shadowOf(main).receiveResult(webViewIntent, shadowOf(webView).getResultCode(), shadowOf(webView).getResultIntent());
    }

    @Test
    public void urlContentsOpenTheWebViewThenTheRestIsCarriedOut() {
        // SHOP-0001's reply holds two URL contents followed by a ringer change.
        SmartTagMainActivity main = Tags.read(Tags.serviceTag("SHOP-0001")).get();
        Intent first = awaitStarted();
        assertEquals(SmartTagWebViewActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(Arrays.asList("http://127.0.0.1/shop/welcome"), first.getStringArrayListExtra("URL_LIST"));
        // The second web view is started only after the first result comes back, so contents run
        // one at a time in reply order.
        finishWebView(main, first);

        Intent second = nextStarted();
        assertEquals(Arrays.asList("http://127.0.0.1/shop/menu"), second.getStringArrayListExtra("URL_LIST"));
        // The ringer is still normal while the second page is open, so the ringer change waits for
        // the web views ahead of it.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
        finishWebView(main, second);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
    }

    @Test
    public void webViewButtonLoadsTheNextUrlThenClosesWithWebViewFinish() {
        // A list of two URLs exercises both button states of the web view.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmartTagWebViewActivity.class);
        intent.putStringArrayListExtra("URL_LIST", new ArrayList<>(Arrays.asList("http://127.0.0.1/a", "http://127.0.0.1/b")));
        SmartTagWebViewActivity webView = Robolectric.buildActivity(SmartTagWebViewActivity.class, intent).setup().get();
        WebView page = webView.findViewById(R.id.contentWebView);
        View button = webView.findViewById(R.id.webViewButton);
        // The first URL loads at start, and the button shows the next drawable while more URLs
        // remain.
        assertEquals("http://127.0.0.1/a", shadowOf(page).getLastLoadedUrl());
        assertEquals(R.drawable.smarttag_webview_next_button_selector,
                shadowOf(button.getBackground()).getCreatedFromResId());
        // The first click loads the last URL and switches the button to the close drawable without
        // finishing.
        button.performClick();
        assertEquals("http://127.0.0.1/b", shadowOf(page).getLastLoadedUrl());
        assertEquals(R.drawable.smarttag_webview_close_button_selector,
                shadowOf(button.getBackground()).getCreatedFromResId());
        assertFalse(webView.isFinishing());
        // On the last URL the click finishes the screen with returnKey set to WEBVIEW_FINISH.
        button.performClick();
        assertTrue(webView.isFinishing());
        assertEquals("WEBVIEW_FINISH", shadowOf(webView).getResultIntent().getStringExtra("returnKey"));
    }

    @Test
    public void deviceControlContentsChangeTheRingerAndWifi() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Wifi starts enabled, so the wait below for it to be disabled proves that the OFFICE-0001
        // contents ran.
        wifi.setWifiEnabled(true);
        Tags.read(Tags.serviceTag("OFFICE-0001"));
        Tags.await(() -> !wifi.isWifiEnabled());
        // The vibrate ringer and the wifi_disable toast come from the same reply as the wifi
        // change.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wifi_disable), ShadowToast.getTextOfLatestToast());
    }

    /** Runs a device control action as the main screen hands it on, and keeps what each finish call carried. */
    static List<ContentListRequest> control(SmartTagMainActivity main, String action) {
        // Built before the call and returned at once, so finish calls made later by delayed work
        // still land in it, as the wifi case relies on.
        List<ContentListRequest> finished = new ArrayList<>();
        // A dynamic proxy stands in for the listener, ignores every method and answers null.
        DeviceControllClass.getInstance(main).deviceController(action, (IContentListListener) Proxy.newProxyInstance(
                IContentListListener.class.getClassLoader(), new Class<?>[] {IContentListListener.class}, (proxy, method, args) -> {
                    // Only onDeviceControlFinish is recorded, keeping its second argument, the
                    // request it finishes with.
                    if (method.getName().equals("onDeviceControlFinish")) {
                        finished.add((ContentListRequest) args[1]);
                    }
                    return null;
                }));
        return finished;
    }

    @Test
    public void brightnessContentSetsTheLevelOnTheScreenThatAsks() {
        // The first screen's brightness is set to 255 and the screen is then finished before a
        // second main screen is created.
        SmartTagMainActivity first = Tags.read(new Intent()).get();
        control(first, "brightness?value=255");
        first.finish();
        SmartTagMainActivity second = Tags.read(new Intent()).get();
        // One action gives exactly one finish call.
        assertEquals(1, control(second, "brightness?value=51").size());
        // The level is the value over 255: 51 / 255 = 0.2, and 255 gives 1.0 on the first screen.
        assertEquals(0.2f, second.getWindow().getAttributes().screenBrightness, 0.001f);
        // The first screen keeps 1.0, so the controller changes the window of the screen it was
        // given, not the window of the screen created last.
        assertEquals(1f, first.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void accessPointThatCannotBeJoinedOrIsNotFoundEndsTheControlWithAnError() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // One scan result matches the requested SSID, but adding the network fails.
        ScanResult office = new ScanResult();
        office.SSID = "office";
        office.BSSID = "00:11:22:33:44:55";
        shadowOf(wifi).setScanResults(Arrays.asList(office));
        shadowOf(wifi).setAddNetworkFailure();
        SmartTagMainActivity main = Tags.read(new Intent()).get();
        List<ContentListRequest> finished = control(main, "wifi?SSID=office");
        // A network that cannot be joined ends the control at once with error 400 and ap_message3.
        assertEquals("400", finished.get(0).errorCode);
        assertEquals(main.getString(R.string.ap_message3), ShadowToast.getTextOfLatestToast());

        // With no scan results the control does not finish straight away; it waits for results.
        shadowOf(wifi).setScanResults(null);
        finished = control(main, "wifi?SSID=office");
        assertTrue(finished.isEmpty());
        ScanResult cafe = new ScanResult();
        cafe.SSID = "cafe";
        ScanResult library = new ScanResult();
        library.SSID = "library";
        // The results that arrive hold only other SSIDs, and advancing the main looper by five
        // seconds lets the waiting control give up.
        shadowOf(wifi).setScanResults(Arrays.asList(cafe, library));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Exactly one finish call is made, with error 400 and the not-found message ap_message1.
        assertEquals(1, finished.size());
        assertEquals("400", finished.get(0).errorCode);
        assertEquals(main.getString(R.string.ap_message1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appContentForAnInstalledAppWithoutALauncherStartsNothing() {
        // The package is installed with no launchable activity.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.service";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        SmartTagMainActivity main = Tags.read(new Intent()).get();
        // Drains whatever the main screen started, so the final null refers to the app action
        // alone.
        nextStarted();
        // The action still finishes once, although nothing is started.
        assertEquals(1, control(main, "app?com.example.service=run").size());
        assertEquals(null, nextStarted());
    }

    @Test
    public void pageContentOpensThePageAndAppContentOpensTheStorePage() {
        // PAGE-0001 replies with a page that opens through ACTION_VIEW.
        Tags.read(Tags.serviceTag("PAGE-0001"));
        Intent page = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://127.0.0.1/event", page.getDataString());

        // After a reset, APP-0001 opens the store details page for its package instead of the
        // page.
        Tags.reset();
        Tags.read(Tags.serviceTag("APP-0001"));
        assertEquals("market://details?id=com.example.coupon", awaitStarted().getDataString());
    }

    /** Reads a service tag while the server offers this version, and returns the update dialog it asks with. */
    static AlertDialog updateDialog(String version) throws Exception {
        // Clears earlier dialogs so that the wait below can only see the dialog raised by this
        // read.
        ShadowAlertDialog.reset();
        serverAppVersion(version);
        Tags.reset();
        Tags.read(Tags.serviceTag("PAGE-0001"));
        Tags.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerServerVersionAsksForTheUpdate() throws Exception {
        // Server 1.0.1 against installed 1.0.0 differs only in the third part, so the negative
        // button is offered and lets the tag continue to its page.
        AlertDialog minor = updateDialog("1.0.1");
        assertEquals(View.VISIBLE, minor.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        minor.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("http://127.0.0.1/event", nextStarted().getDataString());

        // Server 2.0.0 hides the negative button, and the positive button opens the store page for
        // this app.
        AlertDialog major = updateDialog("2.0.0");
        assertEquals(View.GONE, major.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        major.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=com.priralio.smarttag", nextStarted().getDataString());

        // With the installed version at 1.0.10, server 1.1.0 differs in the second part and so
        // also hides the negative button.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.priralio.smarttag").versionName = "1.0.10";
        assertEquals(View.GONE, updateDialog("1.1.0").getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void unknownTagShowsTheServerMessage() {
        // For an unregistered tag, the server's own message text becomes the toast.
        Tags.read(Tags.serviceTag("NOBODY"));
        assertEquals("Tag NOBODY is not registered.", awaitToast());
    }

    @Test
    public void serverFailuresShowTheNetworkMessages() throws Exception {
        String failed = RuntimeEnvironment.getApplication().getString(R.string.networkexception_message);
        // An empty tag id ends in the general network failure toast.
        Tags.read(Tags.serviceTag(""));
        assertEquals(failed, awaitToast());

        ShadowToast.reset();
        Tags.reset();
        // A port with nothing listening refuses the connection and shows the same toast.
        Utility.setInputServerURL("127.0.0.1:" + freePort());
        Tags.read(Tags.serviceTag("PAGE-0001"));
        assertEquals(failed, awaitToast());

        ShadowToast.reset();
        Tags.reset();
        // This socket listens but never accepts, so the request stalls until the client gives up.
        // The await stays inside try so the socket is still open meanwhile.
        try (ServerSocket stalled = new ServerSocket(0)) {
            Utility.setInputServerURL("127.0.0.1:" + stalled.getLocalPort());
            Tags.read(Tags.serviceTag("PAGE-0001"));
            assertEquals(failed, awaitToast());
        }

        ShadowToast.reset();
        Tags.reset();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the check fails before any request is sent, so the toast is read
        // without waiting and is the connect message, not the failure message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Tags.read(Tags.serviceTag("PAGE-0001"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_connect_message),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelStopsTheRunningRequestGivenAnEqualUrl() throws Exception {
        // Declared outside the try so that the final wait can watch the request after the socket
        // has closed.
        ContentListRequest request;
        try (ServerSocket stalled = new ServerSocket(0)) {
            String url = "http://127.0.0.1:" + stalled.getLocalPort() + "/tag";
            // The request targets the stalled socket and is given the NFCMessageWorker singleton
            // and null.
            request = new ContentListRequest(new URL(url), NFCMessageWorker.getSingleton(), null);
            request.setHeaderData("{}");
            CopyOfDownloader downloader = new CopyOfDownloader();
            downloader.enqueue(request, 10);
            // Accepting first ensures the download is in progress before cancel is called.
            try (Socket running = stalled.accept()) {
                // cancel matches by an equal but separate URL object, returns the count of
                // requests cancelled (1 here) and marks the request as canceled.
                assertEquals(1, downloader.cancel(new URL(url)));
                assertEquals(DownloadRequest.STATE_CANCELED, request.state);
            }
        }
        // Once the socket closes, the cancelled request ends in the failure state.
        Tags.await(() -> request.state == DownloadRequest.STATE_FAILURE);
    }

    @Test
    public void secondTagWhileTheFirstIsHandledIsRefused() {
        // The main screen is created first so that both tags arrive through newIntent, one
        // directly after the other.
        ActivityController<SmartTagMainActivity> main = Tags.read(new Intent());
        main.newIntent(Tags.serviceTag("NOBODY"));
        main.newIntent(Tags.serviceTag("NOBODY"));
        // The second tag is refused with the overlap toast while the first is still pending.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.overlap_message),
                ShadowToast.getTextOfLatestToast());
        // The first tag still completes afterwards with the server's message.
        Tags.await(() -> "Tag NOBODY is not registered.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tagReadSoundAndVibrationFollowTheAlarmSettings() {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        Tags.read(Tags.serviceTag("NOBODY"));
        awaitToast();
        // A read with default settings plays one sound and vibrates for 500 ms.
        assertEquals(1, played.size());
        assertEquals(500, shadowOf(vibrator).getMilliseconds());

        Tags.reset();
        // Cancelling the first vibration lets isVibrating reflect only the second read.
        vibrator.cancel();
        // With every alarm off, the second read adds no sound and starts no vibration, so played
        // stays at 1.
        Utility.setALLAlarm(Utility.ALL_ALARM_OFF);
        ShadowToast.reset();
        Tags.read(Tags.serviceTag("NOBODY"));
        awaitToast();
        assertEquals(1, played.size());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void hiddenMenuChoosesTheServer() {
        // Starts in the common-server mode, so choosing input in the hidden menu is a real change.
        Utility.setServerURL(Utility.COMMON_USE_URL);
        SmartTagHiddenMenuActivity hidden = Robolectric.setupActivity(SmartTagHiddenMenuActivity.class);
        hidden.findViewById(R.id.rdb_input_use).performClick();
        ((EditText) hidden.findViewById(R.id.edt_server_ip_address)).setText("127.0.0.1:" + port);
        // Saving the address finishes the menu and switches to input mode, and reads then reach
        // the local server.
        hidden.findViewById(R.id.btn_server_access).performClick();
        assertTrue(hidden.isFinishing());
        assertEquals(Utility.INPUT_URL, Utility.serverURLCheck());
        ShadowToast.reset();
        Tags.read(Tags.serviceTag("NOBODY"));
        assertEquals("Tag NOBODY is not registered.", awaitToast());

        hidden = Robolectric.setupActivity(SmartTagHiddenMenuActivity.class);
        ((EditText) hidden.findViewById(R.id.edt_server_ip_address)).setText("");
        hidden.findViewById(R.id.btn_server_access).performClick();
        assertEquals("127.0.0.1:" + port, Utility.getInputServerIp());

        hidden = Robolectric.setupActivity(SmartTagHiddenMenuActivity.class);
        // Choosing common again sets the server URL to request_test_url filled with the common
        // host and port.
        hidden.findViewById(R.id.rdb_common_use).performClick();
        hidden.findViewById(R.id.btn_server_access).performClick();
        assertEquals(Utility.COMMON_USE_URL, Utility.serverURLCheck());
        assertEquals(Utility.getServerURL(), String.format(hidden.getString(R.string.request_test_url), "nfctag.example:8099"));
    }
}
