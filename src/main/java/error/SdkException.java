package error;

/**
 * Base of the SDK's checked errors.
 */
public class SdkException extends Exception {

    public SdkException() {
    }

    public SdkException(String message) {
        super(message);
    }
}
