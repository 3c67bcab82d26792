package app.logging;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Login flag and user id live in private SharedPreferences (MODE_PRIVATE). Writes use commit, so they
 * block until saved.
 */
class LoginStateStore implements LoginState {
    final SharedPreferences preferences;

    public LoginStateStore(Context context) {
        this.preferences = context.getSharedPreferences("jp.co.valvilio.sdtd.user.login_state", Context.MODE_PRIVATE);
    }

    public void setUserId(String userId) {
        this.preferences.edit().putString("userId", userId).commit();
    }

    public void setLoggedIn(boolean loggedIn) {
        this.preferences.edit().putBoolean("loggedIn", loggedIn).commit();
    }

    public boolean isLoggedIn() {
        return this.preferences.getBoolean("loggedIn", false);
    }
}
