/*
 * Screen that shows the user's barcode, points and banner in a window marked FLAG_SECURE. onCreate
 * hides the main content, then either fetches a "jid" token through LoginCallback or calls
 * checkLoginAndLoad. Content is added once the user guide has been shown; otherwise the init
 * activity is started, and its result either reloads content or finishes. Tapping the card toggles
 * full brightness, which a Handler task resets after DIM_DURATION, as do losing focus and
 * stopping.
 */
package jp.co.valvilio.rennevia.partnersdk;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;

import analytics.AnalyticsManager;
import auth.TokenFetcher;
import jp.co.valvilio.rennevia.partnersdk.init.RPCInitActivity;
import app.logging.LoginManager;
import prefs.RpcPreferences;

public class RPCBarcodeActivity extends AppCompatActivity implements View.OnClickListener, BarcodeFragment.BrightnessListener, PointsFragment.LoginRequiredListener {

  private static final String TRACK_TAG_TARGET                 = "cp.target";
  private static final String TRACK_TAG_TARGET_BARCODE_DISPLAY = "launch";

  private static final String TRACK_TAG_FORMAT = "pgn";
  private static final String TRACK_PGN_BARCODE = "barcode";

  private static final String TAG_BARCODE = "barcode";

  private static final String PREF_CASH_INFO = "rpc.barcode.rakuten.cash.info";

  private static final int REQUEST_CODE_INIT = 1002;

  /**
   * Milliseconds the screen stays at full brightness before restoreBrightnessTask runs: 20000 ms
   * is 20 seconds.
   */
  private static final int DIM_DURATION = 20000;

  private Handler handler = new Handler();

  /**
   * True only when onCreate ran without saved state. checkLoginAndLoad uses it so the init screen
   * opens automatically on that first creation, not after a recreation.
   */
  private boolean firstLaunch = false;

  /**
   * Current brightness toggle state; onClick flips it, and every reset path sets it back to false
   * before calling setBrightness(false).
   */
  private boolean brightnessMax;

  /**
   * Posted by setBrightness(true) to hand brightness back to the system after DIM_DURATION.
   */
  private final Runnable restoreBrightnessTask =
      new Runnable() {
        @Override public void run() {
          brightnessMax = false;
          setBrightness(false);
        }
      };

