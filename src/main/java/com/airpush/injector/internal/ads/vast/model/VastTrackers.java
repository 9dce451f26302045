/*
 * Serializable tracker holder whose getTrackers always returns null rather than an empty array and
 * whose load does nothing, so callers must handle null.
 */
package com.airpush.injector.internal.ads.vast.model;

import app.statistics.queue.StatisticsEvent;

import java.io.Serializable;

public class VastTrackers implements Serializable {

    public StatisticsEvent[] getTrackers() {
        return null;
    }

    /**
     * Loads nothing.
     */
    public void load() {
    }
}
