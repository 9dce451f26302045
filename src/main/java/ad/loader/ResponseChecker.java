package ad.loader;

import error.NetworkException;
import error.SdkException;

public class ResponseChecker {

    public static void checkStatus(int status) throws SdkException {

        if (status != 200) {
            throw new NetworkException();
        }
    }
}
