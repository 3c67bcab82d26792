package app.logging;

/**
 * Thrown by LoginUtils.checkNotMainThread when a blocking login call is made on the main thread.
 */
public class MainThreadException extends RuntimeException {
    public MainThreadException() {
        super("Must not be called on the main thread");
    }
}
