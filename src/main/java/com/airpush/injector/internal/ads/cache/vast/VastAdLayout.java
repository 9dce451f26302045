/*
 * Base layout for VAST ad views. Child views added through addView go into contentLayout rather
 * than into the layout itself. Its own attached flag answers isAttachedToWindow, and onMeasure can
 * cap the height at maxHeight. Subclasses supply video duration, remaining time, progress updates
 * and progress text placement, while clearContent tears down the web view and the content.
 */
package com.airpush.injector.internal.ads.cache.vast;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ad.loading.TrackableView;

public abstract class VastAdLayout extends RelativeLayout implements TrackableView {

    protected TextView progressText;
    protected long startTime;
    protected float density;

    @Nullable
    protected Button skipButton;

    /**
     * Set by presenters through setVastBaseEventsListener; the visibility handler below calls it
     * without a null check.
     */
    private VastEventsListener eventsListener;
    private boolean attached;

    protected AdWebView webView;
    protected RelativeLayout contentLayout;
    /**
     * Zero, or -1 after resetMaxHeight, disables the cap in onMeasure; only a positive value
     * limits the height.
     */
    private int maxHeight;

    public interface VastEventsListener {
        void onEvent(String event, Object extra);
        void onClose();
    }

    @Override
    public void addView(View view) {
        // Redirects to contentLayout, so contentLayout must exist before any view is added, and
        // clearContent removes what was added here.
        contentLayout.addView(view);
    }

    public void resetMaxHeight() {
        this.maxHeight = -1;
    }

    @Override
    public boolean isAttachedToWindow() {
        // Backed by the flag that the attach and detach callbacks below keep, not by the
        // framework's own check.
        return attached;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example with maxHeight 300: AT_MOST 500 becomes AT_MOST 300, EXACTLY 200 stays EXACTLY
        // 200, and UNSPECIFIED becomes AT_MOST 300 so the layout can still measure smaller.
        if(maxHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            switch (MeasureSpec.getMode(heightMeasureSpec)) {
                case MeasureSpec.AT_MOST: {
                    int minSize = Math.min(size, maxHeight);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(minSize, MeasureSpec.AT_MOST);
                    break;
                }
                case MeasureSpec.EXACTLY:{
                    int minSize = Math.min(size, maxHeight);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(minSize, MeasureSpec.EXACTLY);
                    break;
                }
                case MeasureSpec.UNSPECIFIED: {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
                    break;
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if(isAttachedToWindow() && visibility == INVISIBLE) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    eventsListener.onClose();
                    throw null;
                }
            });
        }
    }

    public abstract int getVideoDuration();

    public abstract int getRemainVideoTime();

    public void setVastBaseEventsListener(VastEventsListener eventsListener) {
        this.eventsListener = eventsListener;
    }
    public void clearContent() {
        if(webView != null) {
            try {
                webView.stopLoading();
                webView.destroy();
            }catch (Throwable e) {

            }
        }
        contentLayout.removeAllViews();
    }
    public abstract void updateProgress();

    protected abstract LayoutParams getProgressTextViewParams();

    protected VastAdLayout() {
        super(null);
    }
}
