package com.airpush.injector.internal.ads.action;

import android.content.Intent;
import android.net.Uri;

public class DialerAction implements AdResult {

    private final String number;

    public DialerAction(String number) {
        this.number = number;
    }

    @Override
    public Intent toIntent() {
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number)));
    }
}
