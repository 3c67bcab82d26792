/*
 * Gets the user's total points on an AsyncTask. The constructor starts the task at once. The
 * background step returns a fresh cached value, or else queues an API request and waits up to 10
 * seconds for it. A null result, from interruption, a failed request or a timeout, reaches the
 * listener as onError, and a null cache turns off both cache reads and writes.
 */
package jp.co.valvilio.rennevia.partnersdk;

import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rennevia.api.PointApiClient;
import jp.co.valvilio.rennevia.partnersdk.api.model.GetPointResult;

class PointRequestTask extends AsyncTask<Void, Void, Integer> implements RPCPointRequest {

    private final OnPointListener listener;
    private final RequestQueue requestQueue;
    private final PointCache cache;
    private final PointApiClient apiClient;

    PointRequestTask(PointApiClient apiClient, RequestQueue requestQueue, PointCache cache, OnPointListener listener) {
        this.apiClient = apiClient;
        this.requestQueue = requestQueue;
        this.cache = cache;
        this.listener = listener;
        // The task runs as soon as it is built, so callers must not call execute again; AsyncTask
        // allows one execute per instance.
        execute();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (cache != null) {
            PointCache.CachedPoints cachedPoints = cache.getCurrent();
            if (cachedPoints.isFresh()) {
                return cachedPoints.getPoints();
            }
        }

        RequestFuture<GetPointResult> future = RequestFuture.newFuture();
        Request request = apiClient.createRequest(future, future).queue(requestQueue);
        try {
            int points = future.get(10, TimeUnit.SECONDS).getTotalPoints();
            if (cache != null) {
                cache.setPoints(points);
            }
            return points;
        } catch (InterruptedException e) {
            // Interruption cancels the queued request so it does not finish after the task has
            // given up.
            request.cancel();
        } catch (ExecutionException | TimeoutException e) {
            // reported to the listener as an error in onPostExecute.
        }

        return null;
    }

    @Override
    protected void onPostExecute(Integer points) {
        if (points != null) {
            listener.onSuccess(points);
        } else {
            listener.onError();
        }
    }

    @Override
    public void cancel() {
        cancel(true);
    }
}
