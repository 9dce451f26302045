/*
 * Serves MoPub interstitials in two steps. loadInterstitial checks apiKey and appId, initializes
 * AdsManager or swaps its credentials reflectively, then loads a rich-media creative and stores
 * it. showInterstitial later starts ControllerActivity with that creative and turns the integer
 * state codes the activity sends back through a Messenger into MoPub listener calls. The context,
 * listener and creative are fields shared by the two calls, so show depends on an earlier load and
 * uses whatever the latest load stored.
 */
package com.airpush.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import ads.AdsManager;
import app.ads.Logger;
import app.controller.ControllerActivity;
import ad.loading.RequestRunner;
import ad.response.parse.CreativeResult;
import ad.response.parse.DelayResult;
import ads.view.RichMediaAdView;

import com.airpush.injector.internal.ads.mraid.AdConfig;
import com.airpush.injector.internal.ads.cache.page.interstitial.InterstitialActivityCallbacks;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.lang.reflect.Method;
import java.util.Map;

public class MoPubInterstitialAdapter extends CustomEventInterstitial {

    /**
     * Stored by each load and used by showInterstitial to start the activity.
     */
    private Context ctx;
    private CustomEventInterstitialListener moPubInterstitialListener;
    /**
     * Null until a load succeeds, then replaced by each later successful load.
     */
    private AdConfig creative;

    @Override
    public void loadInterstitial(Context context,
                                 CustomEventInterstitialListener customEventInterstitialListener,
                                 Map<String, Object> localExtras, Map<String, String> serverExtras) {

        ctx = context;
        moPubInterstitialListener = customEventInterstitialListener;
        final String apiKey = serverExtras.get("apiKey");
        final String appId = serverExtras.get("appId");

        // A missing or empty key fails the load with a configuration error before any SDK call.
        if(apiKey == null || apiKey.isEmpty() || appId == null || appId.isEmpty()){
            Logger.logWarning("Wrong ExampleAds request params: " + serverExtras.toString());
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // The first use initializes the SDK; later loads replace the credentials so the keys of
        // this request apply.
        if(!AdsManager.isInitialized()){
            AdsManager.initialize(context, apiKey, appId);
        }else{
            // hand the keys to the SDK's private setCredentials(String, String)
            try {
                final Class<?>[] parameterTypes = new Class[] {String.class, String.class};
                // Any reflection failure is only reported, and loading continues.
                Method method = AdsManager.class.getDeclaredMethod("setCredentials", parameterTypes);
                method.setAccessible(true);
                method.invoke(null, apiKey, appId);
            } catch (Exception e) {
                Logger.reportException(e);
            }
        }

        // This only fetches the creative; nothing is displayed until showInterstitial.
        final RichMediaAdView adCreator = new RichMediaAdView(context);
        adCreator.load(new RequestRunner.RequestCallback() {

            @Override
            public void onCreative(final CreativeResult creativeResult) {
                // The creative is stored before onInterstitialLoaded fires, so a show triggered
                // from that callback already sees it; the cast throws for a result that is not an
                // AdConfig.
                creative = (AdConfig)creativeResult;
                moPubInterstitialListener.onInterstitialLoaded();
            }

            @Override
            public void onError(Exception ex) {
                moPubInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
            }

			// A delay result triggers no callback, so MoPub receives neither loaded nor failed.
			@Override
			public void onDelay(DelayResult delayResult) {
			}
		});
    }

    @Override
    public void showInterstitial() {
        // A main-looper handler keeps the listener calls on the main thread whichever thread sends
        // the message.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // forwards the state codes sent back through the Messenger
                switch (msg.arg1) {
                    // Code 0 maps only to leaving the application; no separate click event is
                    // sent.
                    case 0:
                        moPubInterstitialListener.onLeaveApplication();
                        break;
                    case 1:
                        moPubInterstitialListener.onInterstitialDismissed();
                        break;
                    // Code 2 is reported as a failure even though it arrives after the show
                    // started.
                    case 2:
                        moPubInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
                        break;
                    case 3:
                        moPubInterstitialListener.onInterstitialShown();
                        break;
                    default:
                        break;
                }
            }

        };
        // The creative is passed even if it is still null because no load has succeeded.
        ControllerActivity.start(ctx, new InterstitialActivityCallbacks(creative), new Messenger(handler));
    }

    /**
     * No cleanup is done; the context, listener and creative stay referenced until the adapter
     * itself is dropped.
     */
    @Override
    protected void onInvalidate() { }
}
