/*
 * Registers this device's push token and member info with the push server, and fetches push
 * messages from it. Public entry points first fetch the current Firebase token asynchronously.
 * They then call private overloads that configure PushConfig and build a JSON body holding the
 * device ID and app ID, which JsonObjectHttpRequest posts to a URL from ApiEndpoint. Member info
 * is merged and kept in a private SharedPreferences file, and onTokenRefresh and getPushsInfo
 * depend on an earlier registration having saved it. Outcomes reach IResponse or IResponseResult
 * callbacks, using the status codes defined here.
 */
package jp.co.wellevex.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.wellevex.push.model.PushMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WellevexInstanceIDService {
    /**
     * Static and shared by all instances; notified only by the registration started in
     * onTokenRefresh, and only when non-null.
     */
    private static ICallback callback;

    /**
     * Codes passed to IResponse.onFailed: 1xxx for a missing device or endpoint ID, 2001 when the
     * token fetch fails, 3001 for transport or response-format errors; server-sent errorCode
     * values are passed through as they are.
     */
    public static final int SUCCESS = 0;
    public static final int ENDPOINT_ID_INVALID = 1001;
    public static final int DEVICE_ID_INVALID = 1002;

    public static final int MEMBER_ID_INVALID = 1003;

    public static final int NETWORK_ERROR = 2001;
    public static final int SERVER_ERROR = 3001;
    private static final String TAG = "WellevexInstanceIDService";

    /**
     * Uses the token it is given instead of fetching one, and does nothing when no member info has
     * been saved. Merging the saved info with itself resends it unchanged.
     */
    public void onTokenRefresh(Context context, String newToken) {
        Log.i(TAG, "Token Refreshed! new token: " + newToken);

        if(context == null) return;
        SharedPreferences prefs =  context.getSharedPreferences(PREF_FILE_SAVED_MEMBER_INFO_PREFERENCE, Context.MODE_PRIVATE);
        Log.i(TAG, "AppID = " + PushConfig.APP_ID);

        String memberInfo = prefs.getString(PREF_SAVED_JSON_VALUE, "");
        if (!memberInfo.isEmpty()) {
            try {
                JSONObject saveInfo = new JSONObject(memberInfo);
                registerMemberInfo(context, newToken, saveInfo, new IResponse() {
                    @Override
                    public void onSuccess() {
                        Log.i(TAG, "register member success");
                        if(callback != null){
                            Log.i(TAG, "calling __callback.onSuccess from onSuccess of registerMemberInfo in onTokenRefresh");
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailed(int statusCode, String message) {
                        Log.w(TAG, "register member error: "+ statusCode + " message: " + message);
                        if(callback != null){
                            callback.onFailed(statusCode, message);
                        }
                    }
                });
            } catch (JSONException e) {
                // Malformed saved JSON only prints a stack trace: nothing is sent and no callback
                // runs.
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the current token, then runs the private overload; a failed fetch reports
     * NETWORK_ERROR. An exception thrown while delegating is only logged, and the handler is not
     * called.
     */
    public void registerMemberInfo(final Context context, final JSONObject memberInfo, final IResponse handler) {
        Log.d(TAG, "registerMemberInfo:begin");
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            if (handler != null) {
                                handler.onFailed(NETWORK_ERROR, task.getException() != null ? task.getException().getMessage() : null);
                            }
                            return;
                        }

                        try {
                            String token = task.getResult();
                            Log.d(TAG, "calling registerMemberInfo with token: " + token);
                            registerMemberInfo(context, token, memberInfo, handler);
                        } catch (Exception e) {
                            Log.e("registerMemberInfo, token error: ", e.getMessage());
                        }
                    }
                });
    }

    /**
     * Steps run in this order: configure, merge, save, validate, send. The merged info is
     * therefore saved even when validation fails and nothing is sent. Example: saved {"a":1,"b":2}
     * plus memberInfo {"b":3} gives {"a":1,"b":3}.
     */
    private void registerMemberInfo(final Context context, String token, final JSONObject memberInfo, final IResponse response) {
        Log.d(TAG, "registerMemberInfo with token:begin");
        PushConfig.configure(context);
        HashMap<String, Object> params = new HashMap<>();
        String deviceId = getDeviceId(context);

        String endpointId = token;

        String appId = PushConfig.APP_ID;

        JSONObject mergedMbInfo = new JSONObject();
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_SAVED_MEMBER_INFO_PREFERENCE, Context.MODE_PRIVATE);

        if (pref.contains(PREF_SAVED_JSON_VALUE)) {
            String previousValue = pref.getString(PREF_SAVED_JSON_VALUE, "");
            try {
                // If the saved value cannot be parsed, merging starts from an empty object, so the
                // new info replaces it.
                mergedMbInfo = new JSONObject(previousValue);
            } catch (JSONException e) {
                if (response != null) {
                    Log.e("PushSDK","json_value saved invalid format");
                }
            }
        }

        // New values overwrite the previously saved member info
        Iterator<String> keys = memberInfo.keys();
        while (keys.hasNext()) {
            try {
                String key = keys.next();
                mergedMbInfo.put(key, memberInfo.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        saveMemberInfo(context, appId, mergedMbInfo.toString());

        // Both checks fail before any network call, and the device ID is checked first.
        if (deviceId == null || deviceId.isEmpty()) {
            response.onFailed(DEVICE_ID_INVALID, null);
            return;
        }

        if (endpointId == null || endpointId.isEmpty()) {
            response.onFailed(ENDPOINT_ID_INVALID, null);
            return;
        }

        String apiUrl = ApiEndpoint.getRegisterMemberApiUrl();
        params.put("device_id", deviceId);
        params.put("endpoint_id", endpointId);
        params.put("app_id", appId);
        // json_value is nested as a JSON object, not as a string.
        params.put("json_value", mergedMbInfo);

        JsonObjectHttpRequest req = new JsonObjectHttpRequest(
                apiUrl, new IJsonObjectResponse() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.i(TAG, "success register member info");
                Log.d(TAG, "registerMemberInfo:JsonObjectHttpRequest:onSuccess");
                try {
                    // The server reports its outcome in a "success" boolean. A missing or mistyped
                    // success, status, errorCode or errorMsg key throws and is reported as
                    // SERVER_ERROR.
                    if (result.getBoolean("success")) {
                        if (response != null) {
                            Log.i(TAG, "calling onSuccess from onSuccess of JsonObjectHttpRequest in registerMemberInfo");
                            response.onSuccess();
                        }
                    } else {
                        if (response != null) {
                            Log.w(TAG, "JsonObjectHttpRequest from registerMemberInfo failed with status: " + result.getString("status"));
                            Log.w(TAG, "JsonObjectHttpRequest from registerMemberInfo failed with error code: " + result.getString("errorCode"));
                            Log.w(TAG, "JsonObjectHttpRequest from registerMemberInfo failed with error message: " + result.getString("errorMsg"));
                            response.onFailed(result.getInt("errorCode"), result.getString("errorMsg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    response.onFailed(SERVER_ERROR, e.getMessage());
                }
            }

            @Override
            public void onFailed(String errorString) {
                Log.d(TAG, "failed to register member info");
                Log.d(TAG, "registerMemberInfo:JsonObjectHttpRequest:onFailed:errorMessage:" + errorString);
                response.onFailed(SERVER_ERROR, errorString);
            }
        });
        String json = new JSONObject(params).toString();
        Log.d(TAG, "register member info: " + json);
        // The request is asynchronous, so "end" is logged before any callback runs.
        req.execute(json);
        Log.d(TAG, "registerMemberInfo:end");
    }

    /**
     * This preference file and key are shared by registration, onTokenRefresh and getPushsInfo.
     */
    private static final String PREF_FILE_SAVED_MEMBER_INFO_PREFERENCE = "jp.co.wellevex.push.saved_member_info";

    private static final String PREF_SAVED_JSON_VALUE = "saved_member_info.json_value";
    /**
     * Keeps one value under a fixed key and overwrites the previous one; apply() writes to disk in
     * the background.
     */
    private void saveMemberInfo(Context context, String appId, String memberInfo) {
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_SAVED_MEMBER_INFO_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_SAVED_JSON_VALUE, memberInfo);
        editor.apply();
    }

    /**
     * Fetches the token first; a failed fetch passes only the exception message to _response.
     */
    public void getPushInfo(final Context context, final String pushId, final IResponseResult _response) {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            if (_response != null) {
                                _response.onFailed(task.getException() != null ? task.getException().getMessage() : null);
                            }
                            return;
                        }

                        try {
                            String token = task.getResult();
                            Log.d(TAG, String.format("calling getPushInfo with token: %s and pushid: %s", token, pushId));
                            getPushInfo(context, token, pushId, _response);
                        } catch (Exception e) {
                            Log.e("getPushInfo, token error: ", e.getMessage());
                        }
                    }
                });
    }

    private void getPushInfo(final Context context,final String token, final String pushId, final IResponseResult _response){
        String deviceId = getDeviceId(context);
        Log.i(TAG, String.format("calling getPushInfo with pushid: %s, deviceid: %s, endpointid: %s", pushId, deviceId, token));
        getPushInfo(context, pushId, deviceId, token, _response);
    }

    /**
     * The request body holds push_id, device_id and app_id. A response with success true must
     * carry a "data" object, which is parsed into a one-element array.
     */
    private void getPushInfo(final Context context, final String pushId, final String deviceId, final String endpoint,final IResponseResult _response) {
        Log.d(TAG, "getPushInfo:begin");

        PushConfig.configure(context);
        String apiUrl = ApiEndpoint.getApiUrlGetPush();
        HashMap<String, Object> params = new HashMap<>();
        params.put("push_id", pushId);
        params.put("device_id", deviceId);
        params.put("app_id", PushConfig.APP_ID);
        Log.d(TAG, "getPushInfo:params:" + new JSONObject(params).toString());
        JsonObjectHttpRequest _req = new JsonObjectHttpRequest(
                apiUrl, new IJsonObjectResponse() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.i(TAG, "get notice messsage successfully");
                Log.d(TAG, "getPushInfo:JsonObjectHttpRequest:onSuccess: " + result);

                try {
                    // A response with success false ends here, and _response.onFailed gets the
                    // server's errorMsg.
                    if (!result.getBoolean("success")) {
                        if (_response != null) {
                            Log.w(TAG, "JsonObjectHttpRequest from getPushInfo failed with status: " + result.getString("status"));
                            Log.w(TAG, "JsonObjectHttpRequest from getPushInfo failed with error code: " + result.getString("errorCode"));
                            Log.w(TAG, "JsonObjectHttpRequest from getPushInfo failed with error message: " + result.getString("errorMsg"));
                            _response.onFailed(result.getString("errorMsg"));
                        }
                        return;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                    _response.onFailed("server response format invalid");
                    return;
                }

                try {
                    // Replaces result with its "data" object; a missing key throws JSONException
                    // and is reported through onFailed.
                    result = result.getJSONObject("data");
                    PushMessage message = PushMessage.parseJson(result);

                    PushMessage[] messages = new PushMessage[1];
                    messages[0] = message;

                    _response.onSuccess(messages);
                } catch (ParseException e) {
                    Log.e(TAG, e.getMessage());
                    _response.onFailed(e.getMessage());
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                    _response.onFailed(e.getMessage());
                }
            }

            @Override
            public void onFailed(String errorString) {
                Log.i(TAG, "failed to get notice messsage");
                Log.d(TAG, "getPushInfo:JsonObjectHttpRequest:onFailed: " + errorString);
                _response.onFailed(errorString);
            }
        });
        _req.execute(new JSONObject(params).toString());
        Log.d(TAG, "getPushInfo:end");
    }

    /**
     * The device ID is read at once, while the token is fetched later and asynchronously.
     */
    public void getPushsInfo(final Context context, final IResponseResult _response) {
        String deviceId = getDeviceId(context);
        getPushsInfo(context, deviceId, _response);
    }

    protected void getPushsInfo(final Context context, final String deviceId, final IResponseResult _response) {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            if (_response != null) {
                                _response.onFailed(task.getException() != null ? task.getException().getMessage() : null);
                            }
                            return;
                        }

                        try {
                            String token = task.getResult();
                            Log.d(TAG, String.format("calling getPushsInfo with token: %s, deviceid: %s", token, deviceId));
                            getPushsInfo(context, token, deviceId, _response);
                        } catch (Exception e) {
                            Log.e("getPushsInfo, token error: ", e.getMessage());
                        }
                    }
                });
    }

    /**
     * Needs saved member info and sends it as json_value; without it, the call fails at once with
     * a fixed message.
     */
    protected void getPushsInfo(final Context context, String endpoint, final String deviceId, final IResponseResult _response) {
        PushConfig.configure(context);
        String apiUrl = ApiEndpoint.getApiUrlGetPushs();
        HashMap<String, Object> params = new HashMap<>();
        params.put("device_id", deviceId);
        params.put("app_id", PushConfig.APP_ID);

        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_SAVED_MEMBER_INFO_PREFERENCE, Context.MODE_PRIVATE);

        if (pref.contains(PREF_SAVED_JSON_VALUE)) {
            JSONObject saveInfo;
            String memberInfo = pref.getString(PREF_SAVED_JSON_VALUE, "");
            try {
                saveInfo = new JSONObject(memberInfo);
                params.put("json_value", saveInfo);
            } catch (JSONException e) {
                // When _response is null, a parse failure falls through and the request is sent
                // without json_value.
                if (_response != null) {
                    _response.onFailed(e.getMessage());
                    return;
                }
            }

            JsonObjectHttpRequest _req = new JsonObjectHttpRequest(
                    apiUrl, new IJsonObjectResponse() {
                @Override
                public void onSuccess(JSONObject result) {
                    Log.i(TAG, "get list of notice message successfully");

                    try {
                        if (!result.getBoolean("success")) {
                            if (_response != null) {
                                Log.w(TAG, "JsonObjectHttpRequest from getPushsInfo failed with status: " + result.getString("status"));
                                Log.w(TAG, "JsonObjectHttpRequest from getPushsInfo failed with error code: " + result.getString("errorCode"));
                                Log.w(TAG, "JsonObjectHttpRequest from getPushsInfo failed with error message: " + result.getString("errorMsg"));
                                _response.onFailed(result.getString("errorMsg"));
                            }
                            return;
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                        _response.onFailed("server response format invalid");
                        return;
                    }

                    ArrayList<PushMessage> messages = new ArrayList<>();
                    try {
                        JSONArray arr = result.getJSONArray("data");
                        // Elements are parsed in order, and the first failure aborts the whole
                        // list, so no partial result is delivered.
                        for (int ii = 0; ii < arr.length(); ii++) {
                            messages.add(PushMessage.parseJson((JSONObject) arr.get(ii)));
                        }
                    } catch (ParseException e) {
                        Log.e(TAG, e.getMessage());
                        _response.onFailed(e.getMessage());
                        return;
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                        _response.onFailed(e.getMessage());
                        return;
                    }

                    IResponseResult response = _response;
                    if (response != null) {
                        // An empty "data" array yields a successful call with an empty array.
                        response.onSuccess(messages.toArray(new PushMessage[0]));
                    }
                }

                @Override
                public void onFailed(String errorString) {
                    Log.i(TAG, "failed to get list of notice messages");
                    _response.onFailed(errorString);
                }
            });
            _req.execute(new JSONObject(params).toString());
        } else {
            if (_response != null) {
                _response.onFailed("json_value must not be null");
            }
        }
    }

    /**
     * Returns the ANDROID_ID secure setting, or null when context is null, which registration
     * reports as DEVICE_ID_INVALID.
     */
    private static String getDeviceId(Context context) {
        if(context == null) return null;
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
