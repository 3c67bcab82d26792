// Stand-in for the outside preferences library's settings of the point card SDK: whether the user
// guide was shown, the terms accepted and the newsletter sign-up permitted, and the hashed user name.
package prefs;

import android.content.Context;

public class RpcPreferences extends UserSettings {

    public RpcPreferences(Context context) {
        super(context, "rpc_preferences");
    }

    public boolean isUserGuideShown() {
        return getFlag("user_guide_shown");
    }

    public void setUserGuideShown(boolean shown) {
        setFlag("user_guide_shown", shown);
    }

    public boolean hasTermsConditions() {
        return getFlag("terms_conditions");
    }

    public void setTermsConditions(boolean accepted) {
        setFlag("terms_conditions", accepted);
    }

    public boolean hasRegisterPermission() {
        return getFlag("register_permission");
    }

    public void setRegisterPermission(boolean permitted) {
        setFlag("register_permission", permitted);
    }

    public void setHashedUsername(String hashedUsername) {
        setString("hashed_username", hashedUsername);
    }
}
