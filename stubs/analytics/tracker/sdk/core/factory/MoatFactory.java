/*
 * Stand-in for the viewability analytics library that the SDK starts: it measures nothing.
 */
package analytics.tracker.sdk.core.factory;

import android.content.Context;

import analytics.plugin.api.base.AnalyticsPlugin;

public class MoatFactory {

    public static void createMoatAnalytic(Context context, AnalyticsPlugin[] plugins) {
    }
}
