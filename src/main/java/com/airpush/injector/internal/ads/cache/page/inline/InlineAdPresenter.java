/*
 * Presents an inline ad inside an attach-aware container on the main thread. isReady allows
 * showing only when the container is attached, focused and the screen is on. show hides the view,
 * wires its listener and adds it to the container, and the view becomes visible only once it
 * reports being fully loaded. Click, close and expiry each end with the loader listener's onNextAd
 * after a delay in seconds taken from the creative. These timers share one main-looper handler, so
 * destroy can cancel every pending one at once.
 */
package com.airpush.injector.internal.ads.cache.page.inline;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import ad.loading.AdLoader;
import ad.loading.AdPresenter;
import ad.util.ScreenState;
import ad.sdk.lib.core.common.AdClickHandler;
import app.ads.AttachAwareLayout;
import app.ads.Logger;
import app.statistics.queue.StatisticsEvent;
import app.statistics.queue.StatisticsManager;
import com.airpush.injector.internal.ads.action.AdResult;
import com.airpush.injector.internal.ads.mraid.AdConfig;

public class InlineAdPresenter extends AdPresenter<InlineAdView, AdConfig> {

    /**
     * Main-looper handler that owns every pending next-ad timer; destroy empties it.
     */
    private Handler handler;
    public InlineAdPresenter(AttachAwareLayout container, InlineAdView view, AdConfig creativeConfig,
                             AdLoader.AdLoaderListener listener){
        super(container, view, creativeConfig, listener);
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void destroy() {
        // A null token removes all callbacks and messages, so an expiry timer still waiting from
        // onFullyLoaded is dropped here too.
        handler.removeCallbacksAndMessages(null);
        getView().clearContent();
        getContainer().removeAllViews();
    }

    @Override
    public boolean isReady() {
        Logger.logInfo("Check environment state to show ad");
        boolean isAttachedToView = getContainer().isAttachedToWindow();
        boolean isScreenTurnedOn = ScreenState.getInstance().isScreenOn();
        boolean isInFocus = getContainer().hasWindowFocus();

        Logger.logInfo("isContainerAttachedToView: " + isAttachedToView);
        Logger.logInfo("\nisContainerInFocus: " + isInFocus);
        Logger.logInfo("\n isScreenOn: " + isScreenTurnedOn);
        // All three must hold; for example an attached, focused container with the screen off
        // returns false.
        return isAttachedToView && isScreenTurnedOn && isInFocus;
    }

    @Override
    public boolean show() {
        getCreative().setType("inline");
        // Kept hidden until onFullyLoaded makes it visible, so a half-loaded creative is not
        // shown.
        getView().setVisibility(View.GONE);
        getView().setListener(new InlineAdView.Listener() {
            @Override
            public void onClick(AdResult adResult) {
                AdClickHandler.handleAction(getContainer().getContext(), adResult);

                // Teardown is posted, so it runs on a later main-loop turn rather than inside this
                // click callback. The next-ad timer is posted after it, since destroy() clears
                // every timer.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        destroy();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getListener().onNextAd();
                            }
                        }, getCreative().getTimeout()*1000L);
                    }
                });
                // Runs before the posted teardown, because the post only queues it for a later
                // turn.
                getListener().onClick();
            }

            @Override
            public void onClose() {
                // Same posted teardown as a click, but the next ad waits getDelay seconds instead
                // of getTimeout; a delay of 5 gives a 5000 ms timer.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        destroy();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getListener().onNextAd();
                            }
                        }, getCreative().getDelay()*1000L);
                    }
                });

                getListener().onClose();
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onFullyLoaded() {
                // The statistics event is queued only when the listener accepts the load and the
                // creative has non-empty HTML.
                if(getListener().onFullyLoaded()) {
                    if (getCreative().getContentHtml() != null && !getCreative().getContentHtml().isEmpty()) {
                        StatisticsManager.getInstance().addEvents(StatisticsEvent.fromTemplate(getCreative().getContentHtml(), "90"));
                    }
                }
                getView().setVisibility(View.VISIBLE);
                getContainer().showAdChoices(1);
                // Expiry is in seconds, so 30 gives onNextAd after 30000 ms, and zero or a
                // negative value schedules nothing. A later click or close calls destroy first,
                // which cancels this timer.
                if (getCreative().getExpiry() > 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getListener().onNextAd();
                        }
                    }, getCreative().getExpiry() * 1000L);
                }
            }

            @Override
            public void onEvent(StatisticsEvent event) {
                StatisticsManager.getInstance().addEvents(event);
            }
        });
        // Autostart stays off for inline ads, unlike the video interstitial presenter.
        getView().setAutoStart(false);
        getContainer().addView(getView());

        return true;
    }
}
