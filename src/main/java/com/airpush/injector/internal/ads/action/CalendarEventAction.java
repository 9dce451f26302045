package com.airpush.injector.internal.ads.action;

import android.content.Intent;
import android.provider.CalendarContract;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Adds the event that the ad's MRAID calendar JSON describes (summary, description, location,
 * start, end).
 */
public class CalendarEventAction implements AdResult {

    private static final String[] DATE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd"};

    private final String eventJson;

    public CalendarEventAction(String eventJson) {
        this.eventJson = eventJson;
    }

    @Override
    public Intent toIntent() {
        JSONObject event;
        try {
            event = new JSONObject(eventJson);
        } catch (Exception e) {
            event = new JSONObject();
        }
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, event.optString("summary"))
                .putExtra(CalendarContract.Events.DESCRIPTION, event.optString("description"))
                .putExtra(CalendarContract.Events.EVENT_LOCATION, event.optString("location"));
        long start = parseDate(event.optString("start"));
        if (start > 0) intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start);
        long end = parseDate(event.optString("end"));
        if (end > 0) intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
        return intent;
    }

    private static long parseDate(String date) {
        for (String format : DATE_FORMATS) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(date).getTime();
            } catch (ParseException ignored) {
            }
        }
        return 0;
    }
}
