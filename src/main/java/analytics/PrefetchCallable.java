/*
 * Deletes the rows that a successful post covered, as count consecutive ids starting at the
 * store's first id, e.g. first id 7 and count 3 delete 7, 8 and 9.
 */
package analytics;

import java.util.concurrent.Callable;

class PrefetchCallable implements Callable<Boolean>{
    final AnalyticsManager analytics;
    final int count;

    PrefetchCallable(AnalyticsManager analytics, int count) {
        this.analytics = analytics;
        this.count = count;
    }

    @Override
    public Boolean call() throws Exception {
        final AnalyticsDatabase eventDb = AnalyticsDatabase.getInstance(analytics.context);
        int firstId = eventDb.getFirstId();

        // A negative first id means no rows, so false is returned without deleting.
        if (firstId < 0) {
            return Boolean.FALSE;
        }
        // delete the events that were sent
        for (int i = firstId; i < count + firstId; ++i) {
            eventDb.deleteEvent(i);
        }
        return Boolean.TRUE;
    }
}
