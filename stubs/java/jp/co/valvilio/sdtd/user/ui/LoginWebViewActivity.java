// Stand-in for the outside user SDK's sign-in page (LoginWebViewActivity and its intent builder
// d_2): any user name signs in. The page asks the server's /engine/authorize endpoint for an
// authorization code for that user and returns it as the "code" extra with RESULT_OK.
package jp.co.valvilio.sdtd.user.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import jp.co.valvilio.rennevia.partnersdk.R;

/**
 * The builder d_2 puts the auth type and page title into the launch intent, and onCreate builds
 * the title, user-name field and button in code. The button posts user and auth_type through
 * Volley. A reply without a code, or a failed request, shows a toast and keeps the page open.
 */
public class LoginWebViewActivity extends Activity {

    public static class d_2 {
        private final Intent intent;

        public d_2(Context context) {
            intent = new Intent(context, LoginWebViewActivity.class);
        }

        /** The auth type the code is for. */
        public d_2 a(String authType) {
            intent.putExtra("authType", authType);
            return this;
        }

        /** The page title. */
        public d_2 b(String title) {
            intent.putExtra("title", title);
            return this;
        }

        public Intent a() {
            return intent;
        }
    }

    EditText userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        page.addView(title);
        userName = new EditText(this);
        userName.setHint("User name");
        page.addView(userName);
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> signIn(userName.getText().toString()));
        page.addView(signIn);
        setContentView(page);
    }

    void signIn(String user) {
        String url = getString(R.string.partnersdk_domain) + "/engine/authorize";
        StringRequest request = new StringRequest(Request.Method.POST, url, body -> {
            try {
                setResult(RESULT_OK, new Intent().putExtra("code", new JSONObject(body).getString("code")));
                finish();
            } catch (JSONException e) {
                Toast.makeText(this, "Sign-in failed", Toast.LENGTH_SHORT).show();
            }
        }, error -> Toast.makeText(this, "Sign-in failed", Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user", user);
                params.put("auth_type", String.valueOf(getIntent().getStringExtra("authType")));
                return params;
            }
        };
        Volley.newRequestQueue(getApplicationContext()).add(request);
    }
}
