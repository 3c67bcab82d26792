// Stand-in for the outside preferences library's settings base: flags and strings in one named
// private SharedPreferences file.
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSettings {
    private final SharedPreferences preferences;

    protected UserSettings(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected boolean getFlag(String key) {
        return preferences.getBoolean(key, false);
    }

    protected void setFlag(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    protected void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
