/*
 * Keeps the signed-in user's session state in the shared kuraPrefs store and resets it on login
 * and logout. onLogin saves the tokens, derives the user type and display name from the email, and
 * caches the login id and password as AES ciphertext under an Android Keystore key. It then starts
 * the user info request, whose callback stores the member id and, for a positive id, chains into
 * the cooperation request. onLogout blanks the same preferences plus the employee and smartphone
 * order caches, then refreshes navigation, re-registers push and requests a new UUID. Each
 * asynchronous path ends by refreshing navigation, either directly or through the error helper's
 * finish listener.
 */
package jp.co.garnetia.helper;

import android.app.Activity;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import jp.co.garnetia.data.KuraPreference;
import jp.co.garnetia.di.SharedPrefsProvider;
import jp.co.garnetia.model.api.CreateResponse;
import jp.co.garnetia.model.api.LoginResponse;
import jp.co.garnetia.model.api.Me;
import jp.co.garnetia.service.KuraApiErrorHelper;
import jp.co.garnetia.service.KuraApiHelper;
import jp.co.garnetia.util.CommonUtil;
import jp.co.garnetia.util.InformationUtil;
import jp.co.garnetia.util.LogUtil;
import jp.co.garnetia.util.ReservationUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The collaborator fields are package-private and have no initializers, so they stay null until
 * something outside fills them, as UserHelper_ does in init_.
 */
public class UserHelper {

    private static final String TAG = "UserHelper";

    Activity activity;

    InformationUtil infoUtil;

    ReservationUtil resrUtil;

    KuraApiHelper mApiHelper;

    KuraApiErrorHelper mErrorHelper;

    NavigationHelper mNavigationHelper;

    RegisterPushSdkHelper mRegiPushHelper;

    /** 絆UUID */
    KabuUUIDHelper mKabuUUIDHelper;

    /**
     * Read once when the class is initialized, so every instance shares one preference object and
     * never sees a later change to SharedPrefsProvider.kuraPreference.
     */
    static KuraPreference kuraPrefs = SharedPrefsProvider.kuraPreference;

    /**
     * Empty body: calling it changes no state.
     */
    public void onCreateAccount(){

    }


    /**
     * Passes a null password, so the cached password is overwritten with an empty string rather
     * than kept.
     */
    public void onLogin(LoginResponse response, String email) {
        onLogin(response, email, null);
    }

    /**
     * Tokens are stored first because runUserInfoApi sends nothing unless the saved access token
     * is non-empty; the expiry value is computed by CommonUtil from expires_in.
     */
    public void onLogin(LoginResponse response, String email, String password) {
        kuraPrefs.setAccessToken(response.getAccess_token());
        kuraPrefs.setRefreshToken(response.getRefresh_token());
        kuraPrefs.setAccessTokenExpire(CommonUtil.getTokenExpires(response.getExpires_in()));
        // A null email throws NullPointerException inside isWellevex, before any credentials are
        // cached.
        checkUserType(email);
        setCacheLoginInfo(email, password);

        // 緊急警告有効期限を初期化
        kuraPrefs.setPushEmergencyExpire("");
        // ログイン・ログアウト時にkabuチケット取得API・kabuチケット利用日時一覧取得の有効期限を初期化する
        kuraPrefs.setKabuTicketListExpire("");
        kuraPrefs.setKabuTicketHistoryListExpire("");

        // ログイン後にユーザー情報APIを実行し、メンバーIDを取得する
        runUserInfoApi();

        // ログイン・ログアウト直後のフラグをONする
        kuraPrefs.setIsImmediatelyAfterLoginOrLogout(true);
    }

