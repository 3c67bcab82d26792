package jp.co.wellevex.push;

import jp.co.wellevex.push.model.PushMessage;

/** The push messages a request fetched, or why it failed. */
public interface IResponseResult {
    void onSuccess(PushMessage[] pushMessages);

    void onFailed(String message);
}
