/*
 * Turns a failed Retrofit response into a follow-up action. A 401 triggers a token refresh. On
 * success, a clone of the stored call is re-sent with its callback. Every other status code, and
 * any refresh result that is neither success nor forced logout, ends in errorHandler, which resets
 * the retry count and notifies the optional listener. A forced-logout result logs an analytics
 * event, refreshes navigation and shows the logout dialog; that dialog's negative button also ends
 * in errorHandler. The context and helpers must be set and init() run before any check, because
 * init and the dialog code read them.
 */
package jp.co.garnetia.service;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.wellevex.push.Log;
import jp.co.garnetia.R;
import jp.co.garnetia.data.KuraPreference;
import jp.co.garnetia.di.SharedPrefsProvider;
import jp.co.garnetia.fragment.LogoutDialogFragment;
import jp.co.garnetia.helper.KuraGAHelper;
import jp.co.garnetia.helper.NavigationHelper;
import jp.co.garnetia.helper.UserType;
import jp.co.garnetia.util.LogUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * エラー処理クラス。
 */

public class KuraApiErrorHelper<T> {

	private final static String TAG = "KuraApiErrorHelper";

	KuraApiHelper mApiHelper;
	Context mContext;
	NavigationHelper mNavigationHelper;

	private LogoutDialogFragment mLogoutDialogFragment;
	private ErrorHandleListener mListener;
	static KuraPreference kuraPrefs = SharedPrefsProvider.kuraPreference;
	/**
	 * Counts re-sends since the last errorHandler call. refreshTokenAndRetry re-sends only while
	 * this is below 2, so at most two retries happen between resets.
	 */
	private int retryCount;

	private static final String UPDATE_APPLICATION_TAG = "updateApplication";
	private static final String UPDATE_APPLICATION_FORCE_TAG = "updateApplicationForce";
	private static final String ERROR_FORCE_LOGOUT_TAG = "errorForceLogout";
	String msgTitleForceLogout;
	String msgBodyForceLogout;
	String btnCloseForceLogout;

	private String statusCode;
	/***
	 * Tokenリフレッシュ用に一時的にcall, callbackを保存するためのフィールド
	 *
	 */
	private Call<T> call;
	private Callback<T> callback;

	public interface ErrorHandleListener {
		void onFinish();
	}

	/**
	 * Reads the force-logout dialog strings from mContext, so mContext must already be assigned
	 * when this runs.
	 */
	void init() {
		msgTitleForceLogout = mContext.getString(R.string.ttl_force_logout);
		msgBodyForceLogout = mContext.getString(R.string.body_force_logout);
		btnCloseForceLogout = mContext.getString(R.string.close_force_logout);
	}

	/**
	 * Responseがエラーなら各エラーハンドラを実行する
	 *
	 * @param response
	 */
	public void errorCheck(Response response) {
		// With no call or callback, a 401 can still refresh the token, but nothing is re-sent.
		errorCheck(response, null, null, null);
	}

	/***
	 * listenerなしでエラーチェックを行う
	 *
	 * @param response
	 * @param call
	 * @param callback
	 */
	public void errorCheck(Response response, Call<T> call, Callback<T> callback) {
		errorCheck(response, call, callback, null);
	}

	public void errorCheckForKotlin(Response response, Call<?> call, Callback<?> callback) {
		// The wildcard call and callback are cast unchecked to T so they can be stored and cloned
		// like typed ones.
		errorCheck(response, (Call<T>) call, (Callback<T>) callback, null);
	}

	/***
	 * Responseがエラーなら各エラーハンドラを実行する
	 *
	 * @param response
	 * @param call
	 * @param callback
	 * @param listener
	 */
	public void errorCheck(Response response, Call<T> call, Callback<T> callback, ErrorHandleListener listener) {
		// Successful responses return before any field is touched, so the call, callback and
		// listener from an earlier failure stay stored.
		if (response.isSuccessful()) {
			return;
		}
		this.call = call;
		this.callback = callback;
		mListener = listener;
		// Only 401 gets its own handling; 400, 409 and every other code take the same errorHandler
		// path.
		switch (response.code()) {
			case 400:
				errorHandler();
				break;
			case 401:
				refreshTokenAndRetry(call, callback);
				break;
			case 409:
				errorHandler();
				break;
			default:
				errorHandler();
		}
	}

	/**
	 * Same flow as the typed four-argument errorCheck, with the wildcard call and callback cast to
	 * T for storage and the retry.
	 */
	public void errorCheckForKotlin(Response response, Call<?> call, Callback<?> callback, ErrorHandleListener listener) {
		if (response.isSuccessful()) {
			return;
		}
		this.call = (Call<T>) call;
		this.callback = (Callback<T>) callback;
		mListener = listener;
		switch (response.code()) {
			case 400:
				errorHandler();
				break;
			case 401:
				refreshTokenAndRetry((Call<T>) call, (Callback<T>) callback);
				break;
			case 409:
				errorHandler();
				break;
			default:
				errorHandler();
		}
	}

	/**
	 * デフォルトのエラーハンドラ
	 */
	public void errorHandler() {
		// Resetting here lets a later 401 get a fresh pair of retries.
		retryCount = 0;
		if (mListener != null) {
			mListener.onFinish();
		}
	}

