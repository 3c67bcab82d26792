/*
 * POST request that asks a content-list endpoint for one content id and unwraps the banner data
 * from the reply. The response holds a status and a content_data object keyed by content id, whose
 * json field is a JSON string parsed a second time into BannerResponse. A nonzero status throws
 * NetworkErrorException. Instances come only from BannerListRequestFactory, which fixes the path,
 * domain and content id.
 */
package rennevia.bannerapi;

import android.accounts.NetworkErrorException;

import auto.parcelgson.gson.AutoParcelGsonTypeAdapterFactory;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jp.co.valvilio.rennevia.partnersdk.api.model.BannerResponse;

import rennevia.api.BannerApiClient;
import rennevia.api.BaseRpcRequest;

public class BannerListRequest extends BaseRpcRequest<BannerResponse> {

    /**
     * The same id is sent as the content_id body parameter and read back here as the key into
     * content_data.
     */
    private final String contentId;

    @Override
    protected BannerResponse parseResponse(String response) throws Exception {

        JsonObject responseJson = new JsonParser().parse(response).getAsJsonObject();
        // This lookup happens before the status check, so a body without content_data or without
        // this id fails here rather than with the status error.
        JsonObject bannerData = responseJson.getAsJsonObject("content_data").getAsJsonObject(contentId);
        int status = responseJson.get("status").getAsInt();

        if(status != 0) {
            throw new NetworkErrorException("Status code: " + status);
        }

        // The json field is a string holding JSON, so Gson parses it from text instead of from the
        // tree.
        String bannerJson = bannerData.get("json").getAsString();

        return new GsonBuilder()
                .registerTypeAdapterFactory(new AutoParcelGsonTypeAdapterFactory())
                .create()
                .fromJson(bannerJson, BannerResponse.class);
    }

    private BannerListRequest(BannerApiClient client, int method,
                              String urlPath, String domain, String contentId,
                              Response.Listener<BannerResponse> listener,
                              Response.ErrorListener errorListener) {
        super(client, listener, errorListener);
        setUrlPath(urlPath);
        // This replaces the domain the base constructor took from the client.
        setDomain(domain);
        setMethod(method);
        setBodyParam("content_id", contentId);
        this.contentId = contentId;
        // A 5 second timeout with no retries means a slow list fetch fails at once instead of
        // being resent.
        setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public void setToken(Object token) {
        // This sends the same Authorization header form as the point requests.
        setHeader("Authorization", "OAuth2 " + token);
    }


    public static class BannerListRequestFactory {

        public BannerListRequest create(BannerApiClient client, Response.Listener<BannerResponse> listener, Response.ErrorListener errorListener) {
            // Every call produces the same path, domain and "psdk_banner" content id; only the
            // client and listeners vary.
            return new BannerListRequest(client, Request.Method.POST, "/engine/api/PointPartner/ListContent/20180525", "https://staging-gateway.example", "psdk_banner", listener, errorListener);
        }
    }
}
