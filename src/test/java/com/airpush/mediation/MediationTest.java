/*
 * Exercises the AdMob and MoPub adapters the way those hosts call them. Every listener appends a
 * short tag per callback to calls, so each test compares the exact callback sequence. AdMob
 * adapters take their keys as a JSON server-parameter string, and MoPub adapters take them as a
 * map. Loads finish asynchronously, so the tests wait with TestSupport.await. Interstitials are
 * shown by building the recorded ControllerActivity intent into a real activity. The stub server's
 * answerNext forces a given status and body on the next request to make loads fail.
 */
package com.airpush.mediation;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import ads.AdsManager;
import ads.TestSupport;
import app.controller.ControllerActivity;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.server.StubAdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The adapters as the AdMob and MoPub hosts drive them.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {

    /**
     * Credentials in the JSON form the AdMob adapters receive as their server parameter.
     */
    private static final String KEYS = "{\"apiKey\":\"key-1\",\"appId\":\"app-1\"}";

    private StubAdServer server;
    private Application app;
    /**
     * Synchronized because await polls the list while callbacks append to it.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        server = StubAdServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void adMobBannerLoadsIntoAContainer() throws Exception {
        AdsManager.initialize(app, "host-app", "host-key");
        // A successful banner load reports the AdContainer view and then an opened callback.
        new AdMobAdapter().requestBannerAd(app, adMobBanner(), KEYS, new AdSize(), null, null);
        TestSupport.await(() -> calls.contains("opened"));
        assertEquals(List.of("loaded AdContainer", "opened"), calls);
    }

    @Test
    public void adMobBannerErrors() throws Exception {
        AdsManager.initialize(app, "host-app", "host-key");
        // The parameter lacks apiKey, and the load fails with 0. No wait condition applies, so the
        // test sleeps briefly and runs the main looper. The missing banner_type shows that no
        // banner request reached the stub server.
        new AdMobAdapter().requestBannerAd(app, adMobBanner(), "{\"appId\":\"app-1\"}", null, null, null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failed 0"), calls);
        assertNull(server.lastAdParams().get("banner_type"));

        calls.clear();
        // An empty JSON object as the ad response also fails with 0.
        server.answerNext(200, "{}");
        new AdMobAdapter().requestBannerAd(app, adMobBanner(), KEYS, null, null, null);
        TestSupport.await(() -> !calls.isEmpty());
        assertEquals(List.of("failed 0"), calls);
    }

    @Test
    public void adMobInterstitialLoadsAndShows() throws Exception {
        AdsManager.initialize(app, "host-app", "host-key");
        AdMobAdapter adapter = new AdMobAdapter();
        adapter.requestInterstitialAd(app, adMobInterstitial(), KEYS, null, null);
        TestSupport.await(() -> calls.contains("loaded"));
        // showInterstitial only records an activity start; opened arrives once startActivity
        // builds it.
        adapter.showInterstitial();
        startActivity();
        assertEquals(List.of("loaded", "opened"), calls);
    }

    @Test
    public void adMobInterstitialShownBeforeALoadHasNoAdToShow() throws Exception {
        AdsManager.initialize(app, "host-app", "host-key");
        AdMobAdapter adapter = new AdMobAdapter();
        server.answerNext(200, "{}");
        // The load fails, so the adapter holds no ad when show is called.
        adapter.requestInterstitialAd(app, adMobInterstitial(), KEYS, null, null);
        TestSupport.await(() -> !calls.isEmpty());
        assertEquals(List.of("failed 0"), calls);
        adapter.showInterstitial();
        // Building the activity without a loaded ad throws a NullPointerException, which the test
        // expects, and no further callback is recorded.
        try {
            startActivity();
            fail("started without an ad");
        } catch (NullPointerException expected) {
        }
        assertEquals(List.of("failed 0"), calls);
    }

    @Test
    public void moPubBannerInitializesTheSdkAndLoads() throws Exception {
        // Width 320 and height 50 arrive as MoPub local extras; the request must carry the width
        // as cWidth "320".
        Map<String, Object> local = new HashMap<>();
        local.put("com_mopub_ad_height", 50);
        local.put("com_mopub_ad_width", 320);
        new MoPubBannerAdapter().loadBanner(app, moPubBanner(), local, moPubKeys());
        // loadBanner initializes the SDK itself, and this is asserted right after the call
        // returns.
        assertTrue(AdsManager.isInitialized());
        TestSupport.await(() -> !calls.isEmpty());
        assertEquals(List.of("loaded AdContainer"), calls);
        assertEquals("320", server.lastAdParams().get("cWidth"));
    }

    @Test
    public void moPubBannerErrors() throws Exception {
        // Empty server extras fail synchronously with ADAPTER_CONFIGURATION_ERROR, before any
        // wait, and leave the SDK uninitialized.
        new MoPubBannerAdapter().loadBanner(app, moPubBanner(), new HashMap<String, Object>(),
                new HashMap<String, String>());
        assertEquals(List.of("failed ADAPTER_CONFIGURATION_ERROR"), calls);
        assertTrue(!AdsManager.isInitialized());

        calls.clear();
        // A 500 answer from the server surfaces as INTERNAL_ERROR.
        server.answerNext(500, "");
        new MoPubBannerAdapter().loadBanner(app, moPubBanner(), new HashMap<String, Object>(), moPubKeys());
        TestSupport.await(() -> !calls.isEmpty());
        assertEquals(List.of("failed INTERNAL_ERROR"), calls);
    }

    @Test
    public void moPubInterstitialLoadsAndShows() throws Exception {
        MoPubInterstitialAdapter adapter = new MoPubInterstitialAdapter();
        adapter.loadInterstitial(app, moPubInterstitial(), new HashMap<String, Object>(), moPubKeys());
        TestSupport.await(() -> calls.contains("loaded"));
        adapter.showInterstitial();
        startActivity();
        assertEquals(List.of("loaded", "shown"), calls);
    }

    @Test
    public void moPubInterstitialErrors() throws Exception {
        MoPubInterstitialAdapter adapter = new MoPubInterstitialAdapter();
        adapter.loadInterstitial(app, moPubInterstitial(), new HashMap<String, Object>(),
                new HashMap<String, String>());
        assertEquals(List.of("failed ADAPTER_CONFIGURATION_ERROR"), calls);

        calls.clear();
        // For the interstitial, an empty JSON object as the answer also gives INTERNAL_ERROR.
        server.answerNext(200, "{}");
        adapter.loadInterstitial(app, moPubInterstitial(), new HashMap<String, Object>(), moPubKeys());
        TestSupport.await(() -> !calls.isEmpty());
        assertEquals(List.of("failed INTERNAL_ERROR"), calls);
    }

    /**
     * Checks that the last recorded start targets ControllerActivity and runs it through setup. It
     * then idles the looper so callbacks posted there are delivered.
     */
    private void startActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ControllerActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(ControllerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Map<String, String> moPubKeys() {
        Map<String, String> keys = new HashMap<>();
        keys.put("apiKey", "key-1");
        keys.put("appId", "app-1");
        return keys;
    }

    /**
     * Load callbacks add the view's simple class name, and failures add the error code, so the
     * tags compare as plain strings.
     */
    private CustomEventBannerListener adMobBanner() {
        return new CustomEventBannerListener() {
            @Override public void onAdLoaded(View view) {
                calls.add("loaded " + view.getClass().getSimpleName());
            }

            @Override public void onAdFailedToLoad(int errorCode) {
                calls.add("failed " + errorCode);
            }

            @Override public void onAdClicked() {
                calls.add("clicked");
            }

            @Override public void onAdOpened() {
                calls.add("opened");
            }

            @Override public void onAdLeftApplication() {
                calls.add("left");
            }

            @Override public void onAdClosed() {
                calls.add("closed");
            }
        };
    }

    private CustomEventInterstitialListener adMobInterstitial() {
        return new CustomEventInterstitialListener() {
            @Override public void onAdLoaded() {
                calls.add("loaded");
            }

            @Override public void onAdFailedToLoad(int errorCode) {
                calls.add("failed " + errorCode);
            }

            @Override public void onAdClicked() {
                calls.add("clicked");
            }

            @Override public void onAdOpened() {
                calls.add("opened");
            }

            @Override public void onAdLeftApplication() {
                calls.add("left");
            }

            @Override public void onAdClosed() {
                calls.add("closed");
            }
        };
    }

    private CustomEventBanner.CustomEventBannerListener moPubBanner() {
        return new CustomEventBanner.CustomEventBannerListener() {
            @Override public void onBannerLoaded(View bannerView) {
                calls.add("loaded " + bannerView.getClass().getSimpleName());
            }

            @Override public void onBannerFailed(MoPubErrorCode errorCode) {
                calls.add("failed " + errorCode);
            }

            @Override public void onLeaveApplication() {
                calls.add("left");
            }
        };
    }

    private CustomEventInterstitial.CustomEventInterstitialListener moPubInterstitial() {
        return new CustomEventInterstitial.CustomEventInterstitialListener() {
            @Override public void onInterstitialLoaded() {
                calls.add("loaded");
            }

            @Override public void onInterstitialFailed(MoPubErrorCode errorCode) {
                calls.add("failed " + errorCode);
            }

            @Override public void onInterstitialShown() {
                calls.add("shown");
            }

            @Override public void onInterstitialDismissed() {
                calls.add("dismissed");
            }

            @Override public void onLeaveApplication() {
                calls.add("left");
            }
        };
    }
}
