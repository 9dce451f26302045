/*
 * Stand-in for the AdMob SDK, the host that loads the mediation adapter: only what the adapter
 * calls, so that it compiles and runs here.
 */
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
