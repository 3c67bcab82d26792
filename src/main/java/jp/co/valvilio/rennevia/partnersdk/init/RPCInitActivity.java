/*
 * Hosts the startup flow. onCreate builds an InitPresenterImpl over new RpcPreferences, the shared
 * LoginManager and PointPartnerApi, and this activity as the view. It starts the flow only on a
 * fresh launch. Activity results are forwarded to the presenter, which calls back into startLogin,
 * showProgress and finish.
 */
package jp.co.valvilio.rennevia.partnersdk.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import jp.co.valvilio.rennevia.partnersdk.R;
import jp.co.valvilio.sdtd.user.ui.LoginWebViewActivity;
import app.logging.LoginManager;
import partnerapi.PointPartnerApi;
import prefs.RpcPreferences;

/**
 * This activity handles the initialization process of the SDK. It shows the
 * user guide on first launch, starts the login and shows the terms and conditions.
 */
public class RPCInitActivity extends FragmentActivity implements InitView {
    /**
     * Read by the callback classes and cast to InitPresenterImpl, so it must hold that type.
     */
    InitPresenter presenter;

    private View progressBar;

    /**
     * Instantiates an RPCInitActivity.
     */
    public RPCInitActivity() {
    }

    /**
     * Uses request code 1004, which the presenter's handleActivityResult expects for the login
     * result.
     */
    public void startLogin() {
        startActivityForResult(new LoginWebViewActivity.d_2(this)
                .a("jid_web")
                .b(getString(R.string.torvaza_r_point_card_title))
                .a(), 1004);
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        final InitPresenterImpl p = (InitPresenterImpl) presenter;
        p.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.torvaza_activity_init);
        progressBar = findViewById(R.id.torvaza_init_progress);


        RpcPreferences settings = new RpcPreferences(getApplicationContext());
        InitPresenterImpl p = new InitPresenterImpl(settings,
                LoginManager.instance, PointPartnerApi.INSTANCE, this);
        this.presenter = p;

        // When recreated from saved state, the new presenter is not started, and pending results
        // still reach it through onActivityResult.
        if (savedInstanceState == null) {
            p.start();
        }

    }
}
