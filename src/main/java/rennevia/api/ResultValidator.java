/*
 * Checks a parsed point API body and throws PointApiException for either of two failure shapes;
 * bodies that pass return silently.
 */
package rennevia.api;

import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class ResultValidator {

    static void validate(JsonObject jsonObject) throws VolleyError {
        // Both keys must be present: an object with only "error" passes this check.
        if (jsonObject.has("error") && jsonObject.has("error_description")) {
            throw new PointApiException(jsonObject.get("error").getAsString(),
                    jsonObject.get("error_description").getAsString(),
                    null, null, null);
        } else if (jsonObject.has("data")
                && jsonObject.get("data").isJsonArray()
                && jsonObject.getAsJsonArray("data").size() != 0) {
            // Only the first array entry is checked. A result_code of "0" passes, while "12"
            // throws with code "12" and the message "PointAPI invalid result code: 12". An entry
            // without result_code passes.
            JsonElement resultJson = jsonObject.getAsJsonArray("data").get(0);
            if (resultJson.isJsonObject() && resultJson.getAsJsonObject().has("result_code")) {
                String resultCode = resultJson.getAsJsonObject().get("result_code").getAsString();
                if (!"0".equals(resultCode)) {
                    throw new PointApiException(resultCode, "PointAPI invalid result code: "
                            + resultCode, null, null, null);
                }
            }
        }
    }
}
