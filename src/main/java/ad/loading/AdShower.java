/*
 * Drives one ad slot. show claims the slot through an atomic flag and builds a view and presenter
 * from a creative. It then shows the ad at once, or polls on the main thread until the presenter
 * is ready. The presenter's onNextAd starts a new load, and the new creative replaces the current
 * one through hide and then show. hide releases the flag and destroys the presenter, and the
 * container field keeps the first container passed to show.
 */
package ad.loading;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.view.View;

import ad.response.parse.CreativeResult;
import ad.response.parse.DelayResult;
import app.ads.AttachAwareLayout;
import app.ads.Logger;
import error.NetworkException;
import error.SdkException;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Launches request.
 * Manages ad container and presenter(view, click, error and close handling).
 */
public abstract class AdShower extends AdLoader {

    /**
     * Set by the first show and not replaced afterwards; requestAndShow and the retry poll both
     * read it.
     */
    protected AttachAwareLayout container;

    /**
     * The presenter built by the latest show; scheduleRetry compares against it to drop polls for
     * an older presenter.
     */
    private AdPresenter presenter;

    /**
     * True from a successful claim in show until hide or a failed show, so at most one ad holds
     * the slot at a time.
     */
    private AtomicBoolean showing = new AtomicBoolean(false);

    /**
     * Only the call that flips showing from true to false destroys the presenter, so a second hide
     * in a row does nothing; the presenter reference itself is kept.
     */
    public void hide() {
        boolean changed = showing.compareAndSet(true, false);

        if (changed && presenter != null) {
            presenter.destroy();
        }
    }

    public AdShower(Context context) {
        super(context);
    }

    public AttachAwareLayout getContainer() {
        return container;
    }

    public Context getContext() {
        return context;
    }

    @MainThread
    public boolean show(@NonNull AttachAwareLayout newContainer,
                        final CreativeResult creative,
                        final FullScreenListener listener) {
        // Atomic claim: a second show before hide fails here and reports the error through the
        // listener instead of replacing the live ad.
        boolean claimed = showing.compareAndSet(false, true);
        if (!claimed) {
            NetworkException exception = new NetworkException("Can't setUp ad to container. Container already contains ad.");
            Logger.logThrowable(exception);
            listener.onError(exception);
            return false;
        }
        // The first container wins; a different one on a later show is only logged, while the new
        // view and presenter are still built with newContainer.
        if (container != null) {
            if (container != newContainer) {
                Logger.logThrowable(new NetworkException("Container was changed!"));
            }
        } else {
            container = newContainer;
        }
        try {
            View view = createView(context, creative);
            // The adapter forwards click, close and fully-loaded to the caller's listener, and
            // turns onNextAd into a fresh load and re-show with that same listener.
            presenter = createPresenter(newContainer, view, creative, new AdLoaderListener() {

                @Override
                public void onNextAd() {
                    requestAndShow(listener);
                }

                @Override
                public void onClick() {
                    listener.onClick();
                }

                @Override
                public void onClose() {
                    listener.onClose();
                }

                @Override
                public boolean onFullyLoaded() {
                    return listener.onFullyLoaded();
                }
            });

            // When the presenter is not ready, scheduleRetry polls, and show still returns true
            // because the slot stays claimed.
            if (presenter.isReady()) {
                presenter.show();
            } else {
                scheduleRetry();
            }
            return true;
        } catch (Exception e) {
            Logger.reportException(e);
            // Nothing was shown, so the claim is released for the next show.
            showing.set(false);
            listener.onError(e);
            return false;
        }
    }

    /**
     * Load errors are logged and passed to the caller's listener; delay results are dropped
     * without any callback.
     */
    private void requestAndShow(final FullScreenListener listener) {
        load(new RequestRunner.RequestCallback() {
            @Override
            public void onCreative(CreativeResult resultContainer) {
                // hide must come first: it clears showing, and without that the following show
                // would fail its claim and report an error.
                hide();
                show(AdShower.this.container, resultContainer, listener);
            }

            @Override
            public void onError(Exception error) {
                Logger.logThrowable(error);
                listener.onError(error);
            }

            @Override
            public void onDelay(DelayResult delayResult) {}
        });
    }

    /**
     * May throw SdkException; show catches it, releases the claim and reports it through the
     * listener.
     */
    protected abstract AdPresenter createPresenter(@NonNull AttachAwareLayout container,
                                                   View view,
                                                   CreativeResult creative,
                                                   AdLoaderListener listener) throws SdkException;

    /**
     * Factory method for view creation
     */
    protected abstract View createView(Context context, CreativeResult creative) throws SdkException;

    /**
     * Polls every 10000 ms on the main thread while the container is attached. When detached, it
     * checks once on re-attach and then resumes polling. Readiness, a hide or a newer show stops it.
     */
    private void scheduleRetry() {
        Logger.logInfo("Waiting for suitable conditions to show");
        // Captured so that a later show, which replaces the presenter field, makes this pending
        // poll return without acting.
        final AdPresenter polled = presenter;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!showing.get() || presenter != polled) {
                    return;
                }
                if (presenter.isReady()) {
                    presenter.show();
                } else {
                    AttachAwareLayout container = AdShower.this.container;
                    // Example: if the container stays attached and the presenter never becomes
                    // ready, checks run about 10000, 20000 and 30000 ms after show, and so on
                    // until a hide.
                    if (container.isAttachedToWindow()) {
                        scheduleRetry();
                    } else {
                        container.setOnAttachListener(new AttachAwareLayout.OnAttachListener() {
                            @Override
                            public void onAttached() {
                                if (presenter.isReady()) {
                                    presenter.show();
                                } else {
                                    scheduleRetry();
                                }
                            }
                        });
                    }
                }
            }
        }, 10000);
    }

}
