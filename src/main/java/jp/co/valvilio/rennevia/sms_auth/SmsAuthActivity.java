/*
 * Runs a three-step SMS check in a tabbed pager: phone number entry, code entry, then a completion
 * page. onCreate passes the AuthStatus received as an extra to a presenter, which from then on
 * drives the screen through the show methods. User actions on the pages, the close button and back
 * are forwarded to that presenter. Error states hide the pager and place an error fragment in a
 * separate container, and showMainContent undoes that. Completion is announced by a local
 * broadcast of one shared intent, which markAuthenticated can extend before it is sent.
 */
package jp.co.valvilio.rennevia.sms_auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import errorpages.AuthErrorFragment;
import errorpages.ServerErrorFragment;

import torvaza.smsauth.AuthStatus;
import torvaza.smsauth.MessageDialogFragment;
import torvaza.smsauth.SmsAuthContract;
import torvaza.smsauth.SmsAuthView;

import jp.co.valvilio.rennevia.partnersdk.R;
import jp.co.valvilio.rennevia.sms_auth.widget.SmsAuthTabLayout;
import jp.co.valvilio.rennevia.sms_auth.widget.SmsAuthViewPager;

public class SmsAuthActivity extends AppCompatActivity
        implements SmsAuthView, SmsAuthErrorView, SmsAuthStepView, SmsAuthPageListener, AuthErrorFragment.AuthErrorListener {

    private SmsAuthViewPager viewPager;
    /**
     * Package-visible because TabChangeListener reads its first child to restyle the tabs.
     */
    SmsAuthTabLayout tabLayout;
    private JsonResponse pagerAdapter;
    private SmsAuthContract presenter;
    private ProgressDialog progressDialog;
    private ImageView closeButton;
    /**
     * One intent instance is reused for every completion broadcast, so an extra added by
     * markAuthenticated stays on all later sends.
     */
    private Intent completionIntent = new Intent("rakuten.intent.action.AUTHENTICATION_COMPLETE");
    private FrameLayout errorContainer;
    private Toolbar toolbar;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.torvaza_sms_auth_activity_main);

        pagerAdapter = new JsonResponse(getSupportFragmentManager());
        viewPager = findViewById(R.id.sms_auth_viewpager);
        tabLayout = findViewById(R.id.sms_auth_tabs);
        closeButton = findViewById(R.id.sms_auth_img_close);
        toolbar = findViewById(R.id.sms_auth_toolbar);
        titleView = findViewById(R.id.sms_auth_page_title);
        errorContainer = findViewById(R.id.sms_auth_error_fragment_container);

        PhoneInputFragment phoneTab = new PhoneInputFragment();
        CodeInputFragment codeTab = new CodeInputFragment();
        CompletionFragment completeTab = new CompletionFragment();
        pagerAdapter.setTitles(getResources().getStringArray(R.array.torvaza_sms_auth_tab_title));
        // The casts in showFirstPage and showSecondPage rely on this page order, as do the page
        // numbers in onBackPressed and the close button.
        pagerAdapter.setFragments(new Fragment[]{phoneTab, codeTab, completeTab});
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addTabSelectedListener(new TabChangeListener(this, viewPager));
        // The presenter gets the shared SMS auth client, this activity as its view, and a step
        // tracker.
        SmsAuthPresenter presenterImpl = new SmsAuthPresenter(ErrorReporter.smsAuthClient, this, new SmsAuthNavigation.StepTracker(this));
        presenter = presenterImpl;
        // Feeds in the status that RPCTermsAndConditionsRPCWebViewActivity put under
        // checkSmsAuthExtra, so the presenter can choose the first screen without a new request.
        presenterImpl.onAuthResponse((AuthStatus) getIntent().getSerializableExtra("checkSmsAuthExtra"));

        closeButton.setOnClickListener(v -> {
            // Closing on the phone page reports error 2 and on the code page error 3; on the
            // completion page the button is hidden and a tap does nothing.
            switch (viewPager.getCurrentItem()) {
                case 0:
                    ((SmsAuthPresenter) presenter).finishWithError(2);
                    break;
                case 1:
                    ((SmsAuthPresenter) presenter).finishWithError(3);
                    break;
                default:
                    break;
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Skips when no view has focus or the service is unavailable.
        if (getCurrentFocus() != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void showMainContent() {
        // Called by showFirstPage, showSecondPage and showCompletionPage, so moving to any step
        // hides the error container again.
        SmsAuthPreferences.clearAuditLock(this);
        errorContainer.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Writes user_audit_locked to the package-named preferences, the same flag that
     * RPCTermsAndConditionsRPCWebViewActivity.onAuthError checks before treating a 503 as success.
     * The toolbar stays visible only in authenticate mode. The fragment is committed allowing
     * state loss, so this works even after the state has been saved.
     */
    public void showAuditLockedPage() {
        hideKeyboard();
        SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("user_audit_locked", true);
        editor.apply();
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        toolbar.setVisibility(ErrorReporter.smsAuthClient.isAuthenticateMode() ? View.VISIBLE : View.GONE);
        titleView.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.sms_auth_error_fragment_container, new AuthErrorFragment())
                .commitAllowingStateLoss();
    }

    /**
     * Like showAuditLockedPage, but it writes no flag and leaves the toolbar and title as they
     * are.
     */
    public void showLockedPage() {
        hideKeyboard();
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.sms_auth_error_fragment_container, new AuthErrorFragment())
                .commitAllowingStateLoss();
    }

    /**
     * The cast assumes the phone fragment sits at index 0; its input is reset before the page is
     * shown.
     */
    public void showFirstPage() {
        showMainContent();
        ((PhoneInputFragment) pagerAdapter.getItem(0)).reset();
        // Selecting the tab restyles the strip through TabChangeListener; the pager is then moved
        // explicitly.
        tabLayout.getTabAt(0).select();
        viewPager.setCurrentItem(0);
    }

    public void showSecondPage() {
        showMainContent();
        ((CodeInputFragment) pagerAdapter.getItem(1)).reset();
        tabLayout.getTabAt(1).select();
        viewPager.setCurrentItem(1);
    }

    /**
     * The close button is hidden because this step is left only by back or by a dialog. The
     * completion intent is broadcast as soon as the page appears, and finishWithSuccess sends it
     * again, so receivers may see it twice.
     */
    public void showCompletionPage() {
        hideKeyboard();
        showMainContent();
        closeButton.setVisibility(View.INVISIBLE);
        tabLayout.getTabAt(2).select();
        viewPager.setCurrentItem(2);
        LocalBroadcastManager.getInstance(this).sendBroadcast(completionIntent);
    }

    /**
     * The broadcast lets the terms activity's receiver record acceptance; RESULT_OK then closes
     * that activity as well.
     */
    public void finishWithSuccess() {
        SmsAuthPreferences.clearAuditLock(this);
        LocalBroadcastManager.getInstance(this).sendBroadcast(completionIntent);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void openExternalUrl() {
        // Opens the SMS auth client's support URL in an external viewer.
        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(ErrorReporter.smsAuthClient.getSupportUrl())));
    }

    /**
     * These four page callbacks map straight to presenter actions: next shows the failure outcome,
     * retry opens the PIN screen, resend re-checks the status and back opens help.
     */
    @Override
    public void onNextRequested() {
        ((SmsAuthPresenter) presenter).showAuthFailure();
    }

    @Override
    public void onRetryRequested() {
        ((SmsAuthPresenter) presenter).showPinCodeScreen();
    }

    @Override
    public void onResendRequested() {
        ((SmsAuthPresenter) presenter).checkAuthStatus();
    }

    @Override
    public void onBackRequested() {
        ((SmsAuthPresenter) presenter).openHelp();
    }

    /**
     * Dismisses any open dialog before showing a new one, so repeated calls never stack dialogs;
     * setLoading(false) only dismisses.
     */
    public void setLoading(boolean loading) {
        if (progressDialog != null)
            progressDialog.dismiss();
        if (loading)
            progressDialog = ProgressDialog.show(this, null, getString(R.string.torvaza_sms_auth_loading), true);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so that a dialog still showing does not outlive the activity window.
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }

    public void showServerDownDialog() {
        new AlertDialog.Builder(this, R.style.RPCSDKSMSAuthTheme_Dialog_Alert)
                .setTitle(null)
                .setMessage(R.string.torvaza_sms_auth_error_server_down)
                .setPositiveButton(R.string.torvaza_sms_auth_option_ok, (dialog, which) -> {
                    // With no audit lock, OK ends the flow as a success, matching the terms
                    // activity's 503 handling; when locked it only dismisses.
                    if (!SmsAuthPreferences.isAuditLocked(this)) {
                        finishWithSuccess();
                    }
                    dialog.dismiss();
                }).show();
    }

    @Override
    public void onPhoneSubmitted(String number) {
        ((SmsAuthPresenter) presenter).submitPhoneNumber(number);
    }

    @Override
    public void onCodeSubmitted(String pin) {
        ((SmsAuthPresenter) presenter).submitPinCode(pin);
    }

    @Override
    public void onBackPressed() {
        // On the first two pages back acts like the close button. On the completion page, where
        // that button is hidden, it asks for the failure outcome, and any other index uses default
        // back handling.
        switch (viewPager.getCurrentItem()) {
            case 0: // Phone number entry page
                ((SmsAuthPresenter) presenter).finishWithError(2);
                break;
            case 1: // Verification screen
                ((SmsAuthPresenter) presenter).finishWithError(3);
                break;
            case 2: // Completion screen, close button invisible
                ((SmsAuthPresenter) presenter).showAuthFailure();
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    public void showOtherErrorDialog(int resultStatus) {
        showMessageDialog(null, getString(R.string.torvaza_sms_auth_error_api_other_errors), getString(R.string.torvaza_sms_auth_option_ok), "ErrorDefaultDialog");
    }

    /**
     * Unlike the locked pages, this resets the audit lock and shows ServerErrorFragment in the
     * error container.
     */
    public void showServerErrorPage() {
        hideKeyboard();
        SmsAuthPreferences.clearAuditLock(this);
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.sms_auth_error_fragment_container, new ServerErrorFragment())
                .commitAllowingStateLoss();
    }

    public void showNetworkErrorDialog(int resultStatus) {
        showMessageDialog(null, getString(R.string.torvaza_sms_auth_error_network_down), getString(R.string.torvaza_sms_auth_option_ok), "ErrorNoNetworkDialog");
    }

    /**
     * The OK button finishes the flow with success through FinishClickListener.
     */
    public void showAuthOffDialog() {
        new AlertDialog.Builder(this, R.style.RPCSDKSMSAuthTheme_Dialog_Alert)
                .setTitle(null)
                .setMessage(R.string.torvaza_sms_auth_error_authentication_off_message)
                .setPositiveButton(R.string.torvaza_sms_auth_option_ok, new FinishClickListener(this))
                .show();
    }

    /**
     * Affects only broadcasts sent after this call, since the extra goes onto the shared
     * completion intent.
     */
    public void markAuthenticated() {
        completionIntent.putExtra("rakuten.intent.extra.AUTHENTICATED", true);
    }

    /**
     * Each call adds a new MessageDialogFragment under the given tag, with title, message and
     * button text passed as the title, message and action arguments. Committing with state loss
     * avoids an exception when called after the state is saved.
     */
    public void showMessageDialog(String title, String message, String buttonTitle, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        //Creates our DialogFragment, put arguments to it.
        DialogFragment errorPrompt = new MessageDialogFragment();
        Bundle dialogArgs = new Bundle();
        dialogArgs.putString("title", title);
        dialogArgs.putString("message", message);
        dialogArgs.putString("action", buttonTitle);
        errorPrompt.setArguments(dialogArgs);
        ft.add(errorPrompt, tag).commitAllowingStateLoss();
    }
}
