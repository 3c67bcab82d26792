/*
 * Public base for banner RPC requests built from a BannerApiClient, whose domain it copies at
 * construction. Error bodies are decoded with the response charset, parsed as JSON and run through
 * ResultValidator. A TORVAZAException from that step is rebuilt with this request and the network
 * response attached, and any other failure is only logged so the original Volley error is
 * returned. setToken is left to subclasses such as BannerListRequest.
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
import jp.co.valvilio.rennevia.barcode.api.io.TORVAZAException;

public abstract class BaseRpcRequest<T> extends a_2<T> implements b_2 {

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        NetworkResponse networkResponse = volleyError.networkResponse;
        // A response without data leaves nothing to parse, so the incoming error is returned as
        // is.
        if (networkResponse != null && networkResponse.data != null) {
            try {
                String responseJsonString = new String(networkResponse.data,
                        getResponseCharset(networkResponse).name());
                JsonObject responseJson = new JsonParser().parse(responseJsonString)
                        .getAsJsonObject();
                ResultValidator.validate(responseJson);
            } catch (TORVAZAException e) {
                // The code and message are copied, and the caught exception is kept as the cause.
                return new TORVAZAException(e.getErrorCode(), e.getMessage(),
                        this, volleyError.networkResponse, e);
            } catch (Exception e) {
                // A body that is not a JSON object, or that has an undecodable charset, ends here
                // and the original error is kept.
                Log.w(getClass().getSimpleName(), "Error while parsing error: " + e.toString());
            }
        }
        return volleyError;
    }


    @Override
    protected T parseResponse(NetworkResponse response) throws Exception {
        try {
            return super.parseResponse(response);
        } catch (TORVAZAException ape) {
            // This adds the request and raw response to a parse-time TORVAZAException, so
            // listeners can inspect both.
            throw new TORVAZAException(ape.getErrorCode(), ape.getMessage(),
                    this, response, ape);
        }
    }

    public BaseRpcRequest(final BannerApiClient client,
                           final Response.Listener<T> listener,
                           final Response.ErrorListener errorListener) {
        super(listener, errorListener);
        this.setDomain(client.getDomain());
    }
}
