/*
 * Sends a JSON body by POST on a shared background pool, parses the reply as a JSON object, and
 * hands either the object or the failure to the listener on the main thread. A reply with an error
 * status is read and parsed too, so a JSON error body still reaches onSuccess. Anything that
 * throws goes to onFailed, including a timeout, a missing body or a reply that isn't a JSON
 * object.
 */
package jp.co.wellevex.push;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * POSTs a JSON body to the push server off the main thread and hands the JSON object it answers
 * to the listener on the main thread.
 */
public class JsonObjectHttpRequest {
    private static final String TAG = "JsonObjectHttpRequest";
    private static final int TIMEOUT_MS = 15000;
    /**
     * One pool serves every request of every instance; a cached pool starts threads as needed and
     * reuses idle ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final String url;
    private final IJsonObjectResponse listener;

    public JsonObjectHttpRequest(String url, IJsonObjectResponse listener) {
        this.url = url;
        this.listener = listener;
    }

    public void execute(final String json) {
        // The handler is bound to the main looper, so both listener calls run on the main thread
        // whichever thread called execute.
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                // A body that isn't a JSON object throws JSONException here, which the catch below
                // turns into onFailed.
                final JSONObject result = new JSONObject(post(json));
                main.post(() -> listener.onSuccess(result));
            } catch (final Exception e) {
                Log.w(TAG, url + ": " + e);
                // The listener gets the exception's class name and message as one string.
                main.post(() -> listener.onFailed(e.toString()));
            }
        });
    }

    private String post(String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Each limit is 15 seconds: one for connecting and one for each wait on a read.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Status 400 and above have their body in the error stream, which can be null when
            // there is no body, hence the check below.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) throw new IllegalStateException("HTTP " + code);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream input = in) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = input.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            // Runs on every path, success or throw, so the connection is always released.
            connection.disconnect();
        }
    }
}
