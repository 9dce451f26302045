package com.airpush.injector.internal.ads.cache.page.inline;

import android.content.Context;
import android.view.View;

import ad.loading.TrackableView;
import app.statistics.queue.StatisticsEvent;

import com.airpush.injector.internal.ads.action.AdResult;
import com.airpush.injector.internal.ads.mraid.AdConfig;
import com.airpush.injector.internal.ads.mraid.AdContainerView;
import com.airpush.injector.internal.ads.mraid.CloseButtonLayout;
import com.airpush.injector.internal.ads.mraid.MraidView;

/**
 * Inline MRAID ad: passes its page's calls on to the presenter's Listener.
 */
public class InlineAdView extends AdContainerView implements TrackableView {

    public interface Listener {
        void onClick(AdResult adResult);

        void onClose();

        void onShow();

        void onFullyLoaded();

        void onEvent(StatisticsEvent event);
    }

    private Listener inlineListener;

    public InlineAdView(Context context, AdConfig config) {
        super(context, config);
        setListener(new MraidView.MraidListener() {
            @Override
            public void setUseCustomClose(boolean useCustomClose) {
            }

            @Override
            public void onFullyLoaded() {
                inlineListener.onFullyLoaded();
            }

            @Override
            public void onResize(CloseButtonLayout properties) {
            }

            @Override
            public void showCustomView(View view) {
            }

            @Override
            public void hideCustomView() {
            }

            @Override
            public void handleAction(AdResult action) {
                inlineListener.onClick(action);
            }

            @Override
            public void trackEvent(String event) {
                String template = InlineAdView.this.config.getContentHtml();
                StatisticsEvent statisticsEvent =
                        template == null ? null : StatisticsEvent.fromTemplate(template, event);
                if (statisticsEvent != null) inlineListener.onEvent(statisticsEvent);
            }

            @Override
            public void onClose() {
                inlineListener.onClose();
            }

            @Override
            public void onError() {
                inlineListener.onClose();
            }

            @Override
            public void onExpand(String url) {
                if (url != null && !url.isEmpty()) loadUrl(url);
            }
        });
    }

    public void setListener(Listener listener) {
        this.inlineListener = listener;
    }

    /**
     * Loads the ad, full screen when autoStart is true.
     */
    public void setAutoStart(boolean autoStart) {
        inlineListener.onShow();
        loadAd(autoStart);
    }

    public void clearContent() {
        destroy();
    }
}
