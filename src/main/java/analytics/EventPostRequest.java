/*
 * Sends one tracking payload as a POST request and parses the reply with Gson into a JsonResponse.
 * The Builder holds the payload, and build attaches the success and error listeners, which are
 * passed to the base class. The constructor picks the staging or production endpoint from the same
 * flag the database uses to name its file.
 */
package analytics;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import jp.co.valvilio.api.core.a_2;

/**
 * POST request sending a tracking payload.
 */
class EventPostRequest extends a_2<JsonResponse> {
    private static final String TAG = "j";

    private String payload;

    public static class Builder {
        private final String payload;

        public Builder(String payload) {
            this.payload=payload;
        }
        public EventPostRequest build(Response.Listener<JsonResponse> callback, Response.ErrorListener errorCallback) {
            return new EventPostRequest(payload, callback, errorCallback);
        }
    }

    private EventPostRequest(String payload, Response.Listener<JsonResponse> callback, Response.ErrorListener errorCallback) {
        super(callback, errorCallback);
        setMethod(Request.Method.POST);
        String urlString = AppConfig.environment.useStaging ? "https://stg.rat.analytics.example/" : "https://rat.analytics.example/";
        setUrl(urlString);

        this.payload = payload;
    }

    @Override
    public JsonResponse parseResponse(String rawResponse) throws Exception {
        return new Gson().fromJson(rawResponse, JsonResponse.class);
    }

    @Override
    public byte[] getBody() {
        try {
            // The body is the payload after a fixed form-style prefix, encoded as UTF-8. Null is
            // returned only if that encoding is rejected.
            return ("cpkg_none=" + payload).getBytes("UTF-8");
        } catch (UnsupportedEncodingException uee) {
            Log.e(TAG, uee.getLocalizedMessage());
            return null;
        }
    }

    @Override
    public String getBodyContentType() {
        // Declares plain text, with the charset taken from the request's parameter encoding.
        return "text/plain; charset=" + getParamsEncoding();
    }
}
