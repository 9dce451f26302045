package com.airpush.injector.internal.ads.action;

import android.content.Intent;
import android.net.Uri;

public class PlayVideoAction implements AdResult {

    private final String url;

    public PlayVideoAction(String url) {
        this.url = url;
    }

    @Override
    public Intent toIntent() {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*");
    }
}
