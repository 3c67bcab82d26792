package jp.co.wellevex.push;

/** Told when a registration made after a token refresh ends. */
public interface ICallback {
    void onSuccess();

    void onFailed(int statusCode, String message);
}
