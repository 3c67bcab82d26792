package analytics;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs each minute after a send error. It stops once a send succeeds or on the fourth failed run;
 * otherwise it clears the flush guard and resends.
 */
class RetryTask extends TimerTask {
    private int attempts = 0;
    final Timer timer;
    final AnalyticsManager outer;

    RetryTask(AnalyticsManager parent, Timer timer) {
        this.outer = parent;
        this.timer = timer;
    }

    @Override
    public void run() {
        outer.retryScheduled = true;
        if (outer.responded || ++attempts == 4) {
            timer.cancel();
            outer.retryScheduled = false;
            outer.flushing = false;
        } else {
            // reschedule
            outer.flushing = false;
            outer.scheduleFlush(TrackingState.RESEND);
        }
    }
}
