/*
 * Defines a byte-array store keyed by a RequestSpec, where get may return null when nothing is
 * stored.
 */
package ad.cache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ad.loading.RequestSpec;

public interface Cache {

    @Nullable
    byte[] get(@NonNull RequestSpec request);

    boolean remove(@NonNull RequestSpec request);

    void put(@NonNull RequestSpec request, @NonNull byte[] data);
}
