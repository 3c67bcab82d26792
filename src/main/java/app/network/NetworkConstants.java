package app.network;

/**
 * Shared network constants; TYPE_UNKNOWN and the log level.
 */
public class NetworkConstants {
    public static final int TYPE_UNKNOWN = 0;
    /** android.util.Log.WARN: the level the analytics store logs at. */
    public static final int LOG_LEVEL = 5;
}
