/*
 * Holds a VAST creative's settings, metrics and trackers, plus a loaded flag and a map of extras
 * filled while the ad plays. Presenters read the parts through getters and store playback data
 * through putExtra.
 */
package com.airpush.injector.internal.ads.cache.vast;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.airpush.injector.internal.ads.creative.AdCreative;
import com.airpush.injector.internal.ads.vast.model.VastDimensions;
import com.airpush.injector.internal.ads.vast.model.VastMetrics;
import com.airpush.injector.internal.ads.vast.model.VastTrackers;

import java.io.Serializable;
import java.util.HashMap;

public class VastAdConfig extends AdCreative implements Serializable {

    private VastDimensions settings;
    private VastMetrics tracker;
    private VastTrackers player;

    /**
     * Read by presenters: when true, isReady skips the environment checks and show lifts the
     * layout's height cap.
     */
    private boolean loaded = false;

    /**
     * Written by VastBannerPresenter with each event name as the key, so a repeated event
     * overwrites the earlier value.
     */
    private HashMap<String, Object> extras = new HashMap<>();

    @Override
    public boolean isRenderable() {
        if(tracker != null) {
            tracker.getClickFlag();
            throw null;
        }else{
            return false;
        }

    }

    public VastMetrics getTracker() {
        return tracker;
    }

    public VastDimensions getSettings() {
        return settings;
    }

    public VastTrackers getPlayer() {
        return player;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    @Override
    @WorkerThread
    public boolean render(@NonNull Context context) {
        getPlayer().load();
        throw null;
    }

    @Override
    public int getCreativeType() {
        return 2;
    }
}
