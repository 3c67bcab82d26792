/*
 * Request that fetches banner data from a full URL and maps the JSON body into a BannerResponse
 * with Gson, registering the AutoParcel adapter factory so the model types can be built.
 */
package rennevia.api;

import auto.parcelgson.gson.AutoParcelGsonTypeAdapterFactory;

import com.android.volley.Response;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jp.co.valvilio.api.core.a_2;
import jp.co.valvilio.rennevia.partnersdk.api.model.BannerResponse;

class BannerInfoRequest extends a_2<BannerResponse> {

    @Override
    public BannerResponse parseResponse(String response) throws Exception {
        JsonObject responseJson = new JsonParser().parse(response).getAsJsonObject();
        return new GsonBuilder()
                .registerTypeAdapterFactory(new AutoParcelGsonTypeAdapterFactory())
                .create()
                .fromJson(responseJson, BannerResponse.class);
    }

    /**
     * The URL and method are set after the superclass constructor runs, and the untyped Listener
     * is passed straight through.
     */
    BannerInfoRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(listener, errorListener);
        setUrl(url);
        setMethod(method);
    }
}
