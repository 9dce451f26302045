/*
 * Fetches an image with one HTTP GET and decodes it with BitmapFactory; it blocks on network I/O,
 * hence the worker-thread annotation. A bitmap comes back only on a 200 response: any other
 * status, a failed decode or an exception while connecting yields null. The connection is
 * disconnected in the finally block whenever it was opened.
 */
package app.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.WorkerThread;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownloader {
    public ImageDownloader() {
    }

    @WorkerThread
    public Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        URLConnection connection = null;

        Logger.logInfo("Start image download: " + url);

        try {
            // The cast assumes an http or https URL; another scheme raises ClassCastException,
            // which the outer catch turns into null.
            connection = new URL(url).openConnection();
            ((HttpURLConnection) connection).setRequestMethod("GET");
            // Both timeouts are 5000 ms, so a stalled server fails after about five seconds in
            // either the connect or the read phase.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Caching is off, so each call fetches fresh bytes.
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);

            if (((HttpURLConnection) connection).getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = null;

                try {
                    inputStream = connection.getInputStream();
                    // decodeStream returns null for data it cannot decode, and that null is
                    // returned as is.
                    bitmap = BitmapFactory.decodeStream(inputStream);

                    Logger.logInfo("Image successful downloaded");
                } catch (Throwable e) {
                    Logger.logThrowable(e);
                } finally {
                    inputStream.close();
                }
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
            return null;
        } finally {
            if (connection != null) {
                ((HttpURLConnection) connection).disconnect();
            }
        }

        return bitmap;
    }
}
