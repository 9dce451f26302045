/*
 * Process-wide singleton that reports whether the screen is on. init must run before getInstance,
 * which otherwise throws IllegalStateException, and only the first init call creates the instance.
 */
package ad.util;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.NonNull;

public class ScreenState {

    private Context appContext;
    private static ScreenState instance;

    private ScreenState(@NonNull final Context context) {
        // Keeping only the application context means the singleton does not retain whatever
        // Activity or Service was passed in.
        this.appContext = context.getApplicationContext();
    }

    public static void init(@NonNull final Context context) {
        if (instance == null) instance = new ScreenState(context);
    }

    public static ScreenState getInstance() {
        if (instance == null) {
            throw new IllegalStateException(ScreenState.class.getSimpleName() +
                    " is not initialized, call init(Application ctx) method first.");
        }
        return instance;
    }

    public boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return false;
        }

        // API 20 and later use isInteractive and earlier releases use the deprecated isScreenOn; a
        // missing PowerManager reports false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return powerManager.isInteractive();
        } else  {
            return powerManager.isScreenOn();
        }
    }
}