    /**
     * Clears the tokens, member id, user type, cached credentials, verification and call-name
     * flags, UUID state and both order caches, all before updateNavigation runs. Pass withCookies
     * as true to also empty the WebView cookie store.
     */
    public void onLogout(boolean withCookies) {
        kuraPrefs.setAccessToken("");
        kuraPrefs.setRefreshToken("");
        kuraPrefs.setMemberId(null);
        kuraPrefs.setPwdResetMail("");
        // After this, getUserType returns NOTLOGIN, which makes isKuraIdUser false for every login
        // id.
        setUserType(UserType.NOTLOGIN);
        // Null for both arguments stores empty strings for the cached login id and password
        // instead of ciphertext.
        setCacheLoginInfo(null, null);
        clearEmployeeCache();
        clearSmartphoneOrderCache();
        kuraPrefs.setEmailVerified("");
        kuraPrefs.setIsCallNameRegistered(false);

        // 絆UUID初期化
        kuraPrefs.setKabuUUID("");
        // The UUID is blanked and marked unsynced before createKabuUuid runs further down.
        kuraPrefs.setIsUuidSync(false);

        // 緊急警告有効期限を初期化
        kuraPrefs.setPushEmergencyExpire("");
        // ログイン・ログアウト時にkabuチケット取得API・kabuチケット利用日時一覧取得の有効期限を初期化する
        kuraPrefs.setKabuTicketListExpire("");
        kuraPrefs.setKabuTicketHistoryListExpire("");

        updateNavigation();
        // activity is null when the helper was built from a non-Activity context, and it is passed
        // here and to registerPushSdk as is.
        KuraGAHelper.sendGAEvent(
                activity,
                "user_action_logout",
                "Auth",
                "kuraApp.logout",
                "",
                ""
        );

        if (withCookies) {
            clearCookies();
        }

        //PUSH SDK更新
        mRegiPushHelper.registerPushSdk(activity, kuraPrefs.getIsPushOn());

        //ログアウト後の絆UUIDを作成
        mKabuUUIDHelper.createKabuUuid();

        // ログイン・ログアウト直後のフラグをONする
        kuraPrefs.setIsImmediatelyAfterLoginOrLogout(true);
    }

    /**
     * Re-derives user type and display name from the email in the user info response, which
     * replaces whatever the login step derived.
     */
    public void onGetUserInfo(Me me){
        checkUserType(me.getEmail());
    }

    /**
     * An empty stored string and any name that is not an enum constant both map to NOTLOGIN; for
     * example "EMAIL" gives EMAIL, while "" or "GUEST" gives NOTLOGIN.
     */
    public UserType getUserType() {
        return UserType.toUserType(kuraPrefs.getUserType().isEmpty() ? UserType.NOTLOGIN.toString() : kuraPrefs.getUserType());
    }

    /**
     * Stores the enum name, which getUserType parses back through UserType.toUserType.
     */
    public void setUserType(UserType userType) {
        kuraPrefs.setUserType(userType.toString());
    }

    public String getUserName() {
        return kuraPrefs.getUserName();
    }

    public void setUserName(String userName) {
        kuraPrefs.setUserName(userName);
    }

    /**
     * An address containing the fixed domain becomes WELLEVEX, with a display name produced by
     * CommonUtil.getReplacedUserName; every other address becomes EMAIL and the full address is
     * kept as the display name.
     */
    private void checkUserType(String email) {
        if (isWellevex(email)) {
            setUserType(UserType.WELLEVEX);
            kuraPrefs.setUserName(CommonUtil.getReplacedUserName(email));
        } else {
            setUserType(UserType.EMAIL);
            kuraPrefs.setUserName(email);
        }
    }

    /**
     * A plain substring test, so the domain text matches anywhere in the string, not only at its
     * end.
     */
    private boolean isWellevex(String email) {
        return email.contains("@wellevex-app.jp");
    }

    public boolean isKuraIdUser(String loginId) {
        // ログイン中で、ログインIDに@が含まれない場合はKURAIDユーザー
        return getUserType() != UserType.NOTLOGIN && !loginId.contains("@");
    }

    /* 従業員オーダーキャッシュ */
    public void clearEmployeeCache() {
        // Public, so callers can drop the employee data without a full logout; onLogout also calls
        // it.
        kuraPrefs.setEmployeeNumber("");
        kuraPrefs.setEmployeeName("");
        kuraPrefs.setEmployeeHashCode("");
        kuraPrefs.setEmployeeAuthSuccessDate("");
        kuraPrefs.setEmployeeAuth("");
        kuraPrefs.setEmployeeCouponBarcodeUrl("");
        kuraPrefs.setEmployeeBelongingShopName("");
    }

