// Stand-in for the outside barcode library's secure store: string values in a named private
// SharedPreferences file (kept as plain text here, not encrypted).
package barcode;

import android.content.Context;
import android.content.SharedPreferences;

public class SecureStore {
    private final SharedPreferences preferences;

    public SecureStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String get(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
