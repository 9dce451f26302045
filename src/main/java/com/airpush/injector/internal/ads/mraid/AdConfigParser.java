/*
 * Reads AdConfig through the shared JSON creative parser, with the number 8.
 */
package com.airpush.injector.internal.ads.mraid;

import ad.response.parse.JsonCreativeParser;

public class AdConfigParser extends JsonCreativeParser {

    public AdConfigParser() {
        super(AdConfig.class, 8);
    }
}
