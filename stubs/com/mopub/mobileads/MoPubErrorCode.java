/*
 * Stand-in for the MoPub SDK, the host that loads the mediation adapters: only what the adapters
 * call, so that they compile and run here.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    INTERNAL_ERROR, ADAPTER_CONFIGURATION_ERROR
}
