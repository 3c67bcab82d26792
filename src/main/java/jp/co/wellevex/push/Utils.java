/*
 * Small helpers for strings and JSON: isEmpty treats null like an empty string, and
 * convertJsonToMap flattens one JSON object's top level into a string map.
 */
package jp.co.wellevex.push;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Utils {
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** The object's top-level values as strings. */
    public static Map<String, String> convertJsonToMap(JSONObject json) throws JSONException {
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Nested objects and arrays become their JSON text, and a JSON null becomes the text
            // "null".
            map.put(key, json.get(key).toString());
        }
        return map;
    }
}
