/*
 * Video variant of the image creative that holds video, preview and end-card URLs, inherits
 * rendering and tracker logic, and uses its own parser and type code.
 */
package com.airpush.injector.internal.ads.creative.format.video;

import com.airpush.injector.internal.ads.creative.format.image.ImageCreative;

public class VideoCreative extends ImageCreative {

    private String videoUrl;
    private String previewUrl;
    private String endCardUrl;
    private int autoCloseDelay2;

    @Override
    public Class<? extends VideoCreativeParser> getParser() {
        return VideoCreativeParser.class;
    }

    @Override
    public boolean isRenderable() {
        return loaded;
    }

    @Override
    public int getAutoCloseDelay() {
        return autoCloseDelay2;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getEndCardUrl() {
        return endCardUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    @Override
    public int getCreativeType() {
        return 3;
    }
}
