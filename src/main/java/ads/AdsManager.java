package ads;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import analytics.plugin.api.base.AnalyticsPlugin;
import analytics.tracker.sdk.core.factory.MoatFactory;
import app.ads.ApiCache;
import app.ads.ApvCache;
import app.ads.Logger;
import app.ads.PermissionChecker;
import data.db.DbHelper;
import lib.ads.sdk.view.core.error.AdsInitializeException;
import ad.util.DeviceInfo;
import ad.util.NetworkUtil;
import ad.util.ScreenState;
import app.statistics.queue.StatisticsManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Entry point of the ads SDK: holds the app credentials and initializes the SDK components.
 */
public class AdsManager {

    private static String appId;
    private static String appKey;
    private static AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Read by the ad views to choose their test endpoints.
     */
    private static boolean testMode = false;

    /**
     * Gets your appId. Assume you have initialized AirPush SDK.
     *
     * @throws AdsInitializeException if no appId has been set
     */
    public static String getAppId() throws AdsInitializeException {
        // Null until the credentials have been set
        if (appId == null) throw new AdsInitializeException();
        return appId;
    }

    /**
     * Gets your app key. Assume you have initialized AirPush SDK.
     *
     * @throws AdsInitializeException if no app key has been set
     */
    public static String getAppKey() throws AdsInitializeException {
        // Null until the credentials have been set
        if (appKey == null) throw new AdsInitializeException();
        return appKey;
    }

    public static boolean isInitialized() {
        return initialized.get();
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static void setTestMode(boolean testMode) {
        AdsManager.testMode = testMode;
    }

    /**
     * Initialize AirPush.
     *
     * @param context Any {@link Context} implementation,
     * will be converted to application context automatically.
     * @param appId Your app id.
     * @param appKey Your app key.
     */
    @MainThread public static void initialize(@NonNull Context context,
                                              @NonNull String appId,
                                              @NonNull String appKey) {
        // compareAndSet lets exactly one call proceed. The flag is set before the permission
        // check, so if that check throws, later calls only log a warning and credentials are never
        // set.
        if (!initialized.compareAndSet(false, true)) {
            Logger.logWarning("AirPush is already initialized");
            return;
        }

        // Work with the application context from here on
        context = context.getApplicationContext();

        // Throw a runtime exception immediately if the integration check fails
        if (!new PermissionChecker(context).hasRequiredPermissions()) {
            // Thrown before setCredentials, so getAppId and getAppKey keep throwing afterwards.
            throw new AdsInitializeException("Integration error");
        }

        // Init SDK credentials
        setCredentials(appId, appKey);

        // Init default components
        DbHelper.init(context);

        StatisticsManager.init(context);

        ScreenState.init(context);

        DeviceInfo.prefetchScreen(context);

        ApiCache.clearCache(context);
        ApvCache.clearCache(context);
        MoatFactory.createMoatAnalytic(context,
                new AnalyticsPlugin[] { new AnalyticsPlugin() });

        NetworkUtil.getUserAgent(context);
    }

    private static void setCredentials(String appId, String appKey) {
        // Plain static fields without synchronization. They are written once, from initialize on
        // the main thread.
        AdsManager.appId = appId;
        AdsManager.appKey = appKey;
    }
}
