package jp.co.valvilio.rennevia.partnersdk.userguide;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.valvilio.rennevia.partnersdk.R;

/**
 * The user guide shown before the first login. It ends with RESULT_OK and the button pressed in
 * EXTRA_BUTTON: 1 to log in, 2 to read about the point card first.
 */
public class RPCUserGuideActivity extends AppCompatActivity {

    public static final String EXTRA_BUTTON = "torvaza.pointcard.intent.extra.BUTTON";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.torvaza_activity_user_guide);
        findViewById(R.id.torvaza_user_guide_login).setOnClickListener(v -> finishWith(1));
        findViewById(R.id.torvaza_user_guide_about).setOnClickListener(v -> finishWith(2));
    }

    private void finishWith(int button) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_BUTTON, button));
        finish();
    }
}
