package com.mopub.mobileads;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import ad.loading.FullScreenListener;
import ad.loading.RequestRunner;
import ad.response.parse.CreativeResult;
import ad.response.parse.DelayResult;
import ads.AdsManager;
import ads.view.InAppAdView;
import app.ads.AdContainer;
import app.controller.ControllerActivity;

import com.airpush.mediation.AdMobAdapter;
import com.airpush.mediation.MoPubBannerAdapter;
import com.airpush.mediation.MoPubInterstitialAdapter;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stub.server.StubAdServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host app's part, run under Robolectric against the stand-in ad server: the SDK's own
 * banner, then the AdMob and MoPub hosts loading a banner and an interstitial through the
 * adapters. Each step prints what it got back. It stands in MoPub's package because the MoPub host
 * calls the adapters' protected loaders from there.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    @Test
    public void run() throws Exception {
        StubAdServer server = StubAdServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        // A phone has an ANDROID_ID and a named network; Robolectric's device has neither.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        java.lang.reflect.Field typeName = NetworkInfo.class.getDeclaredField("mTypeName");
        typeName.setAccessible(true);
        typeName.set(wifi, "WIFI");
        shadowOf((ConnectivityManager) activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);

        AdsManager.initialize(activity, "example-app", "example-key");
        print("initialize: app id " + AdsManager.getAppId());

        final AdContainer container = new AdContainer(activity);
        activity.setContentView(container);
        final InAppAdView banner = new InAppAdView(activity, 50, 320);
        banner.load(new RequestRunner.RequestCallback() {
            @Override public void onCreative(CreativeResult creative) {
                print("banner: creative type " + creative.getCreativeType());
                boolean shown = banner.show(container, creative, new FullScreenListener() {
                    @Override public boolean onFullyLoaded() {
                        return true;
                    }

                    @Override public void onClick() {
                        print("banner: clicked");
                    }

                    @Override public void onClose() {
                        print("banner: closed");
                    }

                    @Override public void onError(Exception exception) {
                        print("banner: error " + exception);
                    }
                });
                print("banner: shown " + shown + ", container holds " + container.getChildCount() + " views");
            }

            @Override public void onError(Exception error) {
                print("banner: error " + error);
            }

            @Override public void onDelay(DelayResult delayResult) {
                print("banner: asked to wait");
            }
        });
        settle();

        new AdMobAdapter().requestBannerAd(activity, new CustomEventBannerListener() {
            @Override public void onAdLoaded(View view) {
                print("AdMob banner: loaded " + view.getClass().getSimpleName());
            }

            @Override public void onAdFailedToLoad(int errorCode) {
                print("AdMob banner: failed " + errorCode);
            }

            @Override public void onAdClicked() {
                print("AdMob banner: clicked");
            }

            @Override public void onAdOpened() {
                print("AdMob banner: opened");
            }

            @Override public void onAdLeftApplication() {
                print("AdMob banner: left the app");
            }

            @Override public void onAdClosed() {
                print("AdMob banner: closed");
            }
        }, "{\"apiKey\":\"example-key\",\"appId\":\"example-app\"}", new AdSize(), null, null);
        settle();

        AdMobAdapter adMobInterstitial = new AdMobAdapter();
        adMobInterstitial.requestInterstitialAd(activity, new CustomEventInterstitialListener() {
            @Override public void onAdLoaded() {
                print("AdMob interstitial: loaded");
            }

            @Override public void onAdFailedToLoad(int errorCode) {
                print("AdMob interstitial: failed " + errorCode);
            }

            @Override public void onAdClicked() {
                print("AdMob interstitial: clicked");
            }

            @Override public void onAdOpened() {
                print("AdMob interstitial: shown");
            }

            @Override public void onAdLeftApplication() {
                print("AdMob interstitial: left the app");
            }

            @Override public void onAdClosed() {
                print("AdMob interstitial: closed");
            }
        }, "{\"apiKey\":\"example-key\",\"appId\":\"example-app\"}", null, null);
        settle();
        adMobInterstitial.showInterstitial();
        startAdActivity(activity);

        Map<String, Object> size = new HashMap<>();
        size.put("com_mopub_ad_height", 50);
        size.put("com_mopub_ad_width", 320);
        Map<String, String> keys = new HashMap<>();
        keys.put("apiKey", "example-key");
        keys.put("appId", "example-app");
        CustomEventBanner moPubBanner = new MoPubBannerAdapter();
        moPubBanner.loadBanner(activity, new CustomEventBanner.CustomEventBannerListener() {
            @Override public void onBannerLoaded(View bannerView) {
                print("MoPub banner: loaded " + bannerView.getClass().getSimpleName());
            }

            @Override public void onBannerFailed(MoPubErrorCode errorCode) {
                print("MoPub banner: failed " + errorCode);
            }

            @Override public void onLeaveApplication() {
                print("MoPub banner: left the app");
            }
        }, size, keys);
        settle();

        CustomEventInterstitial moPubInterstitial = new MoPubInterstitialAdapter();
        moPubInterstitial.loadInterstitial(activity, new CustomEventInterstitial.CustomEventInterstitialListener() {
            @Override public void onInterstitialLoaded() {
                print("MoPub interstitial: loaded");
            }

            @Override public void onInterstitialFailed(MoPubErrorCode errorCode) {
                print("MoPub interstitial: failed " + errorCode);
            }

            @Override public void onInterstitialShown() {
                print("MoPub interstitial: shown");
            }

            @Override public void onInterstitialDismissed() {
                print("MoPub interstitial: dismissed");
            }

            @Override public void onLeaveApplication() {
                print("MoPub interstitial: left the app");
            }
        }, new HashMap<String, Object>(), keys);
        settle();
        moPubInterstitial.showInterstitial();
        startAdActivity(activity);
        print("ad server saw: " + server.requests());
        server.stop();
    }

    /** Android would start the activity that the adapter asked for; Robolectric leaves it to us. */
    private static void startAdActivity(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(ControllerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the SDK's worker threads and the main looper run for a second. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
    }

    private static void print(String step) {
        System.out.println("[example] " + step);
    }
}
