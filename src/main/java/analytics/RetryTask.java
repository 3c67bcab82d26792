/*
 * Runs every 60 s after a failed post, clearing flushing and requesting a resend until a success
 * is recorded or the fourth run, which cancels the timer and clears both flags.
 */
package analytics;

import java.util.Timer;
import java.util.TimerTask;

class RetryTask extends TimerTask {
    private int attempts = 0;
    final Timer timer;
    final AnalyticsManager manager;

    RetryTask(AnalyticsManager manager, Timer timer) {
        this.manager = manager;
        this.timer = timer;
    }

    @Override
    public void run() {
        manager.retryScheduled = true;
        if (manager.responded || ++attempts == 4) {
            timer.cancel();
            manager.retryScheduled = false;
            manager.flushing = false;
        } else {
            // reschedule
            manager.flushing = false;
            manager.scheduleFlush(TrackingState.RESEND);
        }
    }
}
