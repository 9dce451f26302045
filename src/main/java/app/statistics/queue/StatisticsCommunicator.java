/*
 * Contract for delivering one event: true means it was delivered and can be removed from the
 * queue, and an IOException signals a network failure.
 */
package app.statistics.queue;

import android.support.annotation.NonNull;

import java.io.IOException;

public interface StatisticsCommunicator {

    boolean send(@NonNull StatisticsEvent statisticsEvent, @NonNull String userAgent) throws IOException;

}
