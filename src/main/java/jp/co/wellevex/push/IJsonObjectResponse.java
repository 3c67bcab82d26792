package jp.co.wellevex.push;

import org.json.JSONObject;

/** The JSON object a push server request answered, or why it failed. */
public interface IJsonObjectResponse {
    void onSuccess(JSONObject result);

    void onFailed(String errorString);
}
