package analytics;

/**
 * Analytics settings: useStaging picks the staging endpoint and event database.
 */
public final class AppConfig {
    public static final Environment environment = new Environment();

    public static final class Environment {
        public volatile boolean useStaging;
    }
}
