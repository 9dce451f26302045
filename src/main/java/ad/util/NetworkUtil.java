/*
 * Checks connectivity and resolves the browser user agent, caching both in static fields. isOnline
 * first asks ConnectivityManager for a connected active network, and only then attempts a TCP
 * connection, so the blocking socket test is skipped when the device reports no network.
 */
package ad.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.webkit.WebSettings;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;

@SuppressWarnings("deprecation")
public class NetworkUtil {

    private static String userAgent;
    /**
     * Held softly so the system service can be reclaimed; hasActiveNetwork refetches it whenever
     * the reference has been cleared.
     */
    private static SoftReference<ConnectivityManager> connectivityManager = new SoftReference<>(null);

    @WorkerThread
    public static boolean isOnline(Context context) {
        if (!hasActiveNetwork(context))
            return false;

        return hasInternetSocket();
    }

    @WorkerThread
    private static boolean hasInternetSocket() {
        try {
            // Tags socket traffic from this thread with the thread's hash code for TrafficStats
            // accounting.
            TrafficStats.setThreadStatsTag(Thread.currentThread().hashCode());
            Socket socket = new Socket();
            // Host and port can be overridden with the ads.online.host and ads.online.port system
            // properties; connect waits at most 2,000 ms, which is why this runs off the main
            // thread.
            socket.connect(new InetSocketAddress(System.getProperty("ads.online.host", "8.8.8.8"),
                    Integer.getInteger("ads.online.port", 53)), 2_000);
            socket.close();
        } catch (IOException e) {
            // Any connect failure or timeout counts as offline.
            return false;
        }
        return true;
    }

    public static boolean hasActiveNetwork(@NonNull Context context) {
        ConnectivityManager connectivity = connectivityManager.get();

        if (connectivity == null) {
            connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager = new SoftReference<>(connectivity);
        }

        if (connectivity == null)
            return false;

        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getUserAgent(Context context) {
        if (userAgent != null) {
            return userAgent;
        }

        // API 17 and later expose the default agent directly; older releases fall through to
        // reflection on the hidden classic WebSettings class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            userAgent = WebSettings.getDefaultUserAgent(context);
            return userAgent;
        }

        try {
            Class<?> webSettingsClassicClass = Class
                    .forName("android.webkit.WebSettingsClassic");

            Class<?> webViewClassicClass = Class.forName("android.webkit.WebViewClassic");

            Constructor<?> constructor = webSettingsClassicClass.getDeclaredConstructor(
                    Context.class,
                    webViewClassicClass);

            constructor.setAccessible(true);

            Method getUserAgentString = webSettingsClassicClass
                    .getMethod("getUserAgentString");

            // The classic settings object is built with a null WebViewClassic, and only its
            // getUserAgentString result is kept.
            userAgent = (String) getUserAgentString.invoke(constructor
                    .newInstance(context, null), (Object[]) null);

            return userAgent;
        } catch (Exception exception) {
            // Any reflection failure falls back to the http.agent property; if that is null, the
            // field stays null and the next call tries again.
            userAgent = System.getProperty("http.agent");
            return userAgent;
        }
    }
}
