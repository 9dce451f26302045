/*
 * Holds the container, view, creative and loader listener for one shown ad, and exposes them to
 * subclasses through getters. Subclasses decide readiness, showing and teardown. The constructor
 * registers a detach listener on the container, so removing the container from its window calls
 * destroy with no call from the owner.
 */
package ad.loading;

import android.support.annotation.NonNull;
import android.view.View;

import ad.response.parse.CreativeResult;
import app.ads.AttachAwareLayout;
import app.ads.Logger;

/**
 * Base class to work with show, click and close events.
 * Stores container and creative, subscribes to container events
 */
public abstract class AdPresenter<V extends View & TrackableView, C extends CreativeResult> {

    @NonNull
    private AttachAwareLayout container;

    @NonNull
    private V view;

    @NonNull
    private C creative;

    @NonNull
    private AdLoader.AdLoaderListener listener;

    /**
     * Returns whether showing succeeded; AdShower calls it only after isReady has returned true.
     */
    public abstract boolean show();

    public abstract boolean isReady();

    public AdPresenter(@NonNull AttachAwareLayout container,
                       @NonNull V view,
                       @NonNull C creative,
                       @NonNull AdLoader.AdLoaderListener listener) {
        this.container = container;
        this.view = view;
        this.creative = creative;
        this.listener = listener;

        container.setOnDetachListener(new AttachAwareLayout.OnDetachListener() {
            @Override
            public void onDetached() {
                Logger.logInfo("Container detach detected. Ad destroyed");
                destroy();
            }
        });
    }

    protected AttachAwareLayout getContainer() {
        return container;
    }

    protected final V getView() {
        return view;
    }

    protected C getCreative() {
        return creative;
    }

    protected AdLoader.AdLoaderListener getListener() {
        return listener;
    }

    /**
     * Called by the detach listener above and by AdShower.hide, so it can run more than once for
     * the same presenter.
     */
    public abstract void destroy();

}
