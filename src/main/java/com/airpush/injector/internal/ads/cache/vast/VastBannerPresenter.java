/*
 * Presents a VAST ad view in a banner container. A main-looper tick runnable refreshes the view's
 * progress every 500 ms from show until destroy cancels it. isReady passes at once for an already
 * loaded creative and otherwise needs the container attached, focused and the screen on. show
 * wires an events listener into video or VPAID views, and that listener records each event into
 * the creative's extras.
 */
package com.airpush.injector.internal.ads.cache.vast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ad.loading.AdLoader;
import ad.loading.AdPresenter;
import ad.util.ScreenState;
import app.ads.AttachAwareLayout;
import app.ads.Logger;
import app.statistics.queue.StatisticsManager;
import com.airpush.injector.internal.ads.vast.player.VideoAdView;
import com.airpush.injector.internal.ads.vast.web.VpaidAdView;

public class VastBannerPresenter extends AdPresenter<VastAdLayout, VastAdConfig> {

    private Context appContext;
    private Handler mainHandler;
    private Runnable tickRunnable;
    private Handler tickHandler;

    public VastBannerPresenter(AttachAwareLayout container, VastAdLayout view, VastAdConfig creativeConfig,
                               AdLoader.AdLoaderListener listener) {
        super(container, view, creativeConfig, listener);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.tickHandler = new Handler(Looper.getMainLooper());
        this.appContext = view.getContext().getApplicationContext();
        // Reposts itself, so one post in show keeps progress updating at 500 ms intervals; only
        // removing the tickHandler callbacks stops it.
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                getView().updateProgress();
                tickHandler.postDelayed(this, 500);
            }
        };
    }

    @Override
    public boolean isReady() {
        // A loaded creative skips the attach, focus and screen checks.
        if(getCreative().isLoaded()) {
            return true;
        }
        Logger.logInfo("Check environment state to show ad");
        boolean isAttachedToView = getContainer().isAttachedToWindow();
        boolean isScreenTurnedOn = ScreenState.getInstance().isScreenOn();
        boolean isInFocus = getContainer().hasWindowFocus();

        Logger.logInfo("isContainerAttachedToView: " + isAttachedToView);
        Logger.logInfo("\nisContainerInFocus: " + isInFocus);
        Logger.logInfo("\n isScreenOn: " + isScreenTurnedOn);
        return isAttachedToView && isScreenTurnedOn && isInFocus;

    }

    @Override
    public boolean show() {
        getContainer().showAdChoices(2);
        if(getCreative().isLoaded()) {
            // A loaded creative drops the layout's height cap before the view is added.
            getView().resetMaxHeight();
        }
        getContainer().addView(getView());
        final VastEventsListenerAdapter eventsListener = new VastEventsListenerAdapter() {
            @Override
            public void onEvent(String event, Object extra) {
                // The event name becomes the extras key, so a repeated event keeps only its latest
                // extra.
                getCreative().putExtra(event, extra);
            }

            @Override
            public void onClose() {
                VastBannerPresenter.this.getCreative().getTracker().getViewCount();
                throw null;
            }
        };
        // A view that is neither a video nor a VPAID view gets no events listener.
        if(getView() instanceof VideoAdView) {
            ((VideoAdView)getView()).setVastEventsListener(eventsListener);
        }
        if(getView() instanceof VpaidAdView) {
            ((VpaidAdView)getView()).setVastEventsListener(eventsListener);
        }
        //update UI
        tickHandler.post(tickRunnable);
        // Recorded before the loader listener is told the ad is loaded.
        getCreative().putExtra("impression", 1);
        if(getListener().onFullyLoaded()) {
            StatisticsManager.getInstance();
            getCreative().getPlayer().getTrackers();
            throw null;
        }
        return true;
    }

    @Override
    public void destroy() {
        // Cancels the progress tick before clearing content, so updateProgress does not run on a
        // cleared view.
        tickHandler.removeCallbacksAndMessages(null);
        getView().clearContent();
        getContainer().removeAllViews();
    }

    public static abstract class VastEventsListenerAdapter implements VastAdLayout.VastEventsListener{}
}
