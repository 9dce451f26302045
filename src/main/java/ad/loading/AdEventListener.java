package ad.loading;

/**
 * In AdShower, errors from show and from reload callbacks arrive on the main thread.
 */
public interface AdEventListener {

    void onClick();

    /**
     * Ad was closed.
     */
    void onClose();

    /**
     * Error happened on ad loading or showing.
     */
    void onError(Exception exception);

}
