package ad.loading;

/**
 * Fully-loaded and error handling, listening actions of ad.
 */
public interface FullScreenListener extends AdEventListener {

    /**
     * AdShower returns this value unchanged from the presenter listener's onFullyLoaded.
     */
    boolean onFullyLoaded();
}
