/*
 * Contract for a persistent queue of statistics events addressed by integer id. getNext returns
 * null when nothing is stored, and remove reports whether a row was deleted.
 */
package app.statistics.queue;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface EventStorage {

    @Nullable
    StatisticsEvent getNext();

    void updateTimestamp(int id);

    boolean remove(int id);

    void incrementAttempts(int id);

    void add(@NonNull StatisticsEvent event);
}
