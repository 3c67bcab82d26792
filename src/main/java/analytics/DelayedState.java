package analytics;

/**
 * A flush that waits delaySeconds first; AnalyticsManager caps the wait at 60 seconds.
 */
final class DelayedState extends TrackingState {
    final int delaySeconds;

    DelayedState(int delaySeconds) {
        this.delaySeconds = delaySeconds;
    }
}
