/*
 * Static logging helpers: exceptions print their stack trace, warnings go to logcat under the tag
 * "AP-SDK-X", and logThrowable, logMessage and logInfo discard their input. reportException looks
 * its reporter up by reflection.
 */
package app.ads;

import android.util.Log;

import java.lang.reflect.Method;

public class Logger {
    public Logger() {
    }

    public static void logException(Exception ex) {
        ex.printStackTrace();
    }

    public static void logThrowable(Throwable th) {
    }

    public static void logMessage(String string) {
    }

    public static void logInfo(String string) {
    }

    public static void logWarning(String warning) {
        Log.w("AP-SDK-X", warning);
    }

    // Forwards the throwable to an external crash reporter when that class is present
    public static void reportException(Throwable th) {
        try {
            // Looked up at run time, so there is no compile-time dependency; if the class or
            // method is missing, the catch ignores it and nothing is reported.
            Class<?> clazz = Class.forName("c.a.a.a.a");
            Method method = clazz.getMethod("logException", new Class[] { Throwable.class });

            // The receiver is null because logException is invoked as a static method.
            method.invoke(null, th);
        } catch (Throwable ignored) {
        }
    }
}
