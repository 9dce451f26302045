/*
 * Reuses the image creative parser, binding it to VideoCreative and the number 3.
 */
package com.airpush.injector.internal.ads.creative.format.video;

import com.airpush.injector.internal.ads.creative.format.image.ImageCreativeParser;

public class VideoCreativeParser extends ImageCreativeParser {

    public VideoCreativeParser() {
        super(VideoCreative.class, 3);
    }
}
