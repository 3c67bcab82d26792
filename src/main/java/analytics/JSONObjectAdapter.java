/*
 * A Gson adapter for org.json's JSONObject. On write it embeds the object's own JSON text raw
 * through jsonValue. On read it parses the next JSON value into a Gson tree and re-parses that
 * tree's text with org.json.
 */
package analytics;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Writes an org.json JSONObject as the JSON it holds, rather than through its private fields.
 */
class JSONObjectAdapter extends TypeAdapter<JSONObject> {

    @Override
    public void write(JsonWriter out, JSONObject value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.jsonValue(value.toString());
        }
    }

    @Override
    public JSONObject read(JsonReader in) throws IOException {
        try {
            return new JSONObject(JsonParser.parseReader(in).toString());
        } catch (JSONException e) {
            // org.json's checked exception is rewrapped so that Gson callers only see Gson's own
            // parse exception.
            throw new JsonParseException(e);
        }
    }
}
