/*
 * Checked SDK error that the in-app tests expect when the status is not 200.
 */
package error;

public class NetworkException extends SdkException {

    public NetworkException() {
    }

    public NetworkException(String message) {
        super(message);
    }
}
