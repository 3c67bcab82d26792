/*
 * Drives a two-step password reset screen. First the user enters an email address, which is
 * format-checked, saved in preferences and sent to the reset-mail API. Then the user enters a
 * six-digit code and a new password twice; these are checked locally before the modify API is
 * called. After a successful change, the kept email and new password are used to log in through
 * runLoginApi, and on login the screen either goes back or opens home. Every outcome is reported
 * through DialogHelper, which is always built first and then shown.
 */
package jp.co.garnetia.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;

import jp.co.garnetia.MainActivity;
import jp.co.garnetia.R;
import jp.co.garnetia.helper.DialogHelper;
import jp.co.garnetia.helper.KuraGAHelper;
import jp.co.garnetia.helper.NavigationHelper;
import jp.co.garnetia.helper.UserHelper;
import jp.co.garnetia.model.api.LoginResponse;
import jp.co.garnetia.service.KuraApiErrorHelper;
import jp.co.garnetia.service.KuraApiHelper;
import jp.co.garnetia.util.CommonUtil;
import jp.co.garnetia.util.KuraPreference_;
import jp.co.garnetia.util.LogUtil;
import jp.co.garnetia.util.ValidationUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.IntegerRes;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@EFragment(R.layout.fragment_reset_pass)
public class PasswordResetFragment extends Fragment implements AlertDialogFragment.OnAlertDialogClickListener {

	@ViewById(R.id.back_modal_fragment)
	ImageView mBtnBack;

	@ViewById
    EditText et_mail_address;

    @ViewById
    EditText et_auth_code;

    @ViewById
    EditText et_password;

    @ViewById
    EditText et_password_confirm;

	/**
	 * Bound to the same view id as et_password, so both fields reference one widget; afterViews
	 * sets the input type through this name.
	 */
	@ViewById(R.id.et_password)
	EditText inputPassword;

	@ViewById(R.id.et_password_confirm)
	EditText inputPasswordConfirm;

    @StringRes
    String dialogTitleMessage;

    @StringRes
    String email_validation_err_msg;

    @StringRes
    String dialog_default_ok;

    @StringRes
    String dialogButtonYes;

    @StringRes
    String passwordErrorText;
    @StringRes
    String passwordConfirmErrorText;

    @StringRes
    String auth_validation_err_msg;

    /**
     * Inclusive length bounds for a new password, read from integer resources and applied in
     * fl_btn_go_reset_pass.
     */
    @IntegerRes
    int passwordMinNum;
    @IntegerRes
    int passwordMaxNum;

	/**
	 * A non-empty shopName makes successEmailAuth go back instead of opening home.
	 */
	@FragmentArg
	String shopName;
	@FragmentArg
	String shopId;

    /**
     * Results of the latest reset-button press; boxed, so they stay null until the first press.
     */
    public Boolean authCodeValid;
    public Boolean passwordValid;
    public Boolean passwordConfirmValid;

	/**
	 * Tag that lets onDialogClick recognise the success dialog among dialogs shown by this
	 * fragment.
	 */
	private static final String AUTH_SUCCESS_DIALOG = "authSuccessDialog";
	private static final String AUTH_RESET_FAILED_DIALOG = "authResetFaildDialog";

	/**
	 * Set only after the matching API call succeeds, so a null value means that step has not
	 * succeeded in this fragment instance.
	 */
	private String mSendEmail;
	private String mSendPassword;

	/**
	 * Claimed by compareAndSet when a login request is enqueued and released only on failure, so
	 * after a successful login further runLoginApi calls do nothing.
	 */
	private final AtomicBoolean mLoginStarted = new AtomicBoolean(false);

	@Bean
	KuraApiHelper mApiHelper;

	@Bean
	KuraApiErrorHelper mErrorHelper;

	@Bean
	DialogHelper mDialogHelper;

	@Bean
	NavigationHelper mNavigationHelper;

	@Bean
	UserHelper mUserHelper;

	@Pref
	static KuraPreference_ kuraPrefs;

	private Activity mActivity;

	@AfterViews
	void afterViews(){
		// Kept for successEmailAuth, which runs later from a network callback.
		mActivity = getActivity();
		// Raises the back button above overlapping views in the layout so it is drawn on top and
		// receives taps.
		mBtnBack.bringToFront();

		inputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		inputPasswordConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et_mail_address.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		// 再設定画面_オープンイベントを送信
		KuraGAHelper.sendGAEvent(getActivity(), "view_open_resetPassword");
	}

