/*
 * Deprecated serializable metrics holder whose view count is always zero and whose click flag is
 * always null.
 */
package com.airpush.injector.internal.ads.vast.model;

import java.io.Serializable;

@Deprecated
public class VastMetrics implements Serializable {
    public int getViewCount() {
        return 0;
    }

    public Boolean getClickFlag() {
        return null;
    }
}
