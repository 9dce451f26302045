/*
 * Checked SDK error, seen in tests with the message "No fill" for an empty answer.
 */
package error;

public class ResponseException extends SdkException {

    public ResponseException() {
    }

    public ResponseException(String message) {
        super(message);
    }
}
