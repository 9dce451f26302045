/*
 * Runs one ad request on a new background thread. It fetches bytes through a loader backed by a
 * URL connection stack and an encrypted cache. The bytes are parsed by a chain of parsers taken
 * from the requested creative classes, and the creative is rendered. The creative or the error is
 * then reported on the main thread. After a non-null fetch, every outcome removes the request's
 * cached entry. An atomic flag lets each instance run load only once.
 */
package ad.loading;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ad.cache.EncryptedCache;
import ad.cache.SqliteCache;
import ad.response.parse.AdResult;
import ad.response.parse.CreativeResult;
import ad.response.parse.DelayResult;
import ad.response.parse.ParserChain;
import ad.response.parse.ResponseParser;
import ad.response.parse.ResultParser;
import app.ads.Logger;
import app.device.info.DeviceInfo;
import error.ResponseException;
import error.SdkException;
import error.TimeoutException;
import net.http.UrlConnectionStack;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RequestRunner {

    /**
     * Rebuilt on each load from the creative classes passed in.
     */
    private ResultParser parser;

    /**
     * Its load supplies the response bytes, and remove is called with the same request once the
     * response has been handled.
     */
    private ad.loader.AdLoader fetcher;
    @NonNull
    private AtomicBoolean inProgress = new AtomicBoolean(false);
    @NonNull
    private Context context;
    /**
     * Bound to the main looper, so every callback posted through it runs on the main thread.
     */
    @NonNull
    private Handler handler;

    RequestRunner(@NonNull final Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        fetcher = new ad.loader.AdLoader(new UrlConnectionStack(), new EncryptedCache(context, new SqliteCache()));
    }

    public interface RequestCallback {

        void onCreative(CreativeResult resultContainer);

        void onError(Exception error);

        void onDelay(DelayResult delayResult);
    }

    @AnyThread
    public void load(final RequestSpec request, final Class<? extends CreativeResult>[] creativeClasses,
                     final RequestCallback callback) {
        // A second call on the same instance returns without calling the callback at all, since
        // the flag is never cleared.
        boolean started = inProgress.compareAndSet(false, true);
        if (!started) {
            System.out.println("request already in progress");
            return;
        }

        Runnable loadTask = new Runnable() {

            @Override
            public void run() {
                try {
                    final byte[] result;
                    result = fetcher.load(request);
                    // Null bytes are reported as a plain SdkException, without removing the
                    // request's cached entry.
                    if (result == null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(new SdkException());
                            }
                        });
                        return;
                    }
                    Logger.logInfo("Received object:" + new String(result));
                    // Parser order follows creativeClasses; classes whose parser type can't be
                    // resolved or built are skipped.
                    parser = new ParserChain(createParsers(creativeClasses));
                    final AdResult adResult = parser.parse(result);
                    // Null from the chain means no parser produced a result; the thrown error
                    // reaches the catch below and goes to the callback as an error.
                    if (adResult == null) {
                        fetcher.remove(request);
                        throw new ResponseException("No fill");
                    } else if (adResult instanceof DelayResult) {
                        fetcher.remove(request);
                        // Called directly on this worker thread rather than posted through the
                        // handler.
                        callback.onDelay((DelayResult) adResult);
                    } else {
                        // The creative's renderable flag is stored as the device opt-out setting
                        // before rendering.
                        boolean requirePermission = ((CreativeResult) adResult).isRenderable();
                        DeviceInfo.saveOptOut(context, requirePermission);
                        final CreativeResult creative = (CreativeResult) adResult;

                        // render runs on this worker thread; a false result is reported as a
                        // TimeoutException.
                        if (creative.render(context)) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onCreative(creative);
                                }
                            });
                            fetcher.remove(request);
                        } else {
                            throw new TimeoutException();
                        }
                    }
                } catch (final Exception exception) {
                    Logger.logInfo("Error while creative request. See stacktrace in debug log");
                    fetcher.remove(request);
                    Logger.logThrowable(exception);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(exception);
                        }
                    });
                }

            }
        };

        // One plain thread per load, with no pool and no cancellation.
        new Thread(loadTask).start();

    }

    /**
     * Builds each parser with its no-arg constructor; failures are logged and dropped, so the
     * array can be shorter than creativeClasses or empty.
     */
    private ResponseParser[] createParsers(Class<? extends CreativeResult>[] creativeClasses) {
        List<ResponseParser> parserList = new ArrayList<>();
        for (Class<? extends CreativeResult> creativeResultClass : creativeClasses) {
            Class<? extends ResponseParser> parserClass = findParserClass(creativeResultClass);
            if (parserClass != null) {
                try {
                    ResponseParser responseParser = parserClass.newInstance();
                    parserList.add(responseParser);
                } catch (Exception e) {
                    Logger.logThrowable(e);
                }
            }
        }

        return parserList.toArray(new ResponseParser[parserList.size()]);
    }

    @Nullable
    private Class<? extends ResponseParser> findParserClass(@NonNull Class<? extends CreativeResult> creativeResultClass) {
        try {
            Type responseParserType = creativeResultClass.getMethod("getParser").getGenericReturnType();
            Type wildcardType = ((ParameterizedType) responseParserType).getActualTypeArguments()[0];
            Type responseParserClass = ((WildcardType) wildcardType).getUpperBounds()[0];
            return (Class<? extends ResponseParser>) responseParserClass;
        } catch (Exception e) {
            Logger.logThrowable(e);
            return null;
        }
    }
}
