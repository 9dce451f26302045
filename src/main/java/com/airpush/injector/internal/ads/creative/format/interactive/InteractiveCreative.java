/*
 * Playable variant of the image creative that keeps a playable URL and a timeout in seconds of its
 * own, uses its own parser and type code, and skips the image download.
 */
package com.airpush.injector.internal.ads.creative.format.interactive;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.airpush.injector.internal.ads.creative.format.image.ImageCreative;

public class InteractiveCreative extends ImageCreative {

    private String playableUrl;
    private int timeoutSeconds;


    @Override
    public Class<? extends InteractiveCreativeParser> getParser() {
        return InteractiveCreativeParser.class;
    }

    @Override
    public boolean isRenderable() {
        return loaded;
    }

    public String getPlayableUrl() {
        return playableUrl;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    @Override
    @WorkerThread
    public boolean render(@NonNull Context context) {
        // There is nothing to fetch, so rendering always succeeds and the inherited bitmap stays
        // null.
        return true;
    }

    @Override
    public int getCreativeType() {
        return 5;
    }
}
