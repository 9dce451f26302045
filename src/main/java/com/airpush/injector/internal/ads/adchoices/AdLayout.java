/*
 * Builds a full-screen white panel with a dark header, a footer holding a Close button, a centred
 * progress bar, and a WebView that loads a remote page into the space between header and footer.
 * The WebView is created in the constructor but attached only after its first page finishes, so
 * the spinner shows until then. The page's own navigations are cancelled and their URLs handed to
 * the AdActionListener. The Close button calls the listener's onClose, then stops and destroys the
 * WebView.
 */
package com.airpush.injector.internal.ads.adchoices;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ad.util.ViewUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdLayout extends RelativeLayout {


    private AdActionListener listener;
    /**
     * The load-finished Runnable reads this field rather than a local, so it gets the WebView once
     * createWebView has returned.
     */
    private WebView webView;

    public AdLayout(Context context, AdActionListener listener) {
        super(context);
        this.listener = listener;
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.WHITE);

        // The header and footer ids are passed to createWebView so the WebView can be laid out
        // between them.
        final LinearLayout header = createHeader(context);
        LinearLayout footer = createFooter(context);
        // A 40 dp spinner centred in the panel; it is added first so the WebView, added later,
        // draws over it.
        ProgressBar progressBar = new ProgressBar(context);
        LayoutParams progressBarLayoutParams = new LayoutParams(
                ViewUtils.dpToPx(context, 40), ViewUtils.dpToPx(context, 40));
        progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);
        progressBar.setLayoutParams(progressBarLayoutParams);
        addView(progressBar);
        addView(header);
        addView(footer);
        webView = createWebView(context, footer.getId(), header.getId(), new Runnable() {
            @Override
            public void run() {
                // The loaded web view is added on top of the progress bar.
                addView(webView);

            }
        });
    }

    private LinearLayout createHeader(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        // A generated id lets the WebView's BELOW rule refer to this header.
        linearLayout.setId(ViewUtils.generateViewId());
        LayoutParams headerParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                ViewUtils.dpToPx(context, 50));
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, TRUE);
        linearLayout.setLayoutParams(headerParams);
        linearLayout.setBackgroundColor(Color.DKGRAY /* charcoal grey */);

        TextView textView = new TextView(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(textParams);

        textView.setText("Interest-Based Advertising by ExampleAds");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the context-free setTextAppearance is used; older versions need the
            // deprecated overload that takes a context.
            textView.setTextAppearance(android.R.style.TextAppearance_DialogWindowTitle);
        } else //noinspection deprecation
            textView.setTextAppearance(context, android.R.style.TextAppearance_DialogWindowTitle);
        // The colour is set after the appearance, since applying the style would overwrite an
        // earlier text colour.
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);

        linearLayout.addView(textView);

        return linearLayout;
    }

    private LinearLayout createFooter(final Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setId(ViewUtils.generateViewId());
        linearLayout.setBackgroundColor(Color.DKGRAY /* charcoal grey */);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.addView(createCloseButton(context));
        return linearLayout;
    }

    private Button createCloseButton(final Context context) {
        Button btn = new Button(context);
        btn.setAllCaps(false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        int leftMargin = ViewUtils.dpToPx(context, 30);
        int topBottomMargin = ViewUtils.dpToPx(context, 10);
        // Leaves 30 dp on each side and 10 dp above and below the button inside the footer.
        layoutParams.setMargins(leftMargin, topBottomMargin, leftMargin, topBottomMargin);
        btn.setLayoutParams(layoutParams);
        btn.setText("Close");
        btn.setTextColor(Color.WHITE);
        btn.setBackgroundColor(Color.parseColor("#00A2DB"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            btn.setTextAppearance(android.R.style.TextAppearance_Medium);
        } else //noinspection deprecation
            btn.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is told first, then the page is torn down; the null check covers
                // the field before createWebView has returned.
                listener.onClose();

                if (webView != null) {
                    webView.stopLoading();
                    webView.destroy();
                }
            }
        });
        return btn;
    }

    private WebView createWebView(Context context, int footerId, int headerId, final Runnable onLoaded) {
        // Guards onLoaded so the WebView is attached only once, even if onPageFinished fires
        // several times; adding the same child twice would throw.
        final AtomicBoolean loaded = new AtomicBoolean(false);
        WebView webView = new WebView(context);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // ABOVE the footer and BELOW the header shrink the MATCH_PARENT size to the space between
        // them.
        layoutParams.addRule(RelativeLayout.ABOVE, footerId);
        layoutParams.addRule(RelativeLayout.BELOW, headerId);
        webView.setLayoutParams(layoutParams);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowContentAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (loaded.compareAndSet(false, true)) onLoaded.run();
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels every navigation, so the WebView stays on its first page;
                // non-empty URLs go to the listener, which in AdDialog opens them in another app,
                // while null or empty ones are dropped.
                if (url != null && !url.isEmpty()) {
                    listener.onOpenUrl(url);


                }
                return true;
            }
        });
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Loading starts at construction time, before the dialog is shown.
        webView.loadUrl("https://cdn.example/adchoices/index.html");
        return webView;
    }


    /**
     * Host callbacks: onOpenUrl for each non-empty link the page tries to follow, onClose when
     * Close is tapped.
     */
    public interface AdActionListener {
        void onOpenUrl(String uri);

        void onClose();
    }
}
