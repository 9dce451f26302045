/*
 * Forwards every get, remove and put unchanged to a wrapped Cache, so subclasses can override
 * single calls to transform data on the way in or out.
 */
package ad.cache;

import android.support.annotation.NonNull;

import ad.loading.RequestSpec;

public class CacheWrapper implements Cache {

    private Cache delegate;

    public CacheWrapper(Cache delegate) {
        this.delegate = delegate;
    }

    @Override
    public byte[] get(@NonNull RequestSpec request) {
        return delegate.get(request);
    }

    @Override
    public boolean remove(@NonNull RequestSpec request) {
        return delegate.remove(request);
    }

    @Override
    public void put(@NonNull RequestSpec request, @NonNull byte[] data) {
        delegate.put(request, data);
    }
}
