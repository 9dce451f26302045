package lib.ads.sdk.view.core.error;

/**
 * Thrown when the SDK is used before it is initialized, or its integration check fails.
 */
public class AdsInitializeException extends RuntimeException {

    public AdsInitializeException() {
    }

    public AdsInitializeException(String message) {
        super(message);
    }
}
