/*
 * Record of one queued HTTP request: URL, method, optional body, attempt count and storage id. The
 * public factories build GET or POST events only when the URL matches Patterns.WEB_URL, and return
 * null otherwise. fromTemplate fills an event value into a tracker URL and yields a POST event.
 * Storage classes use the five-argument constructor to rebuild an event with its row id and
 * attempt count.
 */
package app.statistics.queue;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Patterns;

import java.io.Serializable;

public class StatisticsEvent implements Serializable {

    private String url;
    private String method;
    @Nullable private byte[] body;
    private int attempts = 0;
    /**
     * Stays 0 until storage returns the event with its row id.
     */
    private int id = 0;

    protected StatisticsEvent(@NonNull String url, String method) {
        this.url = url;
        this.method = method;
    }

    protected StatisticsEvent(@NonNull String url, String method, byte[] body, int attempts, int id) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.attempts = attempts;
        this.id = id;
    }

    @Nullable
    public static StatisticsEvent postEvent(@NonNull String url) {
        if (Patterns.WEB_URL.matcher(url).matches()) {
            return new StatisticsEvent(url, "POST");
        }
        return null;
    }

    @Nullable
    public static StatisticsEvent getEvent(@NonNull String url) {
        if (Patterns.WEB_URL.matcher(url).matches()) {
            return new StatisticsEvent(url, "GET");
        }
        return null;
    }

    @Nullable
    public byte[] getBody() {
        return body;
    }

    int getAttempts() {
        return attempts;
    }

    public int getId() {
        return id;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    @NonNull
    public String getMethod() {
        return method;
    }

    @Nullable
    public static StatisticsEvent fromTemplate(@NonNull String trackerUrl, @NonNull String event) {
        // An empty tracker URL or an empty event value yields null before any replacement is
        // tried.
        if (trackerUrl.isEmpty()) {
            return null;
        }

        if (event.isEmpty()) {
            return null;
        }

        String trackUrl = trackerUrl;
        // The template marks the spot for the event value with "%event%"
        if (trackUrl.contains("%event%")) {
            // Every "%event%" in the template is replaced, and the resulting URL must still pass
            // the web URL check in postEvent, otherwise null is returned.
            trackUrl = trackUrl.replace("%event%", event);
            StatisticsEvent statisticsEvent = StatisticsEvent.postEvent(trackUrl);
            if (statisticsEvent != null && Patterns.WEB_URL.matcher(statisticsEvent.getUrl()).matches()) {
                return statisticsEvent;
            }
        }
        return null;
    }
}
