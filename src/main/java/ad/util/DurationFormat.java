/*
 * Formats a count of seconds as hh:mm:ss, mm:ss or a bare seconds value with an s suffix, choosing
 * the shortest form whose leading unit is nonzero.
 */
package ad.util;

public class DurationFormat {

    public static String formatDuration(long duration) {

        StringBuilder seconds = new StringBuilder(Integer.toString((int) (duration % 60)));
        StringBuilder minutes = new StringBuilder(Integer.toString((int) ((duration % 3600) / 60)));
        StringBuilder hours = new StringBuilder(Integer.toString((int) (duration / 3600)));

        for (int i = 0; i < 2; i++) {
            if (seconds.length() < 2)
                seconds.insert(0, "0");
            if (minutes.length() < 2)
                minutes.insert(0, "0");
            if (hours.length() < 2)
                hours.insert(0, "0");
        }
        // For 3725, hours 01, minutes 02 and seconds 05 give 01:02:05; 125 gives 02:05, 45 gives
        // 45s, and 0 gives 00s.
        if (!hours.toString().equals("00")) {
            return hours + ":" + minutes + ":" + seconds;
        } else if (hours.toString().equals("00") && !minutes.toString().equals("00")) {
            return minutes + ":" + seconds;
        } else {
            return  seconds + "s";
        }
    }
}
