/*
 * Base for loaders. Each load builds a fresh RequestRunner and hands it the subclass's request
 * spec and creative classes; the result arrives through the given callback.
 */
package ad.loading;

import android.content.Context;
import android.support.annotation.NonNull;

import ad.response.parse.CreativeResult;

public abstract class AdLoader {

    public interface AdLoaderListener {
       void onNextAd();

       boolean onFullyLoaded();

       void onClick();

       void onClose();
    }

    @NonNull
    protected Context context;

    AdLoader(@NonNull Context context) {
        this.context = context;
    }

    /**
     * A new runner per call means one runner's in-progress flag never blocks a later load from the
     * same loader.
     */
    public void load(RequestRunner.RequestCallback callback) {
        RequestRunner runner = new RequestRunner(context);
        runner.load(getRequest(), getCreativeClasses(), callback);
    }

    protected abstract Class<? extends CreativeResult>[] getCreativeClasses();

    protected abstract RequestSpec getRequest();
}