	@Click(R.id.back_modal_fragment)
	void closeLoginFragment() {
		// Removes this fragment directly without the back stack, so back navigation will not bring
		// it back.
		getActivity().getSupportFragmentManager().beginTransaction()
				.remove(this).commit();
	}

	@Click(R.id.tv_reset_pass_create_account)
	void gotoCreateAccount() {
        // 会員登録補完画面を表示
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.add(R.id.over_view, RegistrationFragment.newInstance(null));
        // Adding to the back stack lets the back key return to this reset screen.
        ft.addToBackStack(null);
        ft.commit();
    }

	@Click
	void fl_btn_send_mail() {
        String email = this.et_mail_address.getText().toString();
        if(ValidationUtil.isEmailFormat(email)) {
            // The address is stored before the request is sent; if mSendEmail is null or empty,
            // runLoginApi reads this value instead.
            this.kuraPrefs.pwdResetMail().put(email);
            sendPasswordAuth(email);
        } else {
            this.mDialogHelper.buildAlertDialogFromId("ERROR_INVALID_ADDRESS_PASSWORD_RESET");
            // A null tag means onDialogClick takes no action for this dialog's buttons.
            this.mDialogHelper.showAlertDialog(this, null);
        }

	}

	@Background
	void sendPasswordAuth(final String email) {
        // Runs off the UI thread; enqueue then delivers the result to the callback asynchronously.
        final Call<JsonObject> resCall = mApiHelper.sendPasswordAuth(email);
		resCall.enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				// Success needs both a 2xx status and a non-null body; a 2xx reply with no body
				// takes the failure branch.
				if (response.isSuccessful() && response.body() != null) {
					// 認証メール送信成功
					mSendEmail = email;
					// メール送信完了
					mDialogHelper.buildAlertDialogFromId("INFO_COMPLETE_SEND_PASSWORD_RESET");
					mDialogHelper.showAlertDialog(PasswordResetFragment.this, null);
				} else {
					// The shared error handler sees the response first, then the generic
					// send-failure dialog is shown in any case.
					mErrorHelper.errorCheck(response, resCall, this);
					mDialogHelper.buildAlertDialogFromId("ERROR_FAILURE_SEND_PASSWORD_RESET");
					mDialogHelper.showAlertDialog(PasswordResetFragment.this, null);
				}
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable e) {
				// A network failure is logged, and the user is told the mail was not sent.
				LogUtil.i(e.toString());
				mDialogHelper.buildAlertDialogFromId("ERROR_FAILURE_SEND_PASSWORD_RESET");
				mDialogHelper.showAlertDialog(PasswordResetFragment.this, null);
			}
		});
	}

	@Click
	void fl_btn_go_reset_pass() {
        String authCode = et_auth_code.getText().toString();
        String password = et_password.getText().toString();
        String passwordConfirm = et_password_confirm.getText().toString();

        // A code is valid only if it is all digits and exactly 6 characters: "12345" fails on
        // length and "12a456" fails on digits.
        Boolean allDigits = ValidationUtil.isAllNumber(authCode);
        if(authCode == null || !allDigits || authCode.length() != 6) {
            authCodeValid = false;
        } else {
            authCodeValid = true;
        }

        if(password.isEmpty()) {
            passwordValid = false;
        } else {
            // A non-empty password must pass isAllHankakuA00 and have a length within the
            // inclusive bounds; if the resources held 8 and 16, a 7-character password would fail.
            if(ValidationUtil.isAllHankakuA00(password)) {
                if(passwordMinNum <= password.length() && password.length() <= passwordMaxNum) {
                    passwordValid = true;
                } else {
                    passwordValid = false;
                }
            } else {
                passwordValid = false;
            }
        }

        // This is an exact, case-sensitive comparison; two empty fields match, so an empty
        // password is rejected only by passwordValid.
        if(password.equals(passwordConfirm)) {
            passwordConfirmValid = true;
        } else {
            passwordConfirmValid = false;
        }

        // The message is the title, a blank line, then one line per failed check; a bad code plus
        // a mismatch gives two error lines.
        String errMsg = dialogTitleMessage + "\n\n";
        if(!authCodeValid) {
            errMsg += auth_validation_err_msg + "\n";
        }
        if(!passwordValid) {
            errMsg += passwordErrorText + "\n";
        }
        if(!passwordConfirmValid) {
            errMsg += passwordConfirmErrorText + "\n";
        }

        //入力値に問題なかった場合、ログインへ
        if (authCodeValid && passwordValid && passwordConfirmValid) {
			modifyPasswordAuth(authCode, password);
        } else {//エラーメッセージ
            mDialogHelper.buildAlertDialog(dialogTitleMessage, errMsg, null, null, dialogButtonYes);
            mDialogHelper.showAlertDialog(this, AUTH_RESET_FAILED_DIALOG);
        }
	}

	@Background
	void modifyPasswordAuth(final String authCode, final String password) {
        final Call<JsonObject> resCall = mApiHelper.modifyPasswordAuth(authCode, password);
		resCall.enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				if ((response.isSuccessful() && response.body() != null)) {
					// Kept for runLoginApi, which logs in with it and the stored email.
					mSendPassword = password;
					// パスワード変更完了
					mDialogHelper.buildAlertDialogFromId("INFO_COMPLETE_PASSWORD_RESET");
					mDialogHelper.showAlertDialog(PasswordResetFragment.this, AUTH_SUCCESS_DIALOG);
					// Login starts straight away. The positive button of AUTH_SUCCESS_DIALOG calls
					// runLoginApi as well, which starts no second login while one is under way.
					runLoginApi();
				} else {
					mErrorHelper.errorCheck(response, resCall, this);
					mDialogHelper.buildAlertDialogFromId("ERROR_COMPLETE_CHECK_PASSWORD_RESET");
					mDialogHelper.showAlertDialog(PasswordResetFragment.this, null);
				}
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable e) {
				LogUtil.i(e.toString());
				mDialogHelper.buildAlertDialogFromId("ERROR_NO_RESPONSE_PASSWORD_RESET");
				mDialogHelper.showAlertDialog(PasswordResetFragment.this, null);
			}
		});
	}

	@Override
	public void onDialogClick(int which, String tag) {
		// Only the positive button can trigger anything; negative and neutral clicks return here.
		if (which != DialogInterface.BUTTON_POSITIVE) {
			return;
		}
		if (AUTH_SUCCESS_DIALOG.equals(tag) && which == DialogInterface.BUTTON_POSITIVE) {
			//ログイン
			runLoginApi();
		}
	}

	@Background
	void runLoginApi() {
		// Falls back to the stored address when the mail step did not succeed in this fragment
		// instance.
		if (mSendEmail == null || mSendEmail.equals("")) {
			mSendEmail = this.kuraPrefs.pwdResetMail().get();
		}
		// With no successful password change in this instance mSendPassword is null and no login
		// is attempted; compareAndSet both checks and claims the flag, so a concurrent second call
		// returns without sending a request.
		if (mSendEmail != null && mSendPassword != null && mLoginStarted.compareAndSet(false, true)) {
			final Call<LoginResponse> resCall = mApiHelper.login(mSendEmail, mSendPassword);
			resCall.enqueue(new Callback<LoginResponse>() {
				@Override
				public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
					if (response.isSuccessful() && response.body() != null) {
						// UserHelper receives the login response together with the credentials
						// used.
						mUserHelper.onLogin(response.body(), mSendEmail, mSendPassword);
						successEmailAuth();
					} else {
						// Releasing the flag here allows a later dialog press to retry the login.
						mLoginStarted.set(false);
						mErrorHelper.errorCheck(response, resCall, this);
					}
				}

				@Override
				public void onFailure(Call<LoginResponse> call, Throwable e) {
					// Network Error
					LogUtil.i(e.toString());
					mLoginStarted.set(false);
					mDialogHelper.buildAlertDialogFromId("ERROR_NO_RESPONSE_PASSWORD_RESET");
					mDialogHelper.showAlertDialog(PasswordResetFragment.this, null);
				}
			});
		}
	}

	@UiThread
	void successEmailAuth(){
		// Either path hides the keyboard first; the home path casts the host, so it requires the
		// activity to be a MainActivity.
		if (shopName != null && !shopName.equals("")) {
			CommonUtil.hideKeybord(mActivity);

			mActivity.onBackPressed();
		} else {
            CommonUtil.hideKeybord(mActivity);
            ((MainActivity)mActivity).gotoHome();
		}
	}

}
