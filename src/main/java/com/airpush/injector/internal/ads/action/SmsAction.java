package com.airpush.injector.internal.ads.action;

import android.content.Intent;
import android.net.Uri;

public class SmsAction implements AdResult {

    private final String number;
    private final String body;

    public SmsAction(String number, String body) {
        this.number = number;
        this.body = body;
    }

    @Override
    public Intent toIntent() {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(number)))
                .putExtra("sms_body", body);
    }
}
