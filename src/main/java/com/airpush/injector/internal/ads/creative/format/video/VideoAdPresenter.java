/*
 * Presents a video creative with the same timer and listener flow as images. The AdChoices badge
 * is placed at position 1 first, then the click and close listeners and the delayed tasks on a
 * shared Handler, then a fade-in and impression reporting. Each end path clears the Handler and
 * posts one delayed onNextAd. Auto-advance reads the video creative's own delay.
 */
package com.airpush.injector.internal.ads.creative.format.video;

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
 * Same flow as the image presenter, except the AdChoices badge is placed before the listeners are
 * wired, not after the fade-in.
 */
public class VideoAdPresenter extends AdPresenter<VideoAdView, VideoCreative> {

    /**
     * A single queue for all delayed tasks, bound to the constructing thread's looper.
     */
    private Handler handler = new Handler();

    public VideoAdPresenter(AttachAwareLayout container, VideoAdView view, VideoCreative creative, AdLoader.AdLoaderListener listener) {
        super(container, view, creative, listener);
    }

    /**
     * The view is added, then faded from transparent to opaque over 1200 ms.
     */
    private void showFadeIn() {
        getContainer().addView(getView());
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(1200);
        getView().startAnimation(fadeIn);
    }

    /**
     * Releases the view, empties the container and cancels all pending timers.
     */
    @Override
    public void destroy() {
        getView().destroy();
        getContainer().removeAllViews();
        handler.removeCallbacksAndMessages(null);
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
        // Placing the badge before wiring is the one ordering difference from the image flow.
        getContainer().showAdChoices(1);
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trackers are queued before the landing page opens and before teardown.
                StatisticsManager.getInstance().addEvents(getCreative().getClickTrackers());
                AdClickHandler.handleAction(v.getContext().getApplicationContext(), new OpenUrlAction(getCreative().getLandingPage()));
                destroy();
                // A second clear right before posting leaves the next-ad request as the sole task;
                // a clickCloseDelay of 2 waits 2000 ms.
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

        getView().setOnCloseListener(new Runnable() {
            @Override
            public void run() {
                // Close tears down, reports onClose, then requests the next ad after closeDelay
                // seconds.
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

        // For video this reads autoCloseDelay2; values of zero or less skip auto-advance.
        final int autoCloseDelay = getCreative().getAutoCloseDelay();
        if (autoCloseDelay > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getListener().onNextAd();
                }
            }, autoCloseDelay * 1000);
        }

        // This delay is taken as milliseconds, with no multiplication.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getView().setEnabled(true);
            }
        }, getCreative().getEnableDelay());

        // The long delay is multiplied in long arithmetic before posting.
        if (getCreative().isCloseButtonEnabled()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getView().showCloseButton();
                }
            }, getCreative().getCloseButtonDelay() * 1000);
        }

        showFadeIn();

        // Impression trackers are queued only when the listener reports the ad as fully loaded.
        if (getListener().onFullyLoaded()) {
            StatisticsManager.getInstance().addEvents(getCreative().getImpressionTrackers());
        }

        return true;
    }
}
