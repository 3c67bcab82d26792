/*
 * GET request for point information, sent to a fixed path under the PointApiClient's domain. The
 * JSON body is checked by ResultValidator and then mapped to GetPointResult with Gson.
 */
package rennevia.api;

import auto.parcelgson.gson.AutoParcelGsonTypeAdapterFactory;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jp.co.valvilio.rennevia.partnersdk.api.model.GetPointResult;

class GetPointRequest extends BasePointRequest<GetPointResult> {

    @Override
    protected GetPointResult parseResponse(String response) throws Exception {
        JsonObject responseJson = new JsonParser().parse(response).getAsJsonObject();
        // Validation runs before mapping, so an error body or nonzero result_code surfaces as a
        // PointApiException, which the base class rewraps, instead of producing a partly filled
        // result.
        ResultValidator.validate(responseJson);
        return new GsonBuilder()
                .registerTypeAdapterFactory(new AutoParcelGsonTypeAdapterFactory())
                .create()
                .fromJson(responseJson, GetPointResult.class);
    }

    GetPointRequest(PointApiClient client, Response.Listener listener, Response.ErrorListener errorListener) {
        super(client, listener, errorListener);
        setMethod(Request.Method.GET);
        // The path is relative, and the domain set by the base constructor from the client is
        // prefixed to it.
        setUrlPath("engine/api/MemberInformation/GetPoint/20160519");
    }
}
