package com.airpush.injector.internal.ads.action;

import android.content.Intent;

/**
 * What a click on an ad asks for. AdClickHandler starts the intent that the action builds.
 */
public interface AdResult {

    Intent toIntent();
}
