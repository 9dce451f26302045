package com.airpush.injector.internal.ads.creative.format.image;

import ad.response.parse.CreativeResult;
import ad.response.parse.JsonCreativeParser;

public class ImageCreativeParser extends JsonCreativeParser {

    public ImageCreativeParser() {
        this(ImageCreative.class, 1);
    }

    protected ImageCreativeParser(Class<? extends CreativeResult> creativeClass, int creativeType) {
        super(creativeClass, creativeType);
    }
}
