// Stand-in for the outside token library's store: every StoredToken as JSON under its id in one
// private SharedPreferences file.
package app.token;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TokenStore {
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    TokenStore(Context context) {
        preferences = context.getSharedPreferences("app.token.store", Context.MODE_PRIVATE);
    }

    public StoredToken get(String id) {
        String json = preferences.getString(id, null);
        return json == null ? null : gson.fromJson(json, StoredToken.class);
    }

    public void put(StoredToken token) {
        preferences.edit().putString(token.getId(), gson.toJson(token)).commit();
    }

    public void remove(String id) {
        preferences.edit().remove(id).commit();
    }

    public List<StoredToken> getAll() {
        List<StoredToken> tokens = new ArrayList<>();
        for (Object json : preferences.getAll().values()) {
            tokens.add(gson.fromJson((String) json, StoredToken.class));
        }
        return tokens;
    }

    public void clear() {
        preferences.edit().clear().commit();
    }
}
