/*
 * Accepts only HTTP 200; any other status, including other 2xx codes, throws NetworkException.
 */
package ad.loader;

import error.NetworkException;
import error.SdkException;

import java.net.HttpURLConnection;

public class ResponseChecker {

    public static void checkStatus(int status) throws SdkException {

        if (status != HttpURLConnection.HTTP_OK) {
            throw new NetworkException();
        }
    }
}
