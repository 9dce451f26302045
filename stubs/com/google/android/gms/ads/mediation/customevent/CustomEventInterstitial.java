/*
 * Stand-in for the AdMob SDK, the host that loads the mediation adapter: only what the adapter
 * calls, so that it compiles and runs here.
 */
package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;

public interface CustomEventInterstitial {

    void requestInterstitialAd(Context context, CustomEventInterstitialListener listener,
                               String serverParameter, MediationAdRequest mediationAdRequest,
                               Bundle customEventExtras);

    void showInterstitial();

    void onResume();

    void onPause();

    void onDestroy();
}
