package analytics;

/**
 * When AnalyticsManager flushes the stored events: DEFAULT at once, RESEND (stored events found at
 * startup, retries) after a short wait.
 */
abstract class TrackingState {
    static final TrackingState DEFAULT = new DelayedState(0);
    static final TrackingState RESEND = new DelayedState(10);
}
