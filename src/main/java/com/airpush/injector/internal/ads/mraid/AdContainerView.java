/*
 * A white RelativeLayout filling its parent that hosts one MraidView and picks how to load the
 * creative from its AdConfig. Call setListener before loadAd, because loadAd hands the current
 * listener to the new MraidView. loadUrl needs loadAd to have created the view first. destroy must
 * run on the main thread, and a second call does nothing.
 */
package com.airpush.injector.internal.ads.mraid;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.ads.Logger;

public class AdContainerView extends RelativeLayout {

    protected MraidView.MraidListener listener;
    private Context context;
    protected AdConfig config;
    private MraidView webView;
    protected ImageView closeButton;

    public AdContainerView(Context context, AdConfig config) {
        super(context);
        this.config = config;
        this.context = context;
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.setBackgroundColor(Color.WHITE);
    }
    /**
     * Width always fills the parent; height fills it only for full-screen ads and otherwise wraps
     * the content.
     */
    private RelativeLayout.LayoutParams buildLayoutParams(boolean fullScreen){
        return  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fullScreen ?  ViewGroup.LayoutParams.MATCH_PARENT: ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    public void loadAd(boolean fullScreen) {
        webView = new MraidView(context, config.getType(), listener);
        webView.setLayoutParams(buildLayoutParams(fullScreen));
        addView(webView);
        // check if resource or remote
        if(config.getUrl() != null && config.getUrl().endsWith(".js")){
            // Splits a script URL at its last slash so the wrapper page's relative script src
            // resolves against base: for a/b/ad.js, base is a/b/ and filename is ad.js. With no
            // slash, lastIndexOf gives -1, so base is empty and filename is the whole url.
            int delimiter = config.getUrl().lastIndexOf("/");
            String filename =  config.getUrl().substring(delimiter + 1);
            String base =  config.getUrl().substring(0, delimiter + 1);
            String html ="<html><head><script type=\"text/javascript\" " +
            "src=\""+TextUtils.htmlEncode(filename)+"\"></script></head><body></body></html>";
            webView.loadDataWithBaseURL(base, html, "text/html", "utf-8", null);
        }else{
            // A positive width selects the inline template, loaded only when it is non-empty. With
            // width zero or less, the url is loaded as a page.
            if(config.getWidth() > 0){
                if(config.getTemplate() != null && !config.getTemplate().isEmpty())
                    webView.loadHtmlData(config.getTemplate());
            }else{
                webView.loadUrl(config.getUrl());
            }
        }
    }

    public void setListener(MraidView.MraidListener listener){
        this.listener = listener;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @MainThread
    public void destroy() {
        if (webView != null) {
            try {
                webView.stopLoading();
                webView.destroy();
                // Clearing the field makes later destroy calls skip teardown; any failure while
                // tearing down is logged, not thrown.
                webView = null;
            } catch (Throwable e) {
                Logger.logThrowable(e);
            }
        }
    }
}
