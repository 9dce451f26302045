/*
 * Serves MoPub banner requests from the in-app ad SDK. loadBanner validates apiKey and appId from
 * the server extras, then either initializes AdsManager or swaps its credentials through a
 * reflective call. It builds an InAppAdView sized from MoPub's local extras, and on a creative it
 * reports the banner loaded, then renders it into an AdContainer on the main thread. Load errors
 * and render errors both surface as INTERNAL_ERROR, and the adapter keeps no fields between calls.
 */
package com.airpush.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ads.AdsManager;
import app.ads.AdContainer;
import app.ads.Logger;
import ad.loading.FullScreenListener;
import ad.loading.RequestRunner;
import ad.response.parse.CreativeResult;
import ad.response.parse.DelayResult;
import ads.view.InAppAdView;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.lang.reflect.Method;
import java.util.Map;

public class MoPubBannerAdapter extends CustomEventBanner {

    @Override
    protected void loadBanner(final Context ctx, final CustomEventBannerListener customEventBannerListener,
                              Map<String, Object> localExtras, final Map<String, String> serverExtras) {
        // Both keys are read as strings, and a missing key yields null.
        final String apiKey = serverExtras.get("apiKey");
        final String appId = serverExtras.get("appId");

        // Missing or empty keys log a warning and fail the banner.
        if(apiKey == null || apiKey.isEmpty() || appId == null || appId.isEmpty()){
            Logger.logWarning("Wrong ExampleAds request params: " + serverExtras.toString());
            customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // The first request initializes the SDK with its keys; later requests replace the
        // credentials instead, so each request's keys take effect after initialization.
        if(!AdsManager.isInitialized()){
            AdsManager.initialize(ctx, apiKey, appId);
        }else{
            // hand the keys to the SDK's private setCredentials(String, String)
            try {
                final Class<?>[] parameterTypes = new Class[] {String.class, String.class};
                // Any reflection failure is only reported, and the banner load still proceeds.
                Method method = AdsManager.class.getDeclaredMethod("setCredentials", parameterTypes);
                method.setAccessible(true);
                method.invoke(null, apiKey, appId);
            } catch (Exception e) {
                Logger.reportException(e);
            }
        }

        // A size stays zero when its key is absent; a value that is not an Integer throws
        // ClassCastException.
        int adHeight = 0;
        int adWidth = 0;
        if(localExtras.containsKey("com_mopub_ad_height")){
            adHeight = (Integer) localExtras.get("com_mopub_ad_height");
        }
        if(localExtras.containsKey("com_mopub_ad_width")){
            adWidth = (Integer) localExtras.get("com_mopub_ad_width");
        }
        // Height is passed before width; extras with height 50 and width 320 give InAppAdView(ctx,
        // 50, 320).
        final InAppAdView adCreator = new InAppAdView(ctx, adHeight, adWidth);
        adCreator.load(new RequestRunner.RequestCallback() {

            @Override
            public void onCreative(final CreativeResult creativeResult) {
                final AdContainer adContainer= new AdContainer(ctx);
                // Loaded is reported before rendering, so a later render error arrives as
                // onBannerFailed after onBannerLoaded.
                customEventBannerListener.onBannerLoaded(adContainer);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        adCreator.show(adContainer, creativeResult, new FullScreenListener() {
                            @Override
                            public void onClick() {
                                // A click maps only to leaving the application; no separate click
                                // callback is sent.
                                customEventBannerListener.onLeaveApplication();
                            }

                            // Closing is not forwarded to MoPub.
                            @Override
                            public void onClose() {
                            }

                            @Override
                            public void onError(Exception ignore) {
                                customEventBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
                            }

							@Override
							public boolean onFullyLoaded() {
								return true;
							}
						});
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                customEventBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
            }

			// A delay result triggers no callback, so MoPub hears neither loaded nor failed for
			// that request.
			@Override
			public void onDelay(DelayResult delayResult) {
			}
		});
    }

    /**
     * Nothing to release, since the adapter keeps no references to the view or the listener.
     */
    @Override
    protected void onInvalidate() {
    }
}
