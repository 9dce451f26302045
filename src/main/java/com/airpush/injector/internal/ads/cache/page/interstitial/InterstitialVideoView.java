package com.airpush.injector.internal.ads.cache.page.interstitial;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import ad.loading.TrackableView;

import com.airpush.injector.internal.ads.action.AdResult;
import com.airpush.injector.internal.ads.mraid.AdConfig;
import com.airpush.injector.internal.ads.mraid.AdContainerView;
import com.airpush.injector.internal.ads.mraid.CloseButtonLayout;
import com.airpush.injector.internal.ads.mraid.MraidView;

/**
 * Full-screen MRAID ad: passes its page's calls on to the presenter's Listener and shows a Close
 * button unless the page draws its own.
 */
public class InterstitialVideoView extends AdContainerView implements TrackableView {

    public interface Listener {
        void onFullyLoaded();

        void onRelease();

        void onLayoutChanged(CloseButtonLayout layout);

        void onSkip();

        void onClose();

        void onLoadContent(String content);

        void onClick(AdResult adResult);

        void onEvent(String event);

        void onVideoViewAttached(View view);
    }

    private Listener videoListener;

    public InterstitialVideoView(Context context, AdConfig config) {
        super(context, config);
        closeButton = new ImageView(context);
        closeButton.setBackgroundColor(Color.DKGRAY);
        closeButton.setContentDescription("Close");
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                videoListener.onClose();
            }
        });
        setListener(new MraidView.MraidListener() {
            @Override
            public void setUseCustomClose(boolean useCustomClose) {
                closeButton.setVisibility(useCustomClose ? GONE : VISIBLE);
            }

            @Override
            public void onFullyLoaded() {
                videoListener.onFullyLoaded();
            }

            @Override
            public void onResize(CloseButtonLayout properties) {
                videoListener.onLayoutChanged(properties);
            }

            @Override
            public void showCustomView(View view) {
                videoListener.onVideoViewAttached(view);
            }

            @Override
            public void hideCustomView() {
                videoListener.onRelease();
            }

            @Override
            public void handleAction(AdResult action) {
                videoListener.onClick(action);
            }

            @Override
            public void trackEvent(String event) {
                videoListener.onEvent(event);
            }

            @Override
            public void onClose() {
                videoListener.onClose();
            }

            @Override
            public void onError() {
                videoListener.onSkip();
            }

            @Override
            public void onExpand(String url) {
                videoListener.onLoadContent(url);
            }
        });
    }

    public void setListener(Listener listener) {
        this.videoListener = listener;
    }

    /**
     * Loads the ad, full screen when autoStart is true, under its Close button.
     */
    public void setAutoStart(boolean autoStart) {
        loadAd(autoStart);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(ALIGN_PARENT_TOP, TRUE);
        params.addRule(ALIGN_PARENT_RIGHT, TRUE);
        addView(closeButton, params);
    }

    public void loadContent(String url) {
        loadUrl(url);
    }

    public void clearContent() {
        destroy();
    }
}
