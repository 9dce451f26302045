/*
 * Tests the interstitial flow end to end against a stub ad server. A RichMediaAdView loads an
 * AdConfig, and ControllerActivity is started with InterstitialActivityCallbacks and a Messenger.
 * The page's MraidView and its "native_js" JavaScript interface, the MraidBridge, are then driven
 * directly. The Messenger's handler appends each message's arg1 to codes, so most assertions
 * compare the sequence of codes the activity reported. Calls that leave the app are checked
 * through the intents Robolectric records, and user actions take effect only after touch().
 */
package com.airpush.injector.internal.ads.mraid;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ads.AdsManager;
import ads.TestSupport;
import ads.view.RichMediaAdView;
import app.controller.ControllerActivity;

import com.airpush.injector.internal.ads.cache.page.interstitial.InterstitialActivityCallbacks;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubAdServer;

import static ads.TestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The interstitial (RichMediaAdView, ControllerActivity) and the MRAID bridge of its page.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    private StubAdServer server;
    private Application app;
    /**
     * Filled on the main looper, so it changes only when idle() runs. In these tests 3 follows the
     * start, 0 follows each started intent, 1 follows a close and 2 an unsupported creative.
     */
    private final List<Integer> codes = new ArrayList<>();
    private Activity activity;
    /**
     * Set by start(); stays null when the activity shows no MraidView, and bridge is then left
     * unset.
     */
    private MraidView page;
    private MraidBridge bridge;

    @Before
    public void setUp() throws Exception {
        // The SDK is reset before the server starts and initialization runs, so every test sets it
        // up afresh.
        TestSupport.resetSdk();
        server = StubAdServer.start();
        app = RuntimeEnvironment.getApplication();
        AdsManager.initialize(app, "app-1", "key-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void interstitialReportsShownClickAndClose() throws Exception {
        // The ad request made by load is checked through the parameters the stub server recorded.
        AdConfig config = load();
        assertEquals(8, config.getCreativeType());
        assertEquals("rich_media", server.lastAdParams().get("banner_type"));
        assertEquals("fullpage", server.lastAdParams().get("placement_type"));
        start(config);
        assertEquals(server.baseUrl() + "/mraid/interstitial.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(List.of(3), codes);

        // Robolectric's WebView loads nothing, so the page-finished callback is fired by hand. The
        // tracking POST it causes is sent asynchronously, hence the await.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        TestSupport.await(() -> server.requests().contains("POST /track/event?e=90"));

        // Without this touch, the open call below is ignored (see
        // userActionsBeforeATouchAreIgnored).
        touch();
        bridge.open("https://shop.example/");
        assertEquals("https://shop.example/", nextIntent().getDataString());
        // Running the looper delivers the 0 sent for the click. The activity is already finishing
        // by then.
        idle();
        assertEquals(List.of(3, 0), codes);
        assertTrue(activity.isFinishing());
        TestSupport.await(() -> server.requests().contains("POST /track/event?e=96"));

        // Closing an activity that is already finishing still reports a 1.
        bridge.close();
        idle();
        assertEquals(List.of(3, 0, 1), codes);
    }

    @Test
    public void anUnsupportedCreativeReportsAnError() throws Exception {
        // An AdConfig whose creative type is 5 is not shown; the activity reports 2 and then 3.
        start(new AdConfig() {
            @Override
            public int getCreativeType() {
                return 5;
            }
        });
        assertEquals(List.of(2, 3), codes);
    }

    @Test
    public void bridgeCallsStartTheirIntents() throws Exception {
        start(load());
        touch();
        bridge.showDialer("5551234");
        Intent dial = nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());

        bridge.sendSms("5551234", "hi");
        Intent sms = nextIntent();
        assertEquals("smsto:5551234", sms.getDataString());
        assertEquals("hi", sms.getStringExtra("sms_body"));

        // The event spans 10:00 to 11:00 UTC, so the end minus begin extras must be 3,600,000 ms.
        bridge.createCalendarEvent("{\"summary\":\"Sale\",\"location\":\"Shop\","
                + "\"start\":\"2026-12-24T10:00+00:00\",\"end\":\"2026-12-24T11:00+00:00\"}");
        Intent calendar = nextIntent();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Sale", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(3600000, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)
                - calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        bridge.showLocation("52.5", "13.4");
        assertEquals("geo:52.5,13.4", nextIntent().getDataString());

        bridge.downloadApp("market://details?id=app.example");
        assertEquals("market://details?id=app.example", nextIntent().getDataString());

        bridge.playVideo(server.baseUrl() + "/video/ad.mp4");
        assertEquals("video/*", nextIntent().getType());

        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.example";
        store.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=app.example")), store);
        String appLink = "intent://item#Intent;scheme=shop;package=app.example;end";
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, appLink);
        // Exactly one intent results, carrying the app link as its data; the null check shows no
        // second start followed.
        assertEquals(appLink, nextIntent().getDataString());
        assertNull(shadowOf(app).getNextStartedActivity());
        idle();
        // Seven intents were started (dialer, SMS, calendar, map, market, video, app link), so
        // seven 0s follow the initial 3.
        assertEquals(List.of(3, 0, 0, 0, 0, 0, 0, 0), codes);
    }

    @Test
    public void theScriptHearsOfTheAttachAndReadyComesLast() throws Exception {
        start(load());
        // setViewable is evaluated while the activity starts; ready is evaluated only once the
        // page has finished and the looper has run.
        assertEquals("mraid.setViewable(true);", shadowOf(page).getLastEvaluatedJavascript());
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        idle();
        assertEquals("mraid.triggerEvent('ready');", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void bridgeLaysOutTheAd() throws Exception {
        start(load());
        // The close control is the first ImageView in the decor view, and useCustomClose(true)
        // hides it.
        ImageView close = find(activity.getWindow().getDecorView(), ImageView.class);
        assertEquals(View.VISIBLE, close.getVisibility());
        bridge.useCustomClose(true);
        assertEquals(View.GONE, close.getVisibility());

        // Expand properties of 300 by 250 are applied by resize to the layout params of the page's
        // grandparent view.
        bridge.setExpandProperties("{\"width\":300,\"height\":250}");
        bridge.resize();
        ViewGroup.LayoutParams params = ((View) page.getParent().getParent()).getLayoutParams();
        assertEquals(300, params.width);
        assertEquals(250, params.height);
        // With width omitted, the width falls back to 320, the same width a new CloseButtonLayout
        // reports in its JSON (320 by 470).
        bridge.setExpandProperties("{\"height\":250}");
        assertEquals(320, page.getExpandProperties().getWidth());
        JSONObject initial = new JSONObject(new CloseButtonLayout(activity).toJson());
        assertEquals(320, initial.getInt("width"));
        assertEquals(470, initial.getInt("height"));

        // Expanding with a URL loads that URL into the same page view.
        bridge.expand(server.baseUrl() + "/mraid/expanded.html");
        assertEquals(server.baseUrl() + "/mraid/expanded.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void userActionsBeforeATouchAreIgnored() throws Exception {
        start(load());
        bridge.open("https://shop.example/");
        bridge.showDialer("5551234");
        bridge.sendSms("5551234", "hi");
        bridge.downloadApp("market://details?id=app.example");
        assertNull(shadowOf(app).getNextStartedActivity());
        idle();
        assertEquals(List.of(3), codes);
    }

    @Test
    public void aPageErrorEndsTheAdAsAClose() throws Exception {
        start(load());
        // A load error with code -2 ends the ad, and the activity reports 1 just as for a close.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "host lookup", "http://x/");
        idle();
        assertEquals(List.of(3, 1), codes);
    }

    private AdConfig load() throws Exception {
        return (AdConfig) TestSupport.load(new RichMediaAdView(app));
    }

    /**
     * Its handler runs on the main looper, so codes fill only when the looper is idled.
     */
    private void start(AdConfig config) {
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.arg1);
            }
        });
        // Robolectric records this start instead of running it, so the recorded intent is built
        // into a real activity next.
        ControllerActivity.start(app, new InterstitialActivityCallbacks(config), messenger);
        Intent intent = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(ControllerActivity.class, intent).setup().get();
        idle();
        page = find(activity.getWindow().getDecorView(), MraidView.class);
        if (page != null) bridge = (MraidBridge) shadowOf(page).getJavascriptInterface("native_js");
    }

    private void touch() {
        TestSupport.touch(page);
    }

    /**
     * Fails with a NullPointerException when nothing was started; every intent checked must carry
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private Intent nextIntent() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return intent;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