    /* スマートフォンオーダーキャッシュ */
    public void clearSmartphoneOrderCache() {
        // The shop ids and user sex are reset to null rather than empty strings, and both check-in
        // flags go back to false.
        kuraPrefs.setSmartphoneOrderAuthToken("");
        kuraPrefs.setSmartphoneOrderQrCode("");
        kuraPrefs.setSmartphoneOrderAuthTokenExpire("");
        kuraPrefs.setSmartphoneOrderAuthTokenGetDate("");
        kuraPrefs.setSmartphoneOrderUseShopId(null);

        kuraPrefs.setSmartphoneOrderWebViewUrlTypeSeat("");
        kuraPrefs.setSmartphoneOrderWebViewUrlTypePreorder("");

        kuraPrefs.setUserDateOfBirth("");
        kuraPrefs.setUserSex(null);

        kuraPrefs.setIsCheckedInSeat(false);
        kuraPrefs.setIsCheckedInPreorder(false);
        kuraPrefs.setSoShopId(null);
        kuraPrefs.setTutorialImagesExpire("");
        kuraPrefs.setOrderImageExpire("");
    }

    public void clearCookies(){
        // removeAllCookies runs asynchronously and is given no callback here; flush then writes
        // the cookie store's current state to storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        LogUtil.d("Cookiesの削除完了");
    }

    /***  認証情報の暗号化  ***/
    /** Cipher Constant  */
    private static final String KEY_PROVIDER = "AndroidKeyStore";
    /**
     * Alias of the single AES key this class creates in and reads from the Android Keystore.
     * decrypt looks the key up only by this alias, so changing it leaves previously stored
     * ciphertext undecryptable.
     */
    private static final String KEY_ALIAS = "2W6R2SV2DLB2S7YXGMKNB6AUTLRQKHRH";

    /**
     * Must match the CBC block mode and PKCS7 padding that createAESKey sets on the key, or the
     * Keystore rejects the cipher init.
     */
    private static final String ALGORITHM = "AES/CBC/PKCS7Padding";

    /* CBCなので16byte必要 */
    private static final String IV = "ZurxA9C7vEHrD5Pz";

    /* IVと暗号文の区切り文字 */
    private static final String IV_SEPARATOR = ":";

    /**
     * Null until the first credential get or set. Each of the four cache methods checks it and,
     * while it is still null, loads the keystore and ensures the key exists before encrypting or
     * decrypting.
     */
    private KeyStore keyStore = null;

    /**
     * A null argument clears that field.
     */
    public void setCacheLoginInfo(String loginId, String password) {
        setCacheLoginId(loginId);
        setCacheLoginPassword(password);
    }

    /**
     * A null loginId, or an encryption failure where encrypt returns null, leaves an empty string
     * in the preference.
     */
    public void setCacheLoginId(String loginId) {
        if (keyStore == null) {
            prepareKeyStore();
            createAESKey();
        }

        if (loginId != null) {
            String encrypted = encrypt(loginId);
            // A successful result has the form base64(iv):base64(ciphertext).
            kuraPrefs.setLoginId(encrypted != null ? encrypted : "");
        } else {
            kuraPrefs.setLoginId("");
        }
    }

    /**
     * Same rules as setCacheLoginId, applied to the password preference; the early return means
     * the empty-string write below runs only for a null password.
     */
    public void setCacheLoginPassword(String password) {
        if (keyStore == null) {
            prepareKeyStore();
            createAESKey();
        }

        if (password != null) {
            String encrypted = encrypt(password);
            kuraPrefs.setLoginPassword(encrypted != null ? encrypted : "");
            return;
        }
        kuraPrefs.setLoginPassword("");
    }

    /**
     * Returns null instead of throwing when decryption fails, for example when the stored value is
     * not valid Base64 or the key cannot be loaded.
     */
    public String getCacheLoginId() {
        if (keyStore == null) {
            prepareKeyStore();
            createAESKey();
        }
        return decrypt(kuraPrefs.getLoginId());
    }

