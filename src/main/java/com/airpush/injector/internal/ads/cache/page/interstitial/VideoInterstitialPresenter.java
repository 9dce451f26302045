/*
 * Presents a full-screen video interstitial: show sizes the view to fill its parent, attaches a
 * listener and lets the view start automatically. When the view reports its player, the presenter
 * moves the VideoView out of that player into its own container and takes over completion and
 * error handling. The listener's videoView field links that step with onRelease. Tracking events
 * are built from the creative's HTML field, used as a template with a %event% placeholder, and
 * queued in the statistics manager. Skip, close and playback errors all end in the loader
 * listener's onClose.
 */
package com.airpush.injector.internal.ads.cache.page.interstitial;

import android.media.MediaPlayer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import ad.loading.AdLoader;
import ad.loading.AdPresenter;
import ad.sdk.lib.core.common.AdClickHandler;
import app.ads.AttachAwareLayout;
import app.ads.Logger;
import app.statistics.queue.StatisticsEvent;
import app.statistics.queue.StatisticsManager;
import com.airpush.injector.internal.ads.action.AdResult;
import com.airpush.injector.internal.ads.mraid.AdConfig;
import com.airpush.injector.internal.ads.mraid.CloseButtonLayout;

public class VideoInterstitialPresenter extends AdPresenter<InterstitialVideoView, AdConfig> {


    public VideoInterstitialPresenter(AttachAwareLayout container, InterstitialVideoView view,
                                      AdConfig creativeConfig, AdLoader.AdLoaderListener listener) {
        super(container, view, creativeConfig, listener);
    }

    @Override
    public boolean show() {
        getContainer().showAdChoices(0);
        getCreative().setType("interstitial");

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        getView().setLayoutParams(layoutParams);
        getView().setListener(new InterstitialVideoView.Listener() {

            // Set only by onVideoViewAttached; it stays null when the player had no focused
            // VideoView, and onRelease then does nothing.
            private VideoView videoView;
            
            @Override
            public void onFullyLoaded() {
                if(getListener().onFullyLoaded()) {
                    StatisticsManager.getInstance().addEvents(buildEventAd("90"));
                }
            }

            @Override
            public void onRelease() {
                if(videoView != null) {
                    // Removed from the container before playback stops, since onVideoViewAttached
                    // put it there.
                    getContainer().removeView(videoView);
                    videoView.stopPlayback();
                }
            }

            @Override
            public void onLayoutChanged(CloseButtonLayout layout) {
                applyLayoutParams(layout);
            }

            @Override
            public void onSkip() {
                // Skip is reported to the loader listener exactly like close.
                getListener().onClose();
            }

            @Override
            public void onClose() {
                getListener().onClose();
            }

            @Override
            public void onLoadContent(String content) {
                loadContent(content);
            }

            @Override
            public void onClick(AdResult adResult) {
                AdClickHandler.handleAction(getContainer().getContext(), adResult);
                getListener().onClick();
            }

            @Override
            public void onEvent(String event) {
                StatisticsEvent statisticsEvent = buildEventAd(event);
                if(statisticsEvent != null) {
                    StatisticsManager.getInstance().addEvents(statisticsEvent);
                }
            }

            @Override
            public void onVideoViewAttached(View view) {
                // Only a FrameLayout whose focused child is a VideoView is taken over; anything
                // else is left as it is.
                if(!(view instanceof FrameLayout)) {
                    return;
                }
                FrameLayout player = (FrameLayout) view;
                if(!(player.getFocusedChild() instanceof VideoView)) {
                    return;
                }
                videoView = (VideoView) player.getFocusedChild();
                // The VideoView must leave its old parent before it is added to the container,
                // because an Android view can have only one parent.
                player.removeView(videoView);
                getContainer().addView(videoView);
                //need to override listener by own to control playing completed
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // stop throws IllegalStateException if the player is not in a stoppable
                        // state; the exception is logged and the completion event is then not
                        // sent.
                        try {
                            mp.stop();
                            onEvent("99");
                        } catch(IllegalStateException e) {
                            Logger.logThrowable(e);
                        }
                    }
                });
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // A playback error is reported as an event and then closes the ad through
                        // onSkip.
                        onEvent("89");
                        onSkip();
                        return false;
                    }
                });
                videoView.start();
            }
        });

        getView().setAutoStart(true);
        getContainer().addView(getView());

        return true;
    }

    /**
     * Returns null when the HTML is null, empty or lacks the placeholder, so callers must check
     * the result. For a template a?e=%event% and event 99, the posted URL is a?e=99.
     */
    @Nullable
    private StatisticsEvent buildEventAd(String event) {
        String baseUrl = getCreative().getContentHtml();
        if(baseUrl!=null && !baseUrl.isEmpty() && baseUrl.contains("%event%")) {
            return StatisticsEvent.postEvent(baseUrl.replace("%event%", event));
        }else{
            return null;
        }
    }

    /**
     * Sizes the container, not the view, to the close-button layout's width and height.
     */
    private void applyLayoutParams(CloseButtonLayout layout) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layout.getWidth(),
                layout.getHeight());
        getContainer().setLayoutParams(layoutParams);
    }

    @Deprecated
    private void loadContent(String uri) {
        // The container is reset to fill its parent before any content loads; a null or empty URI
        // only does the resize.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        getContainer().setLayoutParams(layoutParams);
        if(uri != null && !uri.isEmpty()) {
            getView().loadContent(uri);
        }
    }

    @Override
    public boolean isReady() {
        // Always ready, with no attach, focus or screen checks, unlike the inline presenter.
        return true;
    }

    @Override
    public void destroy() {
        // Only clears the view; the container's children are not removed here.
        getView().clearContent();
    }
}
