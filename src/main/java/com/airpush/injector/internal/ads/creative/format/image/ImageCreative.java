/*
 * Holds an image ad's timings, landing page and tracking URLs, and downloads its bitmap.
 * Presenters read the delays and build tracker events from it. render() fills the bitmap on a
 * worker thread, while isRenderable() reports the separate loaded flag. Subclasses reuse these
 * fields and supply their own parser class and type code; one of them also replaces the render
 * step.
 */
package com.airpush.injector.internal.ads.creative.format.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import app.ads.ImageDownloader;
import app.statistics.queue.StatisticsEvent;

import com.airpush.injector.internal.ads.creative.AdCreative;

import java.util.ArrayList;
import java.util.List;

public class ImageCreative extends AdCreative {

    protected int displayOrder;
    protected int priority;
    protected String imageUrl;
    /**
     * In seconds; presenters skip auto-advance when this is not positive.
     */
    protected int autoCloseDelay;
    /**
     * The close button stays hidden unless this is set.
     */
    protected boolean closeButtonEnabled = false;
    /**
     * closeButtonDelay, closeDelay and clickCloseDelay are in seconds, and presenters multiply
     * them by 1000.
     */
    protected long closeButtonDelay;
    protected int closeDelay;
    protected int clickCloseDelay;
    /**
     * Presenters pass this to the Handler directly as milliseconds.
     */
    protected long enableDelay;
    protected Bitmap bitmap;
    protected String landingPage;
    protected String impressionUrl;
    protected String clickUrl;
    protected int timeout;
    /**
     * Null means getListener() yields no event.
     */
    protected @Nullable String listenerUrl = null;
    protected boolean loaded = false;
    /**
     * Both tracker arrays start empty, so the getter loops run zero times when no trackers are
     * set.
     */
    protected String[] impressionTrackers = new String[0];
    protected String[] clickTrackers = new String[0];

    public ImageCreative() {
    }

    /**
     * Returns the parser class, not an instance; subclasses narrow the return type.
     */
    public Class<? extends ImageCreativeParser> getParser() {
        return ImageCreativeParser.class;
    }

    @Override
    public boolean isRenderable() {
        return loaded;
    }

    public
    @Nullable
    StatisticsEvent getListener() {
        // Builds a new POST event on each call, or returns null when no listener URL is set.
        if (listenerUrl == null) {
            return null;
        }
        return StatisticsEvent.postEvent(listenerUrl);
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    /**
     * Creative priority for displaying
     *
     * @return Priority
     */
    public int getPriority() {
        return priority;
    }

    public
    @NonNull
    StatisticsEvent[] getClickTrackers() {
        // The result starts with a POST event for clickUrl, added without a null check, then one
        // GET event per click tracker; a creative with two trackers gives three events.
        List<StatisticsEvent> trackers = new ArrayList<StatisticsEvent>();
        trackers.add(StatisticsEvent.postEvent(clickUrl));
        for (String url : clickTrackers) {
            trackers.add(StatisticsEvent.getEvent(url));
        }
        return trackers.toArray(new StatisticsEvent[0]);
    }

    public int getClickCloseDelay() {
        return clickCloseDelay;
    }

    public long getEnableDelay() {
        return enableDelay;
    }

    public long getCloseButtonDelay() {
        return closeButtonDelay;
    }

    // Delay in seconds
    public int getCloseDelay() {
        return closeDelay;
    }

    public int getTimeout() {
        return timeout;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Returns the impression trackers (if there are any)
     *
     * @return Array with all the Impression Trackers for this creatives
     */
    public
    @NonNull
    StatisticsEvent[] getImpressionTrackers() {
        List<StatisticsEvent> trackers = new ArrayList<StatisticsEvent>();
        // impressionUrl is included only when non-null; with it unset and no trackers, the array
        // is empty.
        if (impressionUrl != null) {
            trackers.add(StatisticsEvent.postEvent(getImpressionUrl()));
        }
        for (String url : impressionTrackers) {
            trackers.add(StatisticsEvent.getEvent(url));
        }
        return trackers.toArray(new StatisticsEvent[0]);
    }

    /**
     * Returns the delay in seconds for automatically show next ad
     *
     * @return Delay in second|0
     */
    public int getAutoCloseDelay() {
        return autoCloseDelay;
    }

    public String getLandingPage() {
        return landingPage;
    }

    @Override
    public int getCreativeType() {
        // A fixed type code for this format; each subclass returns its own code.
        return 1;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public boolean isCloseButtonEnabled() {
        return closeButtonEnabled;
    }

    @Override
    @WorkerThread
    public boolean render(@NonNull Context context) {
        // This blocks on the download, hence the worker-thread annotation. It returns false when
        // no bitmap came back, and bitmap stays null in that case.
        ImageDownloader downloader = new ImageDownloader();
        this.bitmap = downloader.downloadBitmap(this.imageUrl);
        return bitmap != null;
    }
}
