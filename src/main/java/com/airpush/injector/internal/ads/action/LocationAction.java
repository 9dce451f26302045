package com.airpush.injector.internal.ads.action;

import android.content.Intent;
import android.net.Uri;

public class LocationAction implements AdResult {

    private final String latitude;
    private final String longitude;

    public LocationAction(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public Intent toIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latitude + "," + longitude));
    }
}
