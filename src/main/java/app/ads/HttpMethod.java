/*
 * Accepts only the exact, case-sensitive strings "POST" and "GET" and returns the matching
 * constant; anything else, including "get", throws IllegalArgumentException.
 */
package app.ads;

import android.support.annotation.NonNull;

public final class HttpMethod {
    @NonNull
    public static String validateMethod(@NonNull String value) throws IllegalArgumentException {
        if (value.equals("POST")) {
            return "POST";
        } else if (value.equals("GET")) {
            return "GET";
        } else {
            throw new IllegalArgumentException();
        }
    }
}
