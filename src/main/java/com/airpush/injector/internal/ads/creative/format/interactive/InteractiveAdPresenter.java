/*
 * Shows a playable creative whose view reports its own show, close and click events through an
 * EventsListener. show() places the AdChoices badge first, wires that listener, schedules the
 * auto-advance, enable and close-button tasks on a shared Handler, and adds the view to the
 * container last. Each end path clears the Handler and then posts a single delayed onNextAd.
 */
package com.airpush.injector.internal.ads.creative.format.interactive;

import android.os.Handler;

import ad.sdk.lib.core.common.AdClickHandler;
import app.ads.AttachAwareLayout;
import app.ads.Logger;
import ad.util.ScreenState;
import ad.loading.AdLoader;
import ad.loading.AdPresenter;
import app.statistics.queue.StatisticsManager;

import com.airpush.injector.internal.ads.action.AdResult;

/**
 * Shows a playable creative with the AdChoices badge at position 0. The impression is counted
 * when the view reports onShow, not when the view is added.
 */
public class InteractiveAdPresenter extends AdPresenter<InteractiveAdView, InteractiveCreative> {
    /**
     * All delayed tasks share this queue, so one clear cancels them together.
     */
    private Handler handler = new Handler();

    public InteractiveAdPresenter(AttachAwareLayout container, InteractiveAdView view, InteractiveCreative creative, AdLoader.AdLoaderListener listener) {
        super(container, view, creative, listener);
    }

    @Override
    public void destroy() {
        // The teardown matches the other presenters, except that the queue is cleared before the
        // container is emptied.
        getView().destroy();
        handler.removeCallbacksAndMessages(null);
        getContainer().removeAllViews();
    }

    @Override
    public boolean isReady() {
        Logger.logInfo("Check environment state to show ad");
        boolean isContainerAttachedToView = getContainer().isAttachedToWindow();
        boolean isScreenOn = ScreenState.getInstance().isScreenOn();
        boolean isContainerInFocus = getContainer().hasWindowFocus();
        Logger.logInfo("isContainerAttachedToView: " + isContainerAttachedToView);
        Logger.logInfo("\nisContainerInFocus: " + isContainerInFocus);
        Logger.logInfo("\n isScreenOn: " + isScreenOn);
        return isContainerAttachedToView && isScreenOn && isContainerInFocus;
    }

    @Override
    public boolean show() {
        // The badge goes to position 0 and is placed before the view is added.
        getContainer().showAdChoices(0);

        getView().setEventsListener(new InteractiveAdView.EventsListener() {
            @Override
            public void onShow() {
                // Impression counting waits for the view's onShow and for the listener to report
                // the ad as fully loaded.
                if (getListener().onFullyLoaded()) {
                    StatisticsManager.getInstance().addEvents(getCreative().getImpressionTrackers());
                }
            }

            @Override
            public void onClose() {
                destroy();
                getListener().onClose();
                // Clearing after destroy() leaves the next-ad request below as the only pending
                // task; closeDelay is in seconds.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getListener().onNextAd();
                    }
                }, getCreative().getCloseDelay() * 1000);
                // Only for the ad ids ABS and ABL is the creative's listener event queued as well;
                // getListener() returns null when no listener URL was set.
                if ("ABS".equals(getCreative().getAdId()) || "ABL".equals(getCreative().getAdId())) {
                    StatisticsManager.getInstance().addEvents(getCreative().getListener());
                }
            }

            @Override
            public void onClick(AdResult result) {
                // The view supplies the action, which runs with the container's context, and
                // trackers are queued after it is handled, the reverse of the image and video
                // presenters.
                AdClickHandler.handleAction(getContainer().getContext(), result);
                StatisticsManager.getInstance().addEvents(getCreative().getClickTrackers());
                destroy();
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getListener().onNextAd();
                    }
                }, getCreative().getClickCloseDelay() * 1000);
                getListener().onClick();
            }
        });

        final int autoCloseDelay = getCreative().getAutoCloseDelay();
        // Zero or negative disables auto-advance; 10 posts onNextAd after 10000 ms.
        if (autoCloseDelay > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getListener().onNextAd();
                }
            }, autoCloseDelay * 1000);
        }

        // enableDelay is used as milliseconds, unconverted.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getView().setEnabled(true);
            }
        }, getCreative().getEnableDelay());

        // The close button appears after closeButtonDelay seconds, only when the creative enables
        // it.
        if (getCreative().isCloseButtonEnabled()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getView().showCloseButton();
                }
            }, getCreative().getCloseButtonDelay() * 1000);
        }

        // The view is added last, after the badge and every timer are in place; there is no
        // fade-in, and impressions wait for onShow.
        getContainer().addView(getView());
        return true;
    }
}