  /**
   * Adds the barcode fragment only when none is attached under TAG_BARCODE. A recreated activity
   * therefore keeps its fragment, and the page-view event is tracked once per addition. Before the
   * user guide has been shown, it starts the init activity instead, and onActivityResult calls
   * back here.
   */
  private void loadContent() {
    RpcPreferences preferences = new RpcPreferences(this);
    if (preferences.isUserGuideShown()) {

      showCashInfoSnackbar();
      FragmentManager manager = getSupportFragmentManager();
      if (manager.findFragmentByTag(TAG_BARCODE) == null) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.frag_barcode, new BarcodeFragment(), TAG_BARCODE);
        // commitAllowingStateLoss does not throw if the activity state is already saved, as can
        // happen when this runs from onActivityResult.
        transaction.commitAllowingStateLoss();

        final HashMap<String, Object> extras = new HashMap<>();
        extras.put(TRACK_TAG_FORMAT, TRACK_PGN_BARCODE);
        AnalyticsManager.INSTANCE.createRatEvent("pv", extras).track();
      }
      // Reports RESULT_OK to the caller whenever content is shown.
      setResult(RESULT_OK);
    }
    else {
      startActivityForResult(new Intent(this, RPCInitActivity.class), REQUEST_CODE_INIT);
    }
  }

  /**
   * Also makes the main view visible and replaces the points and banner fragments, then shows the
   * info snackbar unless the user has closed it before.
   */
  private void showCashInfoSnackbar() {
    findViewById(R.id.torvaza_main_activity).setVisibility(View.VISIBLE);
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    transaction.replace(R.id.frag_points, new PointsFragment());
    transaction.replace(R.id.torvaza_banner_container, new BannerFragment());
    transaction.commitAllowingStateLoss();

    SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
    // The flag defaults to true, so the snackbar keeps showing until the close action stores
    // false; any other dismissal only hides the container.
    boolean showSnackbar = pref.getBoolean(PREF_CASH_INFO, true);
    if (showSnackbar) {
      final FrameLayout snackbarContainer = (FrameLayout) findViewById(R.id.snackbar_rakuten_cash);
      snackbarContainer.setVisibility(View.VISIBLE);
      final Snackbar snackbar =
          Snackbar.make(snackbarContainer, R.string.torvaza_rakuten_cash_snackbar, Snackbar.LENGTH_INDEFINITE);
      snackbar.addCallback(
          new Snackbar.Callback() {
            @Override public void onDismissed(Snackbar snackbar, int event) {
              super.onDismissed(snackbar, event);
              snackbarContainer.setVisibility(View.GONE);
            }
          }
      );
      // Restyles the Material snackbar's own text and action views by their library ids: up to
      // four message lines at 11dp, and the action at 13dp in bold.
      TextView message = (TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
      message.setMaxLines(4);
      message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
      TextView actionView = (TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action);
      actionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
      actionView.setTypeface(actionView.getTypeface(), Typeface.BOLD);
      snackbar.setAction(R.string.torvaza_close,
          new View.OnClickListener() {
            @Override public void onClick(View view) {
              SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
              SharedPreferences.Editor editor = pref.edit();
              editor.putBoolean(PREF_CASH_INFO, false);
              editor.apply();
              snackbar.dismiss();
            }
          }
      );
      snackbar.setActionTextColor(getResources().getColor(R.color.torvaza_white));
      snackbar.show();
    }
  }

  @Override public void onCreate(final Bundle savedInstanceState) {
    // FLAG_SECURE keeps the barcode out of screenshots and the recent-apps preview.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.torvaza_activity_mycard);
    // Touches outside the window do not finish the activity.
    setFinishOnTouchOutside(false);
    findViewById(R.id.torvaza_main_activity).setOnClickListener(this);
    findViewById(R.id.torvaza_barcode_container).setOnClickListener(this);
    findViewById(R.id.torvaza_btn_main_close).setOnClickListener(this);

    // We track an event if we have opened RPC screen.
    // To check onCreate is invoked first time or not
    if (savedInstanceState == null) {
      firstLaunch = true;
      final HashMap<String, Object> extras = new HashMap<>();
      extras.put(TRACK_TAG_TARGET, TRACK_TAG_TARGET_BARCODE_DISPLAY);
      AnalyticsManager.INSTANCE.createRatEvent("click", extras).track();
    } else {
        firstLaunch = false;
    }

    // Initially, we assume we are not logged in.
    findViewById(R.id.torvaza_main_activity).setVisibility(View.GONE);

    // Without a login, checkLoginAndLoad loads nothing and starts init only on first launch. A
    // recreated, logged-out activity therefore stays blank.
    if (LoginManager.instance.isLoggedIn()) {
      TokenFetcher.fetch("jid", new LoginCallback(this));
    } else {
      checkLoginAndLoad();
    }
  }

  /**
   * The parameter shadows the field of the same name and the field is not changed here. Any
   * earlier restore is removed, so at most one is pending, and a new one is posted only for full
   * brightness (1f).
   */
  private void setBrightness(boolean brightnessMax) {
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.screenBrightness = brightnessMax ? 1f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;

    getWindow().setAttributes(params);

    handler.removeCallbacks(restoreBrightnessTask);
    if (brightnessMax) {
      handler.postDelayed(restoreBrightnessTask, DIM_DURATION);
    }
  }

  /**
   * Load content, or start the init screen on first launch.
   */
  final void checkLoginAndLoad() {
    RpcPreferences preferences = new RpcPreferences(this);

    // Loads content only when logged in, hasTermsConditions is true and hasRegisterPermission is
    // false. Otherwise it starts the init activity on first launch and does nothing on a recreated
    // activity.
    if (LoginManager.instance.isLoggedIn() && preferences.hasTermsConditions() && !preferences.hasRegisterPermission()) {
      loadContent();
    } else if (firstLaunch) {
      startActivityForResult(new Intent(this, RPCInitActivity.class), REQUEST_CODE_INIT);
    }

  }

  /**
   * Clears the screen by swapping all three containers to empty fragments and hiding the main
   * view, then sends the user to the init activity. onActivityResult then reloads content or
   * finishes, depending on login.
   */
  @Override public void onLoginRequired() {
    findViewById(R.id.torvaza_main_activity).setVisibility(View.GONE);
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    transaction.replace(R.id.frag_points, new Fragment());
    transaction.replace(R.id.torvaza_banner_container, new Fragment());
    transaction.replace(R.id.frag_barcode, new Fragment());
    transaction.commit();
    startActivityForResult(new Intent(this, RPCInitActivity.class), REQUEST_CODE_INIT);
  }

  @Override public void onBrightnessRequested() {
    brightnessMax = true;
    setBrightness(true);
  }

  @Override public void finish() {
    super.finish();
    // Runs on every finish, so a later points request with this cache goes to the API. It needs
    // RPCManager configured, because the base RPCManager throws IllegalStateException here.
    RPCManager.INSTANCE.getPointCache().clear();
  }

  @Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // Only the init screen's result is handled, and it is judged by login state rather than
    // resultCode: logged in reloads content, otherwise the activity finishes.
    if (requestCode == REQUEST_CODE_INIT) {
      if (LoginManager.instance.isLoggedIn()) {
        runOnUiThread(new Runnable() {
          @Override public void run() {
            loadContent();
          }
        });
      } else {
        finish();
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @SuppressWarnings("checkstyle:UseVarargs") @Override public void onClick(View v) {
    int id = v.getId();
    // Either tap area toggles brightness; switching it on also schedules the restore after
    // DIM_DURATION.
    if (id == R.id.torvaza_main_activity || id == R.id.torvaza_barcode_container) {
      brightnessMax = !brightnessMax;
      setBrightness(brightnessMax);
    } else if (id == R.id.torvaza_btn_main_close) {
      finish();
    }
  }

  @Override protected void onStop() {
    super.onStop();
    // make sure that lack of focus didn't mess up our brightness settings.
    handler.removeCallbacksAndMessages(null);
    brightnessMax = false;
    setBrightness(false);
  }

  @Override public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // make sure that lack of focus didn't mess up our brightness settings.
    if (!hasFocus) {
      brightnessMax = false;
      setBrightness(false);
    }
  }

}
