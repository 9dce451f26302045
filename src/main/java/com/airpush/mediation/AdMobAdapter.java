/*
 * Bridges Google Mobile Ads custom events to the in-app ad SDK for both banners and interstitials.
 * Each request parses apiKey and appId from the params JSON, passes them to AdsManager through a
 * reflective call, then loads an ad. Banners are rendered into an AdContainer as soon as the
 * creative arrives, while interstitials keep the creative in a field until showInterstitial
 * launches ControllerActivity. The ctx, listener and creative fields are shared between calls, so
 * showInterstitial depends on an earlier successful requestInterstitialAd.
 */
package com.airpush.mediation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import ads.AdsManager;
import app.ads.AdContainer;
import app.ads.Logger;
import app.controller.ControllerActivity;
import ad.loading.FullScreenListener;
import ad.loading.RequestRunner;
import ad.response.parse.CreativeResult;
import ad.response.parse.DelayResult;
import ads.view.InAppAdView;
import ads.view.RichMediaAdView;

import com.airpush.injector.internal.ads.mraid.AdConfig;
import com.airpush.injector.internal.ads.cache.page.interstitial.InterstitialActivityCallbacks;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance can serve either ad type, and the fields are shared between both paths.
 */
public class AdMobAdapter implements CustomEventBanner, CustomEventInterstitial {

    /**
     * Overwritten by each request; showInterstitial starts the activity with whichever context was
     * stored last.
     */
    private Context ctx;
    private CustomEventInterstitialListener interstitialListener;
    /**
     * Creative from the latest successful interstitial load; it stays null until then and is
     * passed as-is to InterstitialActivityCallbacks.
     */
    private AdConfig creative;

    @Override
    public void requestBannerAd(final Context context, final CustomEventBannerListener customEventBannerListener,
                                final String params, AdSize adSize, MediationAdRequest mediationAdRequest,
                                Bundle serverParameters) {

        ctx = context;
        final String apiKey;
        final String appId;
        // Both keys are required: getString throws on a missing key, and the request then logs a
        // warning and reports a load failure.
        try {
            JSONObject json = new JSONObject(params);
            apiKey = getApiKeyFromJson(json);
            appId = getAppIdFromJson(json);
        }catch(JSONException ex){
            Logger.logWarning("Wrong ExampleAds request params: " + params);
            // Every failure in this adapter is reported with error code 0.
            customEventBannerListener.onAdFailedToLoad(0);
            return;
        }
        // hand the keys to the SDK's private setCredentials(String, String)
        try {
            final Class<?>[] parameterTypes = new Class[] {String.class, String.class};
            // getDeclaredMethod finds the private method, setAccessible lifts the access check,
            // and invoke passes null as the receiver because the method is static; any reflection
            // failure is only reported and loading continues.
            Method method = AdsManager.class.getDeclaredMethod("setCredentials", parameterTypes);
            method.setAccessible(true);
            method.invoke(null, apiKey, appId);
        } catch (Exception e) {
            Logger.reportException(e);
        }

        // The banner view is built without an explicit size, unlike the MoPub banner path.
        final InAppAdView adCreator = new InAppAdView(ctx);

        adCreator.load(new RequestRunner.RequestCallback() {

            @Override
            public void onCreative(final CreativeResult creativeResult) {
                final AdContainer container = new AdContainer(context);
                // The container is reported as loaded before the creative is rendered into it; the
                // posted show runs on the main thread whichever thread delivers onCreative.
                customEventBannerListener.onAdLoaded(container);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        adCreator.show(container, creativeResult, new FullScreenListener() {
                            @Override
                            public void onClick() {
                                // A single click reports both a click and leaving the application.
                                customEventBannerListener.onAdClicked();
                                customEventBannerListener.onAdLeftApplication();
                            }

                            @Override
                            public void onClose() {
                                customEventBannerListener.onAdClosed();
                            }

                            @Override
                            public void onError(Exception ignore) {
                                // A render error is reported as a load failure even though
                                // onAdLoaded was already called.
                                customEventBannerListener.onAdFailedToLoad(0);
                            }

							@Override
							public boolean onFullyLoaded() {
								return true;
							}
						});

                        // Opened is reported right after show returns.
                        customEventBannerListener.onAdOpened();
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                customEventBannerListener.onAdFailedToLoad(0);
            }

			// A delay result triggers no listener call, so that request reports neither loaded nor
			// failed.
			@Override
			public void onDelay(DelayResult delayResult) {
			}
		});
    }

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener,
                                      String params, MediationAdRequest mediationAdRequest, Bundle serverParameters) {

        ctx = context;
        // Stored in a field because the handler built later in showInterstitial reports through
        // it.
        interstitialListener = customEventInterstitialListener;
        final String apiKey;
        final String appId;
        try {
            JSONObject json = new JSONObject(params);
            apiKey = getApiKeyFromJson(json);
            appId = getAppIdFromJson(json);
        }catch(JSONException ex){
            Logger.logWarning("Wrong ExampleAds request params: " + params);
            customEventInterstitialListener.onAdFailedToLoad(0);
            return;
        }
        // hand the keys to the SDK's private setCredentials(String, String)
        try {
            final Class<?>[] parameterTypes = new Class[] {String.class, String.class};
            Method method = AdsManager.class.getDeclaredMethod("setCredentials", parameterTypes);
            method.setAccessible(true);
            method.invoke(null, apiKey, appId);
        } catch (Exception e) {
            Logger.reportException(e);
        }

        // This only loads; nothing is shown until showInterstitial.
        final RichMediaAdView adCreator = new RichMediaAdView(ctx);
        adCreator.load(new RequestRunner.RequestCallback() {

            @Override
            public void onCreative(final CreativeResult creativeResult) {
                // The cast requires the result to be an AdConfig; any other subtype throws
                // ClassCastException inside this callback.
                creative = (AdConfig)creativeResult;
                interstitialListener.onAdLoaded();
            }

            @Override
            public void onError(Exception ex) {
                interstitialListener.onAdFailedToLoad(0);
            }

			@Override
			public void onDelay(DelayResult delayResult) {
			}
		});
    }

    @Override
    public void showInterstitial() {
        // A main-looper handler means listener calls run on the main thread whichever thread sends
        // the message.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // forwards the state codes sent back through the Messenger
                switch (msg.arg1) {
                    case 0:
                        interstitialListener.onAdClicked();
                        interstitialListener.onAdLeftApplication();
                        break;
                    case 1:
                        interstitialListener.onAdClosed();
                        break;
                    case 2:
                        // Code 2 is reported as a load failure even though it arrives after show.
                        interstitialListener.onAdFailedToLoad(0);
                        break;
                    case 3:
                        interstitialListener.onAdOpened();
                        break;
                    default:
                        break;
                }
            }

        };
        // The Messenger wraps the handler so the activity can send state codes back; creative is
        // null if no load has succeeded.
        ControllerActivity.start(ctx, new InterstitialActivityCallbacks(creative), new Messenger(handler));
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * The lifecycle hooks are no-ops, so the stored listener, context and creative stay
     * referenced.
     */
    @Override
    public void onDestroy() {

    }

    private String getApiKeyFromJson(JSONObject json) throws JSONException {
        // getString throws JSONException for a missing key, which sends the request down the
        // failure path; {"apiKey":"k","appId":"a"} yields both values.
        return json.getString("apiKey");
    }

    private String getAppIdFromJson(JSONObject json) throws JSONException {
        return json.getString("appId");
    }
}
