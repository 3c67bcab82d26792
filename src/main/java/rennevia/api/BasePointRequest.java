/*
 * Common base for point requests: it adds an OAuth2 Authorization header, takes its domain from
 * the PointApiClient, and turns error bodies into PointApiException. On a network error it decodes
 * the body with the response charset, parses it as a JSON object and runs ResultValidator. A
 * validation failure becomes a PointApiException carrying this request and the network response,
 * while any other parse failure is logged and the original error returned. Exceptions of that type
 * raised while parsing a successful response get the same rewrapping.
 */
package rennevia.api;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jp.co.valvilio.api.core.a_2;
import jp.co.valvilio.api.core.b_2;

abstract class BasePointRequest<T> extends a_2<T> implements b_2 {

    @Override
    public void setToken(Object token) {
        // The header value is the scheme word, a space, and the token's string form.
        setHeader("Authorization", "OAuth2 " + token);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        NetworkResponse networkResponse = volleyError.networkResponse;
        // Without a body there is nothing to inspect, so the Volley error is returned unchanged.
        if (networkResponse != null && networkResponse.data != null) {
            try {
                String responseJsonString = new String(networkResponse.data,
                        getResponseCharset(networkResponse).name());
                JsonObject responseJson = new JsonParser().parse(responseJsonString)
                        .getAsJsonObject();
                // This throws only for an error/error_description pair or a nonzero result_code. A
                // body that passes falls through, and the original error is returned below.
                ResultValidator.validate(responseJson);
            } catch (PointApiException e) {
                return new PointApiException(e.getErrorCode(), e.getMessage(),
                        this, volleyError.networkResponse, e);
            } catch (Exception e) {
                Log.w(getClass().getSimpleName(), "Error while parsing error: " + e.toString());
            }
        }
        return volleyError;
    }


    @Override
    protected T parseResponse(NetworkResponse response) throws Exception {
        try {
            return super.parseResponse(response);
        } catch (PointApiException ape) {
            throw new PointApiException(ape.getErrorCode(), ape.getMessage(),
                    this, response, ape);
        }
    }

    BasePointRequest(final PointApiClient client,
                     final Response.Listener<T> listener,
                     final Response.ErrorListener errorListener) {
        super(listener, errorListener);
        this.setDomain(client.getDomain());
    }
}
