package app.network;

/**
 * Shared network constants; only TYPE_UNKNOWN is defined here.
 */
public class NetworkConstants {
    public static final int TYPE_UNKNOWN = 0;
}
