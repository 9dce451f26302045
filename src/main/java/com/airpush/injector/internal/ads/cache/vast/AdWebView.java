/*
 * WebView subclass used as the web content view of the VAST ad layout.
 */
package com.airpush.injector.internal.ads.cache.vast;

import android.webkit.WebView;

public class AdWebView extends WebView {

    protected AdWebView() {
        super(null);
    }
}
