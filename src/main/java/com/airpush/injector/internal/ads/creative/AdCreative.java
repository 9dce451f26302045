/*
 * Base for ad creatives that adds a nullable ad id to the creative result contract.
 */
package com.airpush.injector.internal.ads.creative;

import android.support.annotation.Nullable;

import ad.response.parse.CreativeResult;

public abstract class AdCreative implements CreativeResult {

    private String adId;

    public
    @Nullable
    String getAdId() {
        return adId;
    }
}