	/**
	 * Empties the stored access token, refresh token and expiry, and marks the user as not logged
	 * in, before refreshing the navigation.
	 */
	public void clearTokenInfo() {
		kuraPrefs.setAccessToken("");
		kuraPrefs.setRefreshToken("");
		kuraPrefs.setAccessTokenExpire("");
		kuraPrefs.setUserType(UserType.NOTLOGIN.toString());
		mNavigationHelper.refreshNavigation();
	}

	/***
	 * tokenをリフレッシュし、成功時は最大2回までリクエストを再実行する
	 * リフレッシュが400の場合は強制ログアウトダイアログを表示する
	 *****/
	void refreshTokenAndRetry(Call<T> call, Callback<T> callback) {
		// The returned status alone picks the branch below; the subclass runs this whole method on
		// a background executor.
		int status = KuraTokenHelper.getInstance().refreshTokenSync(false);
		// Example: a first 401 with a good refresh moves retryCount from 0 to 1 and re-sends; a
		// second moves it from 1 to 2; a third sees 2, fails this check and falls to errorHandler.
		if (status == KuraTokenHelper.TOKEN_REFRESH_SUCCESS && retryCount < 2) {
			retryCount++;
			if (call != null && callback != null) {
				// clone() is used because a Retrofit Call can be executed only once; the copy goes
				// out with the same callback, which may route a new 401 back here.
				call.clone().enqueue(callback);
			}
		} else if (status == KuraTokenHelper.TOKEN_REFRESH_FAIL_AND_LOGOUT) {
			KuraGAHelper.sendGAEvent(mContext, "user_action_force_logout", "Auth", "kuraApp.forceLogout", "", "");
			mNavigationHelper.refreshNavigation();
			showAutoLogoutDialog();
		} else {
			errorHandler();
		}
	}

	/***
	 * onDialogClickの実装
	 */
	LogoutDialogFragment.OnAlertDialogClickListener mDialogListener = new LogoutDialogFragment.OnAlertDialogClickListener() {

		@Override
		public void onDialogClick(int btnCode, String tag) {
			LogUtil.d("強制ログアウトダイアログ閉じるタップ");
			// Only a negative tap on the dialog tagged errorForceLogout ends the flow; positive
			// and neutral taps do nothing here.
			switch (btnCode) {
				case DialogInterface.BUTTON_POSITIVE:
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					if (ERROR_FORCE_LOGOUT_TAG.equals(tag) && btnCode == DialogInterface.BUTTON_NEGATIVE) {
						errorHandler();
					}
					break;
				case DialogInterface.BUTTON_NEUTRAL:
					break;
			}
		}
	};

	/**
	 * Builds a new dialog fragment each time and attaches mDialogListener before adding it, since
	 * setOnClickListener acts only on a fragment that is already built.
	 */
	public void showAutoLogoutDialog() {
		// ダイアログフラグメント設定
		buildAlertDialogFragment(msgTitleForceLogout, msgBodyForceLogout, null, null, btnCloseForceLogout);

		// フラグメントリスナーセット
		setOnClickListener(mDialogListener);

		// 表示
		showAlertDialog(null, ERROR_FORCE_LOGOUT_TAG);//errorForceLogout
	}

	/**
	 * Dialogのリスナー設定を行う
	 */
	public void setOnClickListener(LogoutDialogFragment.OnAlertDialogClickListener listener) {
		// Does nothing when no dialog fragment has been built yet.
		if (mLogoutDialogFragment != null) {
			mLogoutDialogFragment.setOnClickListener(listener);
		}
	}

	/**
	 * Dialogフラグメントを生成する
	 */
	private void buildAlertDialogFragment(String title, String message, String label1, String label2, String label3) {
		// The nulls fill the slots between the texts; showAutoLogoutDialog passes the close text
		// only as label3.
		mLogoutDialogFragment = LogoutDialogFragment.newInstance(title, null, message, null, label1, null, label2,
				null, label3, null, false);
	}

	/**
	 * Dailogを表示する
	 */
	public void showAlertDialog(Fragment fragment, String tag) {
		showAlertDialogFragment(fragment, 0, tag);
	}

	private void showAlertDialogFragment(Fragment fragment, int resultCode, String tag) {
		// Showing needs both a context and a built fragment, and the context must be an
		// AppCompatActivity, since the fragment manager comes from it; otherwise nothing is shown.
		if (mContext != null && mLogoutDialogFragment != null) {// ダイアログがnullの場合処理を終了
			if (mContext instanceof AppCompatActivity) {
				try {
					// Activityを取得
					AppCompatActivity activity = (AppCompatActivity) mContext;
					// Dialogをセット
					FragmentManager manager = activity.getSupportFragmentManager();
					// Skips the add if a fragment with this tag is already present, so repeated
					// forced logouts do not stack duplicate dialogs.
					if (manager.findFragmentByTag(tag) == null) {
						mLogoutDialogFragment.setTargetFragment(fragment, resultCode);
						FragmentTransaction transaction = manager.beginTransaction();
						transaction.add(mLogoutDialogFragment, tag);
						// commitAllowingStateLoss lets the dialog be added even after the activity
						// has saved its state, where a plain commit would throw.
						transaction.commitAllowingStateLoss();
					}
				} catch (Exception e) {
					// A failure while adding is only logged, and the listener is not notified in
					// that case.
					Log.e(TAG, e.getMessage());
				}
			}
		}
	}
}
