/*
 * Checked SDK error that shares its simple name with java.util.concurrent.TimeoutException, so
 * check which one is imported.
 */
package error;

public class TimeoutException extends SdkException {

    public TimeoutException() {
    }

    public TimeoutException(String message) {
        super(message);
    }
}
