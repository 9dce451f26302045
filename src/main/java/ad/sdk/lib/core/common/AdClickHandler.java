package ad.sdk.lib.core.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import app.ads.Logger;

import com.airpush.injector.internal.ads.action.AdResult;

/**
 * Starts the activity that an ad's action asks for.
 */
public class AdClickHandler {

    public static void handleAction(Context context, AdResult action) {
        Intent intent = action.toIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.logWarning("No activity handles " + intent);
        }
    }
}
