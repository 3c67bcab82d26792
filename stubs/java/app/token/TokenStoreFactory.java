// Stand-in for the outside token library's factory of the token store.
package app.token;

import android.content.Context;

public final class TokenStoreFactory {
    public static TokenStore create(Context context) {
        return new TokenStore(context.getApplicationContext());
    }
}
