/*
 * A parsed ad that RequestRunner renders on a worker thread before delivery; RequestRunner also
 * saves isRenderable as the opt-out setting.
 */
package ad.response.parse;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

public interface CreativeResult extends AdResult {

    int getCreativeType();

    boolean isRenderable();

    @WorkerThread
    boolean render(@NonNull Context appContext);
}
