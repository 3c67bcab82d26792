package analytics;

/**
 * Interface for handling {@link EventTracker.Event} objects.
 */
public interface EventSink {
    /**
     * Returns false when this sink ignores the event, and true once it has been accepted.
     */
    boolean track(EventTracker.Event event, EventTracker.EventContext context);
}
