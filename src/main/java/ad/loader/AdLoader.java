/*
 * Serves ad payloads cache-first: load returns cached bytes when present, and otherwise fetches
 * over the network, validates the status and writes the body back to the cache. SQLExceptions from
 * the cache are printed and treated as a miss or a failed write, and are never passed to the
 * caller.
 */
package ad.loader;

import android.database.SQLException;

import ad.cache.Cache;
import ad.loading.RequestSpec;
import app.ads.Logger;
import error.SdkException;
import net.http.NetworkResponse;
import net.http.Stack;

import java.io.IOException;

public final class AdLoader implements AdSource {

    private Cache cache;
    private Stack fetcher;

    public AdLoader(Stack fetcher, Cache cache) {
        this.cache = cache;
        this.fetcher = fetcher;
    }

    public boolean remove(RequestSpec request) {
        try {
            return cache.remove(request);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public byte[] load(RequestSpec request) throws IOException, SdkException {
        byte[] data = null;
        try {
            data = cache.get(request);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (data != null) {
            return data;
        } else {
            Logger.logInfo("Ad request for url: " + request.getUrl());
            NetworkResponse response = fetcher.execute(request);
            // Throws before caching, so only HTTP 200 responses ever reach cache.put.
            ResponseChecker.checkStatus(response.getStatusCode());

            try {
                // A failed write is printed, and the fetched bytes are still returned.
                cache.put(request, response.getData());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return response.getData();
        }
    }
}
