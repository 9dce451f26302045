/*
 * Sends one StatisticsEvent as a single HTTP request and reports success only for status 200. The
 * event's URL, method and optional body shape the request, and the caller's user agent is added as
 * a header. Connect and read are each bounded by five seconds, and any IOException from the
 * connection reaches the caller, which counts it as a failed attempt.
 */
package app.statistics.queue;

import android.net.TrafficStats;
import android.support.annotation.NonNull;

import app.ads.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpCommunicator implements StatisticsCommunicator {

    @Override
    public boolean send(@NonNull StatisticsEvent event, @NonNull String userAgent) throws IOException {
        // Tags this thread's socket traffic with a value derived from the current thread, so
        // TrafficStats attributes the traffic to that tag.
        TrafficStats.setThreadStatsTag(Thread.currentThread().hashCode());

        URL aURL = new URL(event.getUrl());
        HttpURLConnection connection = (HttpURLConnection) aURL.openConnection();
        // Stays -1 when getResponseCode was never reached, for example when writing the body
        // throws, and the finally block then reads no stream.
        int responseCode = -1;

        try {
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setRequestProperty("connection", "close");
            connection.addRequestProperty("User-Agent", userAgent);
            connection.setRequestMethod(event.getMethod());
            connection.setUseCaches(false);
            // Output is enabled only for a body, since it turns a GET into a POST.
            connection.setDoOutput(event.getBody() != null && event.getBody().length > 0);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            if (event.getBody() != null && event.getBody().length > 0) {
                connection.getOutputStream().write(event.getBody());
                connection.getOutputStream().close();
            }
            responseCode = connection.getResponseCode();
            Logger.logInfo("Statistics eventsend response code: " + responseCode);

            // Any other status, including other 2xx codes such as 204, counts as a failure and
            // leads to a retry.
            return responseCode == HttpURLConnection.HTTP_OK;
        } finally {
            // The response body is closed before disconnect releases the connection; an error
            // status has it in the error stream, and no response has none.
            InputStream inputStream = responseCode < 0 ? null
                    : responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (inputStream != null) {
                inputStream.close();
            }
            connection.disconnect();
        }
    }
}
