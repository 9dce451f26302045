/*
 * Empty marker interface that AdPresenter requires its view type to implement.
 */
package ad.loading;

public interface TrackableView {}
