/*
 * Drives a host activity that shows one ad creative full screen and reports what happened back
 * through an optional Messenger. onCreate builds a rich-media view for the config, sets it as the
 * activity's content and then reports code 3. Click, close and error from the creative each report
 * their own code, and click and close also finish the activity. The remaining lifecycle hooks do
 * nothing.
 */
package com.airpush.injector.internal.ads.cache.page.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Window;
import android.view.WindowManager;

import ad.loading.AdShower;
import ad.loading.FullScreenListener;
import app.ads.AdContainer;
import app.ads.Logger;
import app.controller.ControllerActivity;
import ads.view.RichMediaAdView;
import com.airpush.injector.internal.ads.mraid.AdConfig;

import java.io.Serializable;

public class InterstitialActivityCallbacks implements ControllerActivity.Controller, Serializable{
    private AdConfig adConfig;
    private Messenger replyMessenger;

    public InterstitialActivityCallbacks(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    @Override
    public void onCreate(final Activity activity) {
        // Must come before setContentView below, since Android rejects window feature requests
        // once content is set.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only interstitial configs get the fullscreen flag that hides the status bar.
        if(adConfig.isInterstitial()) {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        /*
            Show the creative in the Activity.
         */
        AdShower adShower = new RichMediaAdView(activity);
        adShower.show(new AdContainer(activity), adConfig, new FullScreenListener() {

            @Override
            public boolean onFullyLoaded() {
                Logger.logInfo("Interstitial is fully loaded");
                return true;
            }

            @Override
            public void onClick() {
                activity.finish();
                // Click and close both finish the activity first, then report 0 or 1 respectively.
                sendResultCode(0);
            }

            @Override
            public void onClose() {
                activity.finish();
                sendResultCode(1);
            }

            @Override
            public void onError(Exception e) {
                // The activity is left open on error; only code 2 is sent before the exception is
                // logged.
                sendResultCode(2);
                Logger.logException(e);
            }
        });
        activity.setContentView(adShower.getContainer());
        // Sent once the content view is in place, after the listener is already registered.
        sendResultCode(3);
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void setMessenger(Messenger messenger) {
        // Must be set before onCreate for the result codes to reach anyone.
        this.replyMessenger = messenger;
    }

    /**
     * Does nothing when no messenger was set. Message.obtain takes a pooled message and only arg1
     * carries the code; a failed send is logged and not retried.
     */
    private void sendResultCode (int resultCode) {
        if(replyMessenger != null) {
            Message msg = Message.obtain();
            msg.arg1 = resultCode;
            try {
                replyMessenger.send(msg);
            } catch (RemoteException e) {
                Logger.logThrowable(e);
            }
        }
    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onUserLeaveHint(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onResume(Activity activity) {

    }
}
