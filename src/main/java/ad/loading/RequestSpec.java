/*
 * Describes one HTTP request for the fetcher: URL, method, headers and body, plus hooks that
 * decompress and preprocess the response bytes.
 */
package ad.loading;

import android.support.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * Encapsulates header, body, decompression and method name
 */
public interface RequestSpec {

    @NonNull URL getUrl() throws MalformedURLException;

    @NonNull String getHttpMethod();

    @NonNull HashMap<String, String> getHeaders();

    @NonNull byte[] getBody() ;

    @NonNull byte[] decompress(byte[] rawData);

    @NonNull byte[] preprocess(@NonNull byte[] rawResponse);

}
