/*
 * Serializable placeholder for ad dimensions whose width and height getters both always return
 * zero.
 */
package com.airpush.injector.internal.ads.vast.model;

import java.io.Serializable;

public class VastDimensions implements Serializable {

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }
}
