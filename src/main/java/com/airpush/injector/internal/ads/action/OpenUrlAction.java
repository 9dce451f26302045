package com.airpush.injector.internal.ads.action;

import android.content.Intent;
import android.net.Uri;

public class OpenUrlAction implements AdResult {

    private final String url;

    public OpenUrlAction(String url) {
        this.url = url;
    }

    @Override
    public Intent toIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
