/*
 * Robolectric tests that drive InAppAdView against a local stub server through each creative type
 * it shows: 1 image, 3 video, 5 interactive page and 8 MRAID. They check the ad call parameters,
 * the tracking requests, the intents opened, the listener events, and the reload two seconds after
 * a click or close. Further tests cover delay, no-fill and network-error answers, the size
 * threshold, and a view that recovers after a rejected creative. Each test gets its own events
 * list and result holder, which the listener and load fill.
 */
package ads.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import ad.loading.FullScreenListener;
import ad.response.parse.CreativeResult;
import ad.response.parse.DelayResult;
import ads.AdsManager;
import ads.TestSupport;
import app.ads.AdContainer;
import com.airpush.injector.internal.ads.creative.format.image.ImageAdView;
import com.airpush.injector.internal.ads.mraid.AdConfig;
import error.NetworkException;
import error.ResponseException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.StubAdServer;

import static ads.TestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InAppAdViewTest {

    private StubAdServer server;
    private Activity activity;
    private AdContainer container;
    /**
     * Listener callbacks in arrival order; tests read the first one.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The last load's answer: a CreativeResult, a DelayResult or an exception.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        server = StubAdServer.start();
        // The activity is fully set up and has window focus before the SDK is initialized on it.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.windowFocusChanged(true);
        activity = controller.get();
        AdsManager.initialize(activity, "app-1", "key-1");
        container = new AdContainer(activity);
        // The container becomes the activity's whole content, so shown ads have a real parent in a
        // window.
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void imageBannerShowsTracksImpressionAndClickThenLoadsTheNext() throws Exception {
        // Type 1 shows an image ad view whose first child is an ImageView with the picture loaded.
        show(1);
        ImageAdView view = find(container, ImageAdView.class);
        assertNotNull(((android.widget.ImageView) view.getChildAt(0)).getDrawable());
        // The view is disabled at first and becomes enabled after 500 ms of main-looper time.
        assertFalse(view.isEnabled());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(view.isEnabled());
        // The ad call carried the requested width, the banner type, the app id, the device model
        // and the feature JSON.
        assertEquals("320", server.lastAdParams().get("cWidth"));
        assertEquals("inappad", server.lastAdParams().get("banner_type"));
        assertEquals("app-1", server.lastAdParams().get("appId"));
        assertEquals(android.os.Build.MODEL, server.lastAdParams().get("model"));
        assertTrue(server.lastAdParams().get("supports").contains("\"inlineVideo\":true"));
        // The first-party impression POST and the third-party GET go out in the background, so
        // they are polled for.
        awaitRequest("POST /track/impression");
        awaitRequest("GET /track/imp3p");

        // A click opens the landing URL as a VIEW intent in a new task, fires onClick and sends
        // both click trackers.
        view.performClick();
        Intent landing = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals(server.baseUrl() + "/landing/image", landing.getDataString());
        assertTrue((landing.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("click", events.get(0));
        awaitRequest("POST /track/click");
        awaitRequest("GET /track/click3p");
        assertNextAdLoadedAfter(2);
    }

    @Test
    public void videoBannerPlaysAndItsCloseButtonClosesIt() throws Exception {
        // Type 3: after five seconds of looper time there is a Close button, and the VideoView
        // holds the creative's video URL.
        show(3);
        awaitRequest("POST /track/impression");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Button close = find(container, Button.class);
        assertEquals("Close", close.getText().toString());
        android.widget.VideoView video = find(container, android.widget.VideoView.class);
        assertEquals(server.baseUrl() + "/video/ad.mp4",
                shadowOf(video).getVideoURIString());
        // Tapping Close reports onClose and brings the next ad two seconds later.
        close.performClick();
        assertEquals("close", events.get(0));
        assertNextAdLoadedAfter(2);
    }

    @Test
    public void interactiveBannerReportsShowAndClickFromItsPage() throws Exception {
        // Type 5 loads the playable page, and the impression is awaited once the page reports it
        // has finished.
        show(5);
        WebView page = find(container, WebView.class);
        assertEquals(server.baseUrl() + "/playable/index.html", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        awaitRequest("POST /track/impression");

        // A navigation from the page is opened as an external intent and counted as a click with
        // its tracker.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://shop.example/item");
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("https://shop.example/item", opened.getDataString());
        assertEquals("click", events.get(0));
        awaitRequest("POST /track/click");
        assertNextAdLoadedAfter(2);
    }

    @Test
    public void mraidBannerShowsWhenItsPageLoadsAndClosesFromTheBridge() throws Exception {
        // Type 8: the page's parent stays GONE until the page finishes, then becomes VISIBLE and
        // posts event 90.
        show(8);
        WebView page = find(container, WebView.class);
        assertEquals(server.baseUrl() + "/mraid/banner.html", shadowOf(page).getLastLoadedUrl());
        View inline = (View) page.getParent();
        assertEquals(View.GONE, inline.getVisibility());

        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, inline.getVisibility());
        awaitRequest("POST /track/event?e=90");

        // "native_js" is the bridge object exposed to the page. Its close method is called by
        // reflection, as the page's script would call it.
        Object bridge = shadowOf(page).getJavascriptInterface("native_js");
        java.lang.reflect.Method close = bridge.getClass().getMethod("close");
        close.setAccessible(true);
        close.invoke(bridge);
        assertEquals("close", events.get(0));
        assertNextAdLoadedAfter(2);
    }

    @Test
    public void mraidBannerClickLoadsTheNextAdAfterItsTimeout() throws Exception {
        // The page is touched first, so the bridge's open call follows a user touch.
        show(8);
        WebView page = find(container, WebView.class);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        TestSupport.touch(page);
        Object bridge = shadowOf(page).getJavascriptInterface("native_js");
        java.lang.reflect.Method open = bridge.getClass().getMethod("open", String.class);
        open.setAccessible(true);
        open.invoke(bridge, "https://shop.example/");
        assertEquals("click", events.get(0));
        assertNextAdLoadedAfter(2);
    }

    @Test
    public void delayAnswerReachesOnDelay() throws Exception {
        // An answer carrying a delay reaches onDelay instead of producing a creative.
        server.answerNext(200, "{\"delay\": 30}");
        load(new InAppAdView(activity, 50, 320));
        assertTrue(result.get() instanceof DelayResult);
    }

    @Test
    public void emptyAnswerIsNoFill() throws Exception {
        // An empty JSON object reaches onError as a ResponseException with the message "No fill".
        server.answerNext(200, "{}");
        load(new InAppAdView(activity, 50, 320));
        assertTrue(result.get() instanceof ResponseException);
        assertEquals("No fill", ((Exception) result.get()).getMessage());
    }

    @Test
    public void statusOtherThan200IsANetworkError() throws Exception {
        // A 503 with an empty body reaches onError as a NetworkException.
        server.answerNext(503, "");
        load(new InAppAdView(activity, 50, 320));
        assertTrue(result.get() instanceof NetworkException);
    }

    @Test
    public void sizeIsSentOnlyFrom300x50Up() throws Exception {
        // At 49 by 320 no cHeight is sent; at 50 by 300 both dimensions are sent.
        load(new InAppAdView(activity, 49, 320));
        assertNull(server.lastAdParams().get("cHeight"));
        load(new InAppAdView(activity, 50, 300));
        assertEquals("50", server.lastAdParams().get("cHeight"));
        assertEquals("300", server.lastAdParams().get("cWidth"));
    }

    @Test
    public void aFailedShowLeavesTheViewFreeForTheNextAd() throws Exception {
        // Creative type 9 is rejected: show returns false and onError reports it as not supported.
        InAppAdView adView = new InAppAdView(activity, 50, 320);
        assertFalse(adView.show(container, new AdConfig() {
            @Override public int getCreativeType() {
                return 9;
            }
        }, listener));
        assertTrue(events.get(0).contains("Received not supported creative"));
        // The same view then loads and shows an image creative normally.
        server.choose("inappad", 1);
        load(adView);
        assertTrue(adView.show(container, (CreativeResult) result.get(), listener));
        assertNotNull(find(container, ImageAdView.class));
    }

    /**
     * Forces the server's next in-app answer to the given type, loads it, checks the type and
     * shows it in the container.
     */
    private void show(int creativeType) throws Exception {
        server.choose("inappad", creativeType);
        InAppAdView adView = new InAppAdView(activity, 50, 320);
        load(adView);
        CreativeResult creative = (CreativeResult) result.get();
        assertEquals(creativeType, creative.getCreativeType());
        assertTrue(adView.show(container, creative, listener));
    }

    /**
     * Records each callback as a short string; onFullyLoaded always reports true.
     */
    private final FullScreenListener listener = new FullScreenListener() {
        @Override public boolean onFullyLoaded() {
            return true;
        }

        @Override public void onClick() {
            events.add("click");
        }

        @Override public void onClose() {
            events.add("close");
        }

        @Override public void onError(Exception exception) {
            events.add("error " + exception);
        }
    };

    private void load(InAppAdView adView) throws Exception {
        result.set(TestSupport.load(adView));
    }

    /**
     * Proves the reload comes at exactly the given number of seconds: no ad call one millisecond
     * before, and one right at the mark. For 2 the clock moves 1999 ms, then 1 ms more.
     */
    private void assertNextAdLoadedAfter(int seconds) throws Exception {
        // Once the params are cleared, a banner_type key can only come from a new ad call.
        server.lastAdParams().clear();
        // Runs the tasks that are already due without moving the clock.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 - 1));
        assertFalse(server.lastAdParams().containsKey("banner_type"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // The ad call is made in the background, so it is polled for rather than checked at once.
        TestSupport.await(() -> server.lastAdParams().containsKey("banner_type"));
    }

    /**
     * Request lines have the form "METHOD path", for example "POST /track/click".
     */
    private void awaitRequest(String request) throws Exception {
        TestSupport.await(() -> server.requests().contains(request));
    }
}