    /**
     * Same as getCacheLoginId, applied to the password preference.
     */
    public String getCacheLoginPassword() {
        if (keyStore == null) {
            prepareKeyStore();
            createAESKey();
        }
        return decrypt(kuraPrefs.getLoginPassword());
    }

    /**
     * Lets the Keystore cipher choose the IV at init, then prefixes it to the output. Example: a
     * 5-byte UTF-8 input pads to one 16-byte AES block, and the 16-byte IV and 16-byte ciphertext
     * each Base64-encode to 24 characters, giving 24 + 1 + 24 = 49 characters. Any exception is
     * logged and null is returned.
     */
    private String encrypt(String inputText) {
        try {
            SecretKey secretKey = (SecretKey) keyStore.getKey(KEY_ALIAS, null);
            Cipher cipher = Cipher.getInstance(ALGORITHM);

            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            CipherOutputStream cos = new CipherOutputStream(os, cipher);
            cos.write(inputText.getBytes("UTF-8"));
            // close pushes the final padded block into os; reading os before this call would miss
            // that block.
            cos.close();

            inputText = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP)
                    + IV_SEPARATOR
                    + Base64.encodeToString(os.toByteArray(), Base64.NO_WRAP);

            return inputText;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * Splits at the first ':', which Base64 never produces, taking the IV from the part before it
     * and the ciphertext from the part after it. For the 49-character example from encrypt, the
     * separator is at index 24, so characters 0-23 give the IV and 25-48 the body. Input with no
     * separator is decrypted whole with the constant IV. Any exception, including the
     * NullPointerException a null input causes, is logged and yields null.
     */
    private String decrypt(String inputText) {
        try {
            SecretKey secretKey = (SecretKey) keyStore.getKey(KEY_ALIAS, null);
            Cipher cipher = Cipher.getInstance(ALGORITHM);

            byte[] iv;
            String body;
            int separatorIndex = inputText.indexOf(IV_SEPARATOR);
            if (separatorIndex >= 0) {
                iv = Base64.decode(inputText.substring(0, separatorIndex), Base64.NO_WRAP);
                body = inputText.substring(separatorIndex + IV_SEPARATOR.length());
            } else {
                iv = IV.getBytes();
                body = inputText;
            }

            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));

            CipherInputStream cis = new CipherInputStream(
                    new ByteArrayInputStream(Base64.decode(body, Base64.NO_WRAP)), cipher);
            int NextByte;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reads one byte at a time until the stream signals its end, then decodes the
            // collected plaintext as UTF-8.
            while ((NextByte = cis.read()) != -1) {
                baos.write(NextByte);
            }
            baos.close();

            inputText = baos.toString("UTF-8");

            return inputText;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    /* 鍵を保存するKeyStoreのインスタンスを取得 */
    private void prepareKeyStore() {
        try {
            // The Android Keystore is not file-backed, so load(null) is its initialisation call.
            // If load fails after getInstance succeeds, the field is already non-null and the lazy
            // checks never try again.
            keyStore = KeyStore.getInstance(KEY_PROVIDER);

            keyStore.load(null);
        } catch (Exception e) {
            Log.e("test", e.toString());
        }
    }

    /* 暗号化キー作成 */
    private void createAESKey() {
        try {
            // Generates the key only when the alias is absent, so the same key, and with it
            // existing ciphertext, is reused across instances and app restarts.
            if (!keyStore.containsAlias(KEY_ALIAS)) {

                KeyGenerator mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_PROVIDER);

                mKeyGenerator.init(
                        new KeyGenParameterSpec.Builder(KEY_ALIAS,
                                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                                .build());

                mKeyGenerator.generateKey();

                System.out.println("AES Key generated and saved to KeyStore successfully!");
            }
        } catch (Exception e) {
            Log.e("test", e.toString());
        }
    }

    private void updateNavigation() {
        mNavigationHelper.refreshNavigation();
    }

    /**
     * ユーザー情報を取得し、会員IDが有効なら会員協業状況取得APIを実行する
     * */
    void runUserInfoApi() {
        // アクセストークンがある場合のみユーザー情報取得APIを実行しにいく
        if (!kuraPrefs.getAccessToken().isEmpty()) {
            // UserHelper_ overrides this method to run on a background task, and enqueue then
            // sends the request asynchronously.
            Call<CreateResponse> resCall = mApiHelper.getUserInfo();
            resCall.enqueue(new Callback<CreateResponse>() {
                @Override
                public void onResponse(Call<CreateResponse> call, final Response<CreateResponse> response) {
                    LogUtil.d("runUserInfoApi() response.code() = " + response.code());
                    if (response.isSuccessful() && response.body() != null) {
                        // Only ever sets the flag to true; a name that is null, empty or "会員"
                        // leaves the previous value, which onLogout resets to false.
                        if (response.body().getMe().getName() != null
                                && !response.body().getMe().getName().equals("")
                                && !response.body().getMe().getName().equals("会員")) {
                            // 名前が空でも"会員"でもなければ呼び名登録済みとする
                            kuraPrefs.setIsCallNameRegistered(true);
                        }
                        // Stored before the member id check below, so that check sees this
                        // response's id.
                        kuraPrefs.setMemberId(response.body().getMe().getId());
                        onGetUserInfo(response.body().getMe());

                        kuraPrefs.setEmailVerified(response.body().getMe().getEmail_verified());
                    } else {
                        // A 401 hands the call and this callback to the error helper, whose
                        // onFinish refreshes navigation, and the return skips the member id
                        // branch. Any other failing code falls through and uses whatever member id
                        // is already stored.
                        if (response.code() == 401) {
                            mErrorHelper.errorCheck(response, resCall, this, new KuraApiErrorHelper.ErrorHandleListener() {
                                @Override
                                public void onFinish() {
                                    updateNavigation();
                                }
                            });
                            return;
                        }
                    }

                    // 会員協業状況取得APIを実行しにいく
                    if(kuraPrefs.getMemberId() != -1
                            && kuraPrefs.getMemberId() > 0) {
                        runUserCooperationApi();
                    } else {
                        updateNavigation();
                    }
                }

                @Override
                public void onFailure(Call<CreateResponse> call, Throwable t) {
                    LogUtil.d("runUserInfoApi() onFailure");
                    updateNavigation();
                }
            });

        } else {
            updateNavigation();
        }
    }

    /**
     * 会員協業状況取得
     * */
    void runUserCooperationApi() {
        // アクセストークンがある場合のみ会員協業状況取得APIを実行しにいく
        if (!kuraPrefs.getAccessToken().isEmpty()) {
            // The stored member id is sent as a decimal string, so 12345 becomes "12345".
            Call<JsonObject> resCall = mApiHelper.registerUserCooperation(String.valueOf(kuraPrefs.getMemberId()));
            resCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    LogUtil.d("runUserCooperationApi() response.code() = " + response.code());
                    if (response.isSuccessful() && response.body() != null) {
                        // The body is only logged (result, plus client_id and group_member_id from
                        // the optional request object); nothing is stored.
                        if (response.body().get("result") != null) {
                            LogUtil.d("runUserCooperationApi() response result = "
                                    + response.body().get("result").getAsString());
                        }

                        JsonObject requestJson = response.body().getAsJsonObject("request");
                        if (requestJson != null) {
                            if (requestJson.get("client_id") != null) {
                                LogUtil.d("runUserCooperationApi() response request client_id = "
                                        + requestJson.get("client_id").getAsString());
                            }
                            if (requestJson.get("group_member_id") != null) {
                                LogUtil.d("runUserCooperationApi() response request group_member_id = "
                                        + requestJson.get("group_member_id").getAsString());
                            }
                        }
                        updateNavigation();

                    } else {
                        // Same 401 handling as in runUserInfoApi; every other failing code just
                        // refreshes navigation.
                        if (response.code() == 401) {
                            mErrorHelper.errorCheck(response, resCall, this, new KuraApiErrorHelper.ErrorHandleListener() {
                                @Override
                                public void onFinish() {
                                    updateNavigation();
                                }
                            });
                            return;
                        }
                        updateNavigation();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    LogUtil.d("runUserCooperationApi() onFailure");
                    updateNavigation();
                }
            });

        } else {
            updateNavigation();
        }
    }




}
