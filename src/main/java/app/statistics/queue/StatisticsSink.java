/*
 * Entry point for handing events to the statistics queue; StatisticsManager skips a null or empty
 * array and null elements.
 */
package app.statistics.queue;

import android.support.annotation.Nullable;

public interface StatisticsSink {

    void addEvents(@Nullable StatisticsEvent... events);

}
