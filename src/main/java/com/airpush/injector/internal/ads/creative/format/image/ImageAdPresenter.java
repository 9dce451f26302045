/*
 * Presents a downloaded image creative inside an attach-aware container and drives its lifecycle
 * through one Handler. isReady() checks the screen and window state. show() wires the click and
 * close listeners and schedules delayed tasks from the creative's timings. It then fades the view
 * in, places the AdChoices badge and reports impressions. The Handler is shared state: destroy()
 * and each end path clear it, so only the task posted afterwards, the request for the next ad,
 * remains.
 */
package com.airpush.injector.internal.ads.creative.format.image;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import ad.sdk.lib.core.common.AdClickHandler;
import app.ads.AttachAwareLayout;
import app.ads.Logger;
import ad.util.ScreenState;
import ad.loading.AdLoader;
import ad.loading.AdPresenter;
import app.statistics.queue.StatisticsManager;

import com.airpush.injector.internal.ads.action.OpenUrlAction;

/**
 * Shows an image creative in the container. Each way the ad can end (click, close, timeout) asks
 * for the next ad through the listener's onNextAd().
 */
public class ImageAdPresenter extends AdPresenter<ImageAdView, ImageCreative> {

    /**
     * Created without a looper argument, so it binds to the constructing thread's looper and every
     * delayed task runs there; one queue lets a single removeCallbacksAndMessages(null) cancel all
     * tasks.
     */
    private Handler handler = new Handler();

    public ImageAdPresenter(AttachAwareLayout container, ImageAdView view, ImageCreative creative, AdLoader.AdLoaderListener listener) {
        super(container, view, creative, listener);
    }

    /**
     * The view is added before animating, and its alpha rises from 0 to 1 over 1200 ms.
     */
    private void showFadeIn() {
        getContainer().addView(getView());
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(1200);
        getView().startAnimation(fadeIn);
    }

    /**
     * Releases the view, empties the container and cancels every pending task, including the
     * auto-advance, enable and close-button timers.
     */
    @Override
    public void destroy() {
        getView().destroy();
        getContainer().removeAllViews();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * True only when the container is attached to a window, the screen is on and the container's
     * window has focus; any one false value gives false.
     */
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
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click trackers are queued first, then the landing page is opened and the ad is
                // torn down.
                StatisticsManager.getInstance().addEvents(getCreative().getClickTrackers());
                AdClickHandler.handleAction(v.getContext().getApplicationContext(), new OpenUrlAction(getCreative().getLandingPage()));
                destroy();
                // destroy() already cleared the queue; clearing again just before posting keeps
                // this onNextAd as the only pending task. The delay is seconds times 1000, so a
                // clickCloseDelay of 3 waits 3000 ms.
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

        // The close path tears down, reports onClose, then requests the next ad after closeDelay
        // seconds.
        getView().setOnCloseListener(new Runnable() {
            @Override
            public void run() {
                destroy();
                getListener().onClose();
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getListener().onNextAd();
                    }
                }, getCreative().getCloseDelay() * 1000);
            }
        });

        // A delay of zero or less disables auto-advance; 15 fires onNextAd after 15000 ms. This is
        // int arithmetic, so values above about 2147483 seconds overflow.
        final int autoCloseDelay = getCreative().getAutoCloseDelay();
        if (autoCloseDelay > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getListener().onNextAd();
                }
            }, autoCloseDelay * 1000);
        }

        // enableDelay is passed as milliseconds with no conversion, unlike the second-based delays
        // around it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getView().setEnabled(true);
            }
        }, getCreative().getEnableDelay());

        // closeButtonDelay is a long, so the product is computed in long arithmetic; a value of 5
        // shows the button after 5000 ms.
        if (getCreative().isCloseButtonEnabled()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getView().showCloseButton();
                }
            }, getCreative().getCloseButtonDelay() * 1000);
        }

        // The fade-in adds the view to the container, and the badge goes to position 1 afterwards.
        showFadeIn();
        getContainer().showAdChoices(1);

        // Impression trackers are queued only when the listener reports the ad as fully loaded.
        if (getListener().onFullyLoaded()) {
            StatisticsManager.getInstance().addEvents(getCreative().getImpressionTrackers());
        }

        // show() has no failing path and returns true.
        return true;
    }
}
