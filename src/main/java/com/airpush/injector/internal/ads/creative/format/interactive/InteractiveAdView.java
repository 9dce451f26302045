package com.airpush.injector.internal.ads.creative.format.interactive;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.airpush.injector.internal.ads.action.AdResult;
import com.airpush.injector.internal.ads.action.OpenUrlAction;
import com.airpush.injector.internal.ads.creative.format.image.ImageAdView;

/**
 * Plays the creative's playable page in a WebView. The page finishing counts as shown, a
 * navigation from it as a click, and the Close button as a close.
 */
public class InteractiveAdView extends ImageAdView {

    public interface EventsListener {
        void onShow();

        void onClose();

        void onClick(AdResult result);
    }

    private final WebView webView;
    private EventsListener eventsListener;

    public InteractiveAdView(Context context, InteractiveCreative creative) {
        super(context, creative);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            private boolean shown;

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!shown && eventsListener != null) {
                    shown = true;
                    eventsListener.onShow();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (eventsListener != null) eventsListener.onClick(new OpenUrlAction(url));
                return true;
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.loadUrl(creative.getPlayableUrl());
    }

    public void setEventsListener(final EventsListener eventsListener) {
        this.eventsListener = eventsListener;
        setOnCloseListener(new Runnable() {
            @Override
            public void run() {
                eventsListener.onClose();
            }
        });
    }

    @Override
    public void destroy() {
        webView.stopLoading();
        webView.destroy();
        super.destroy();
    }
}
