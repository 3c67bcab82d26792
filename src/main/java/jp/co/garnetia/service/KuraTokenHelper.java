/*
 * Decides whether the stored access token is still usable and, when it is not, renews it with
 * blocking network calls, first through the stored refresh token and then by logging in again with
 * cached credentials. All token data lives in one shared preference object that these methods read
 * and write. Callers receive one of three status codes. A missing refresh token, missing
 * credentials or a login rejected with HTTP 400 empties the stored tokens and marks the user as
 * not logged in. initInstance must register an instance before getInstance is called.
 */
package jp.co.garnetia.service;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.garnetia.data.KuraPreference;
import jp.co.garnetia.di.SharedPrefsProvider;
import jp.co.garnetia.helper.DialogHelper;
import jp.co.garnetia.helper.UserHelper;
import jp.co.garnetia.helper.UserType;
import jp.co.garnetia.model.api.LoginResponse;
import jp.co.garnetia.util.CommonUtil;
import jp.co.garnetia.util.LogUtil;

import retrofit2.Call;
import retrofit2.Response;

/**
 * アクセストークンの更新を担うクラス
 *
 */
public class KuraTokenHelper {

    UserHelper mUserHelper;
    DialogHelper mDialogHelper;
    KuraApiToken mApiToken;

    /**
     * Read once at class initialization and shared by every instance.
     */
    static KuraPreference kuraPrefs = SharedPrefsProvider.kuraPreference;

    /**
     * 300 may come with the session cleared or kept; 400 is returned only after the stored tokens
     * were cleared.
     */
    public static final int TOKEN_REFRESH_SUCCESS = 200;
    public static final int TOKEN_REFRESH_FAIL = 300;
    public static final int TOKEN_REFRESH_FAIL_AND_LOGOUT = 400;


    private static KuraTokenHelper instance;
    public static synchronized KuraTokenHelper getInstance(){
        if(instance == null){
            throw new IllegalStateException("KuraTokenHelper is not initialized. Call initInstance() first.");
        }
        return instance;
    }

    /**
     * Only the first registration is kept; later calls are silently ignored.
     */
    public static synchronized void initInstance(KuraTokenHelper instance){
        if(KuraTokenHelper.instance == null){
            KuraTokenHelper.instance = instance;
        }
    }

    /**
     * アクセストークンの有効判定
     * @return true:有効 / false:無効
     */
    boolean isValidToken(){
        final String token = kuraPrefs.getAccessToken();
        //ログインされていない場合
        if (token.isEmpty()) {
            return false;
        }
        //トークンの有効期限が切れている場合
        else if (!checkTokenExpire()) {
                    return false;
        }
        return true;
    }

    /**
     * アクセストークンの有効期限が切れているか検査する。
     * @return 有効期限内なら: true / 有効期限切れ: false
     */
    private boolean checkTokenExpire(){
        final String strTokenIsExpire =
                kuraPrefs.getAccessTokenExpire();

        // The stored expiry must match this pattern and is read in the default time zone.
        final DateFormat format =
                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        final Date expireDate;
        final Date currentDate;

        currentDate = new Date(System.currentTimeMillis());
        try {
            expireDate = format.parse(strTokenIsExpire);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        //有効
        if (currentDate.compareTo(expireDate) <=0) {
            return true;
        }
        //無効
        else {
            return false;
        }

    }

    /**
     * With checkTokenExpire true, a still-valid token returns 200 without a request; with false, a
     * refresh is attempted whenever a refresh token exists. Because the method is synchronized, a
     * second caller waits, and if it passes true it can find the token just stored.
     */
    public synchronized int refreshTokenSync(boolean checkTokenExpire){
        if (checkTokenExpire && isValidToken()) {
            return TOKEN_REFRESH_SUCCESS;
        }

        int result = TOKEN_REFRESH_FAIL;
        final String refreshToken = kuraPrefs.getRefreshToken();
        // Without a refresh token nothing can be renewed, so the session is cleared and 300 is
        // returned.
        if (!refreshToken.isEmpty()) {
            Call<LoginResponse> refreshCall = mApiToken.getRefreshToken(refreshToken);
            try {
                // execute() blocks the calling thread, so this must not run on Android's main
                // thread.
                Response<LoginResponse> refreshResponse = refreshCall.execute();
                // A non-2xx status or an empty body falls back to autoLoginSync, whose code is
                // returned unchanged.
                if (refreshResponse.isSuccessful() && refreshResponse.body() != null) {
                    LogUtil.d("refreshTokenSync success");
                    LogUtil.d(refreshResponse.body().toString());
                    // The refresh token that was sent is written back; only the access token and
                    // its expiry change.
                    kuraPrefs.setRefreshToken(refreshToken);
                    kuraPrefs.setAccessToken(refreshResponse.body().getAccess_token());
                    kuraPrefs.setAccessTokenExpire(CommonUtil.getTokenExpires(refreshResponse.body().getExpires_in()));
                    result = TOKEN_REFRESH_SUCCESS;
                } else {
                    /**
                     * リフレッシュトークンに失敗の場合
                     * ログイン情報を使用して再ログインを試みる。
                     */
                    result = autoLoginSync();
                }
                return result;
            } catch (IOException e) {
                // An I/O failure returns 300 and leaves stored tokens untouched, so a later call
                // can retry.
                LogUtil.d("refreshTokenSync fail IOException!!!" + e.toString());
                e.printStackTrace();
            }
        }
        else {
            clearTokenInfo();
        }
        return result;
    }
    /**
     * (同期処理) ログイン情報を使用して再度ログインを試みる
     * @return TOKEN_REFRESH_XXX
     */
    int autoLoginSync(){
        int result = TOKEN_REFRESH_FAIL;
        final String loginId = mUserHelper.getCacheLoginId();
        final String password = mUserHelper.getCacheLoginPassword();
        // If either cached value is null, the session is cleared and 300 is returned.
        if(loginId!=null && password!=null) {
            Call<LoginResponse> loginCall
                    = mApiToken.getAccessToken(loginId, password);
            try {
                Response<LoginResponse> loginResponse = loginCall.execute();
                if (loginResponse.isSuccessful() && loginResponse.body() != null) {
                    LogUtil.d("autoLoginSync SUCCESS !!! " + loginId);
                    LogUtil.d(loginResponse.body().toString());
                    mUserHelper.onLogin(loginResponse.body(), loginId, password);
                    result = TOKEN_REFRESH_SUCCESS;
                }
                else {
                    // Only HTTP 400 counts as rejected credentials; other error statuses, such as
                    // 500, keep stored data and return 300.
                    if(loginResponse.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
                        result = TOKEN_REFRESH_FAIL_AND_LOGOUT;
                        clearTokenInfo();
                    }
                }
            } catch (IOException e) {
                LogUtil.d("autoLoginSync fail IOException!!!" + e.toString());
                e.printStackTrace();
            }
        }
        else {
            clearTokenInfo();
        }
        return result;
    }

    /**
     * Afterwards isValidToken fails at its empty-token check.
     */
    public void clearTokenInfo() {
        kuraPrefs.setRefreshToken("");
        kuraPrefs.setAccessToken("");
        kuraPrefs.setAccessTokenExpire("");
        kuraPrefs.setUserType(UserType.NOTLOGIN.toString());
    }
}
