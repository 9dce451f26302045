/*
 * Shows a cancellable, title-less dialog whose whole content is an AdLayout. The layout reports
 * link taps and the Close button through a listener, which this dialog turns into an ACTION_VIEW
 * intent or a dismiss.
 */
package com.airpush.injector.internal.ads.adchoices;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.Window;

import app.ads.Logger;

public class AdDialog extends Dialog {
    public AdDialog(@NonNull final Context context) {
        super(context, android.R.style.Theme_Holo_Dialog_MinWidth);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(new AdLayout(context, new AdLayout.AdActionListener() {
            @Override
            public void onOpenUrl(String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK is set because the context passed in need not be an Activity, and
                // starting an activity from a non-Activity context requires this flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.logWarning("No activity handles " + intent);
                }
            }

            @Override
            public void onClose() {
                dismiss();
            }
        }));
    }

}
