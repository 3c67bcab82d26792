package jp.co.wellevex.push;

/** The outcome of a member registration. */
public interface IResponse {
    void onSuccess();

    void onFailed(int statusCode, String message);
}
