/*
 * Reuses the image creative parser, binding it to InteractiveCreative and the number 5.
 */
package com.airpush.injector.internal.ads.creative.format.interactive;

import com.airpush.injector.internal.ads.creative.format.image.ImageCreativeParser;

public class InteractiveCreativeParser extends ImageCreativeParser {

    public InteractiveCreativeParser() {
        super(InteractiveCreative.class, 5);
    }
}
