/*
 * Queues statistics events and delivers them one at a time in the background. addEvents stores the
 * events on a new thread and then starts processQueue, which takes the oldest stored event,
 * deletes it after three failed attempts and otherwise sends it. A success removes the event and
 * moves straight on to the next one. A failure increments the attempt count, refreshes the
 * timestamp and schedules a retry in three minutes, and being offline schedules one in ten
 * minutes. init must be called before getInstance.
 */
package app.statistics.queue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import ads.AdsManager;
import app.ads.Logger;
import ad.util.NetworkUtil;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class StatisticsManager implements StatisticsSink {

    private static StatisticsSink instance;
    /**
     * Only one queue pass runs at a time: compareAndSet lets a single thread claim the flag, and a
     * pass started while another is running returns at once.
     */
    private AtomicBoolean sendInProgress = new AtomicBoolean(false);
    private StatisticsCommunicator communicator;
    private EventStorage storage;
    /**
     * Bound to the main looper and holds at most one pending retry.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Context context;

    private StatisticsManager(@NonNull Context context,
                      @NonNull EventStorage storage,
                      @NonNull StatisticsCommunicator communicator) {
        this.storage = storage;
        this.communicator = communicator;
        this.context = context;
    }

    @AnyThread
    private void processQueue() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (!sendInProgress.compareAndSet(false, true)) {
                    return;
                }
                final StatisticsEvent event = storage.getNext();
                if (event == null) {
                    sendInProgress.set(false);
                    return;
                }

                // An event that already failed three times is deleted unsent, and the next one is
                // tried.
                if (event.getAttempts() >= 3) {
                    storage.remove(event.getId());
                    sendInProgress.set(false);
                    // The flag is cleared before the recursive call, because otherwise that call's
                    // compareAndSet would fail and the queue would stall.
                    processQueue();
                    return;
                }

                if (!NetworkUtil.isOnline(context)) {
                    sendInProgress.set(false);
                    // Being offline does not count as an attempt, so the event keeps its count for
                    // the next try.
                    retryLater(10 * DateUtils.MINUTE_IN_MILLIS);
                    return;
                }

                try {
                    Logger.logInfo("Try to send statistics event id = "+event.getId() +
                    "\n url = "+event.getUrl() +
                    "\n method = "+event.getMethod() +
                    "\n bodyObject = "+event.getBody());

                    String userAgent = NetworkUtil.getUserAgent(context);
                    if (communicator.send(event, userAgent)) {
                        storage.remove(event.getId());
                        sendInProgress.set(false);
                        // Runs inline on this background thread and takes the next event right
                        // away.
                        processQueue();
                        Logger.logInfo("Statistics event successully sended: "+ event.getUrl());
                        return;
                    } else {
                        Logger.logInfo("Statistics event send failed. Result code is not 200");
                    }
                } catch (IOException e) {
                    Logger.logThrowable(e);
                }
                // After the third increment, the next pass deletes the event. The timestamp
                // refresh moves it behind other waiting events.
                storage.incrementAttempts(event.getId());
                storage.updateTimestamp(event.getId());
                sendInProgress.set(false);

                // The whole queue waits until this retry, not only the failed event.
                retryLater(3 * DateUtils.MINUTE_IN_MILLIS);
            }
        };
        // Network and database work must stay off the main thread. Retries posted to the main
        // looper therefore get a new thread, and callers already on a background thread run the
        // task inline.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(task).start();
        } else {
            task.run();
        }
    }

    /**
     * Only the first call builds the instance, and later calls with another context are ignored.
     * SQLite storage is wrapped in the encrypting layer, so stored rows hold encoded URLs.
     */
    public static synchronized void init(@NonNull Context ctx) {
        if (instance == null) {
            StatisticsCommunicator communicator = new HttpCommunicator();
            EventStorage internalStorage = new SqliteEventStorage(ctx);
            EventStorage storage = new EncryptedEventStorage(ctx, internalStorage);
            instance = new StatisticsManager(ctx, storage, communicator);
        }
    }

    public static synchronized StatisticsSink getInstance() {
        if (instance == null) {
            throw new IllegalStateException(StatisticsManager.class.getSimpleName() +
                    " is not initialized, call init(Context ctx, IStatisticsStorage storage, IStatisticsCommunicator communicator) method first.");
        }
        return instance;
    }

    @Override
    public void addEvents(@Nullable final StatisticsEvent... events) {
        // In test mode events are dropped and never stored.
        if(AdsManager.isTestMode()){
            return;
        }
        if (events == null || events.length == 0) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (StatisticsEvent event : events) {
                    if (event != null) {
                        Logger.logInfo("Statistics event added to storage: " + event.getUrl());
                        storage.add(event);
                    }
                }
                processQueue();
            }
        });
        thread.start();
    }

    private void retryLater(long millis) {
        // Clearing earlier callbacks leaves at most one retry pending, and the newest delay wins,
        // so a 3-minute retry replaces a pending 10-minute one.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                processQueue();
            }
        }, millis);
    }
}
