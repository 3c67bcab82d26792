/*
 * Builds Retrofit clients for the app's HTTP APIs and offers one method per endpoint, each
 * returning a Call that has not been run yet. init() copies the server base URLs and the client ID
 * from string resources into static fields, so it must run on an instance whose context is set
 * before any endpoint method or interceptor uses them. Each endpoint method looks up a timeout for
 * its endpoint, then picks one of the getClient* variants. Every variant funnels into createClient
 * with a different set of header flags. createClient builds a fresh OkHttpClient with an
 * AuthInterceptor that adds User-Agent, token and UUID headers and records timeouts, plus, for the
 * cached variants, a shared disk cache and a network interceptor that sets the response max-age.
 */
package jp.co.garnetia.service;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import io.realm.RealmObject;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import jp.co.garnetia.R;
import jp.co.garnetia.data.KuraPreference;
import jp.co.garnetia.di.SharedPrefsProvider;
import jp.co.garnetia.helper.DialogHelper;
import jp.co.garnetia.model.api.AllVoucherListResponse;
import jp.co.garnetia.model.api.AppLogsData;
import jp.co.garnetia.model.api.BannerResponse;
import jp.co.garnetia.model.api.ConsentResponse;
import jp.co.garnetia.model.api.CreateKuraResponse;
import jp.co.garnetia.model.api.CreateResponse;
import jp.co.garnetia.model.api.EmployeeAuth;
import jp.co.garnetia.model.api.FavoriteShopResponse;
import jp.co.garnetia.model.api.LoginResponse;
import jp.co.garnetia.model.api.WaitInfoResponse;
import jp.co.garnetia.model.api.ExternalReservationResponse;
import jp.co.garnetia.model.api.MealTicketActivateResponse;
import jp.co.garnetia.model.api.MealTicketQrResponse;
import jp.co.garnetia.model.api.NearestShoplistResponse;
import jp.co.garnetia.model.api.OrderCountResponse;
import jp.co.garnetia.model.api.PasswordCheckResponse;
import jp.co.garnetia.model.api.ReservationHistoryResponse;
import jp.co.garnetia.model.api.ReservationResponse;
import jp.co.garnetia.model.api.ShopBannerResponse;
import jp.co.garnetia.model.api.ShopCategoryResponse;
import jp.co.garnetia.model.api.ShopDetailResponse;
import jp.co.garnetia.model.api.ShoplistResponse;
import jp.co.garnetia.model.api.SmartphoneOrderAuthToken;
import jp.co.garnetia.model.api.TakeoutOrderInfoResponse;
import jp.co.garnetia.model.api.TicketActivateResponse;
import jp.co.garnetia.model.api.TicketHandoverActivateResponse;
import jp.co.garnetia.model.api.TicketHandoverInfoResponse;
import jp.co.garnetia.model.api.TicketHandoverResponse;
import jp.co.garnetia.model.api.TicketQrResponse;
import jp.co.garnetia.model.api.UuidCreateResponse;
import jp.co.garnetia.model.api.UuidSyncInfoResponse;
import jp.co.garnetia.model.api.UuidSyncResponse;
import jp.co.garnetia.model.api.VoucherHistoryResponse;
import jp.co.garnetia.util.EventUtil;
import jp.co.garnetia.util.KuraApplication;
import jp.co.garnetia.util.LogUtil;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Static client factories and static configuration are shared by every instance, while the
 * endpoint methods are instance methods. A later init() call on any instance overwrites the server
 * URLs and client ID for all of them.
 */
public class KuraApiHelper {

    // URL
    static String apiKuraServer;                // Kuraサーバー
    /**
     * Each server field is the Retrofit baseUrl for its group of endpoints, and Retrofit rejects a
     * base URL that does not end in "/". The fields stay null until init() runs, and
     * Retrofit.Builder.baseUrl throws on null.
     */
    static String apiWellevexAuthServer;           // Eparkサーバー
    static String apiSmartphoneOrderServer;     // スマートフォンオーダー
    static String apiTakeoutServer;             // 外スマオーダー注文数取得API取得用

    /**
     * Sent only by registerUserCooperation below; the other endpoints do not use it.
     */
    static String clientId;                     // クライアントID

    /**
     * Holding the application context rather than the caller's context keeps these long-lived
     * statics from retaining an Activity. The interceptors and getHttpCache read it on every
     * request, so it must be set by init() first.
     */
    private static Context appContext;
    /**
     * Must be assigned by the caller before init(); if it is null, init() throws a
     * NullPointerException on its first line.
     */
    Context context;

    static DialogHelper mDialogHelper;

    /**
     * Read once, when this class is initialized, from SharedPrefsProvider.kuraPreference. If that
     * provider field is still null at that moment, this copy stays null, and every request then
     * fails inside AuthInterceptor.
     */
    static KuraPreference kuraPrefs = SharedPrefsProvider.kuraPreference;

    /**
     * Resolves every base URL and the client ID from resources in one pass, so any endpoint method
     * called afterwards sees consistent values.
     */
    void init() {
        appContext = context.getApplicationContext();
        apiKuraServer = appContext.getString(R.string.api_kura_server);
        apiWellevexAuthServer = appContext.getString(R.string.api_wellevex_auth_server);
        apiSmartphoneOrderServer = appContext.getString(R.string.api_smartphone_order_server);
        apiTakeoutServer = appContext.getString(R.string.api_takeout_server);

        clientId = appContext.getString(R.string.client_id_value);
    }

    // ログ用インターセプター
    private static HttpLoggingInterceptor mLogInterceptor = new HttpLoggingInterceptor();

    //キャッシュの保存の設定と上書きを行う
    private static final Interceptor mCacheControlInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            if (request.method().equals("GET")) {
                Request builder = request.newBuilder()
                        .header("Cache-Control", "only-if-cached")
                        .build();
            }

            Response originalResponse = chain.proceed(request);
            return originalResponse.newBuilder()
                    .header("Cache-Control", "public, max-age="+600)
                    .build();
        }
    };

    // HTTPキャッシュ(全クライアントで共有)
    private static Cache sHttpCache;

    /**
     * Synchronized because clients can be created from several threads at once, and only one Cache
     * object should own a directory. All cached clients share the instance this returns.
     */
    private static synchronized Cache getHttpCache() {
        // キャッシュの保存設定
        File cacheFile = new File(appContext.getCacheDir().getAbsolutePath(), "HttpCache");
        // Creates the Cache on first use, and replaces it if the cache directory path has changed
        // since it was built; otherwise it returns the existing one.
        if (sHttpCache == null || !sHttpCache.directory().equals(cacheFile)) {
            // 10 * 1024 * 1024 is 10,485,760 bytes. OkHttp evicts older entries once the directory
            // grows past this size.
            sHttpCache = new Cache(cacheFile, 10 * 1024 * 1024); // 10MB
        }
        return sHttpCache;
    }

    // 基本Call用(各種ヘッダー設定なし)
    public static KuraApiClient getClient(String baseUrl, long timeout) {
        // All flags are off: requests get only the User-Agent header, with no token, no UUID
        // headers and no cache.
        return createClient(baseUrl, false, false, false, false, false,0, timeout);
    }

    // UUID連結(kabuUuid設定有り)
    public static KuraApiClient getClientUuid(String baseUrl, long timeout) {
        // Adds the "Uuid" header from kabuUUID when it is not empty; it sends no token.
        return createClient(baseUrl, false, false, true, false, false,0, timeout);
    }

    // UUID連結(kabuUuid設定あり)、Auth設定あり
    public static KuraApiClient getClientUuidWithAuth(String baseUrl, long timeout) {
        // Combines the bearer token, with a refresh if needed, and the "Uuid" header.
        return createClient(baseUrl, true, false, true, false, false,0, timeout);
    }

    // キャッシュコントロール(kabuUuid設定なし、Auth設定なし、HTTPキャッシュの保存有り、)
    public static KuraApiClient getClientUseCache(String baseUrl, long timeout, int useSec) {
        // useSec becomes the max-age written onto each network response, so a repeat GET is served
        // from disk for that many seconds. For example, 600 gives 10 minutes.
        return createClient(baseUrl, false, false, false, false, true, useSec, timeout);
    }

    // Auth接続用	（ヘッダの中で、キャッシュコントロールのみがない）
    public static KuraApiClient getClientWithAuth(String baseUrl, long timeout) {
        // The variant most endpoints use. It refreshes the token if it is invalid and then sends
        // "Authorization: Bearer ...".
        return createClient(baseUrl, true, false, false, false, false, 0, timeout);
    }

    // Auth接続用、キャッシュコントロール設定あり
    public static KuraApiClient getClientWithAuthUseCache(String baseUrl, long timeout, int useSec) {
        // Same as getClientWithAuth, but responses are also stored in the shared cache for useSec
        // seconds.
        return createClient(baseUrl, true, false, false, false, true, useSec, timeout);
    }

    // App-Uuid連結(app-uuid設定有り)
    public static KuraApiClient getClientAppUuid(String baseUrl, long timeout) {
        // Adds the "app-uuid" header from kuraUUID when it is not empty; it sends no token.
        return createClient(baseUrl, false, false, false, true, false, 0, timeout);
    }

    // Uuid連結(kabuUuid設定有り)、アプリUuid連結(app-uuid設定有り)
    public static KuraApiClient getClientKabuUuidAndAppUuid(String baseUrl, long timeout) {
        // Sends both UUID headers and no token. The ticket, meal-ticket and voucher endpoints use
        // this variant.
        return createClient(baseUrl, false, false, true, true, false, 0, timeout);
    }

    // app-uuid設定あり、Auth設定あり
    public static KuraApiClient getClientAppUuidWithAuth(String baseUrl, long timeout) {
        // Sends the bearer token together with the "app-uuid" header.
        return createClient(baseUrl, true, false, false, true, false, 0, timeout);
    }

    /**
     * Builds a new OkHttpClient and Retrofit proxy on every call, so each endpoint invocation gets
     * its own connection settings. Only the HTTP Cache is shared. The flags map one-to-one onto
     * AuthInterceptor. useSec matters only when useCache is true; callers pass 0 otherwise.
     */
    private static KuraApiClient createClient(String baseUrl,
                                              final boolean isWithAuth,
                                              final boolean isExternal,
                                              final boolean isKabuUuid,
                                              final boolean isAppUuid,
                                              boolean useCache,
                                              final int useSec,
                                              long timeout) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // A fresh builder has no application interceptors yet, so the list starts empty before the
        // common header interceptor is added.
        builder.interceptors().clear();

        // タイムアウト設定
        if (timeout != 0) {
            // timeout is in seconds and applies separately to connect, write and read. For
            // example, 30 allows up to 30 s for each phase. When it is 0, OkHttp's default
            // timeouts stay in place.
            builder.connectTimeout(timeout, TimeUnit.SECONDS)
                    .writeTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(timeout, TimeUnit.SECONDS).build();
        }

        // 共通ヘッダー用のインターセプター
        builder.addInterceptor(new AuthInterceptor(isWithAuth, isExternal, isKabuUuid, isAppUuid));

        // キャッシュ設定あり、キャッシュコントロール有り
        if (useCache) {
            // Only the cached variants attach the shared disk cache; the other clients have no
            // cache and always go to the network.
            Cache cache = getHttpCache();

            // Registered as a network interceptor, so it runs only when a request actually reaches
            // the server. Responses served from the cache skip it.
            Interceptor networkCache = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();

                    if (request.method().equals("GET")) {
                        Request builder = request.newBuilder()
                                .header("Cache-Control", "only-if-cached")
                                .build();
                    }

                    Response originalResponse = chain.proceed(request);
                    // Overwrites the server's Cache-Control so that OkHttp stores the response as
                    // fresh for useSec seconds. For example, getShopBanners passes 3600, so the
                    // same GET is answered from disk for one hour.
                    return originalResponse.newBuilder()
                            .header("Cache-Control", "public, max-age=" + useSec)
                            .build();
                }
            };

            // ネットワークインターセプターとキャッシュを設定する
            builder.addNetworkInterceptor(networkCache).cache(cache).build();
        }

        // GSON
        Gson gson = new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        // Skips only fields declared on RealmObject itself. Fields of model
                        // subclasses are still serialized, but Realm's internal base fields are
                        // kept out of the JSON.
                        return f.getDeclaringClass().equals(RealmObject.class);
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        // No whole class is excluded; filtering happens per field above.
                        return false;
                    }
                })
                .serializeNulls() // nullを無視しない
                .create();

        // Retrofit generates a KuraApiClient implementation whose calls run through the client
        // built above and convert bodies with the Gson configured here. Because of serializeNulls,
        // null fields are sent as explicit JSON nulls.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                // GSONを利用する
                .addConverterFactory(GsonConverterFactory.create(gson))
                // intefaceだけでシンプルにクライアントが作れる
                .build()
                .create(KuraApiClient.class);
    }


    /*
	* 認証インターセプター
	* 利用する場合はOkhttpを生成する際にaddInterceptorメソッドで処理を追加する。(通信の処理自体はAPIから)
	*/
    private static class AuthInterceptor implements Interceptor {

        /**
         * The four flags are fixed at construction, so one interceptor instance always applies the
         * same header policy to every request of its client.
         */
        private boolean isWithAuth	= false;	// 認証処理を行うか
        private boolean isExternal	= false;	// 外部APIか？
        private boolean isKabuUuid = false;     // Uuid設定を行うか
        private boolean isAppUuid = false;      // アプリUuid設定を行うか

        public AuthInterceptor(boolean isWithAuth, boolean isExternal, boolean isKabuUuid, boolean isAppUuid) {
            this.isWithAuth	= isWithAuth;
            this.isExternal	= isExternal;
            this.isKabuUuid	= isKabuUuid;
            this.isAppUuid	= isAppUuid;
        }

        /**
         * Runs once per request. It clears the timeout flag, builds the User-Agent, refreshes the
         * token if needed, reads the token and UUIDs from preferences, rewrites the headers, and
         * then proceeds. A socket timeout is recorded and logged before the exception is passed
         * on.
         */
        @Override
        public Response intercept(Chain chain) throws IOException {
            // The placeholders are filled in below. For example, versionName "2.1.0" gives
            // "WELLEVEX.KURA/2.1.0/Android/<Build.PRODUCT>". If the package lookup fails, the literal
            // "{VersionName}" and "{ProductName}" stay in the header.
            final String USER_AGENT = "WELLEVEX.KURA/{VersionName}/Android/{ProductName}";

            // リクエストURL取得
            String requestUrl = chain.request().url().toString();
            URL url = null;
            try {
                // The path is taken here, before the request runs, because the timeout handler
                // below needs it for the log entry.
                url = new URL(requestUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            String path = url.getPath();

            // タイムアウトフラグリセット
            kuraPrefs.setIsConnectionTimeout(false);

            // ユーザーエージェントを生成する
            String userAgent = USER_AGENT;
            try {
                // パッケージのバージョン名を取得
                String appVersion = String.valueOf(appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName);

                // 埋め込み
                userAgent = userAgent.replace("{VersionName}", appVersion);
                userAgent = userAgent.replace("{ProductName}", String.valueOf(Build.PRODUCT));
            } catch (Exception e) {
                LogUtil.i(e.toString());
            }

            // Token取得
            KuraTokenHelper kuraTokenHelper = KuraTokenHelper.getInstance();
            // Runs only for auth clients, and only when the helper reports the token as invalid.
            // It is called inline, before the token is read from preferences, so a token stored by
            // the refresh is the one sent.
            if (isWithAuth && !kuraTokenHelper.isValidToken()) {
                // トークン認証の処理
                kuraTokenHelper.refreshTokenSync(true);
            }

            // アクセストークン取得
            String accessToken = kuraPrefs.getAccessToken();
            // Built even when the token is empty, but it is attached only when the token is
            // non-empty and auth is requested.
            String authorization = "Bearer " + accessToken;

            // Uuid取得
            String uuid = kuraPrefs.getKabuUUID();

            // リクエスト生成
            Request.Builder builder = chain.request().newBuilder();

            // Uuid設定あり、Uuidの変数が空じゃない場合に設定
            if (isKabuUuid && !uuid.isEmpty()) {
                // header() replaces any existing "Uuid" header instead of adding a second one. An
                // empty kabuUUID means the header is left out rather than sent blank.
                builder.header("Uuid", uuid);
            }

            // アプリUuid取得
            String appUuid = kuraPrefs.getKuraUUID();

            // app-uuid設定あり、app-uuidの変数が空じゃない場合に設定
            if (isAppUuid && !appUuid.isEmpty()) {
                // Likewise, an empty kuraUUID leaves "app-uuid" off the request.
                builder.header("app-uuid", appUuid);
            }

            // 認証処理が有り、アクセストークンが空じゃない場合に設定
            if (isWithAuth && !accessToken.isEmpty()) {
                // Authorization is added only when auth is requested and a token exists. If the
                // refresh left no token, the request goes out without Authorization, and the
                // server decides the outcome. method() sets the original method and body again
                // unchanged.
                builder
                        .header("Authorization", authorization)
                        .header("User-Agent", userAgent)
                        .method(chain.request().method(), chain.request().body());
            } else {
                // Every request gets the User-Agent, with or without a token.
                builder
                        .header("User-Agent", userAgent)
                        .method(chain.request().method(), chain.request().body());
            }

            // リクエスト生成
            Request request = builder.build();

            // ----------------------------------------------
            // APIコールを実行
            // ----------------------------------------------
            // requestを実行し、SocketTimeoutExceptionがthrowされたらエラー処理
            try {
                // The flag was reset at the start of this call, so after a successful response it
                // reads false.
                return chain.proceed(request);
            }
            catch (SocketTimeoutException e) {
                // [タイムアウトした時の処理]
                e.printStackTrace();
                // On a timeout, the preference flag is set so callers can tell a timeout apart
                // from other network failures. An app log entry then records the endpoint path
                // with the current member ID and UUID.
                LogUtil.d("SocketTimeoutException!!!");

                // タイムアウトフラグ
                kuraPrefs.setIsConnectionTimeout(true);

                // API_CONNECTION_TIMEOUTログ送信
                int member_id = kuraPrefs.getMemberId();
                // Member ID and UUID are read at the moment of the timeout, so the log reflects
                // whoever is signed in then.
                LogUtil.d("member_id: " + member_id);

                String uuidStr = kuraPrefs.getKuraUUID();
                LogUtil.d("uuid: " + uuidStr);

                // とりあえず、API_CONNECTION_TIMEOUTでログ送信
                EventUtil.createLog(appContext, uuidStr, member_id, path, null, null, "api_connection_timeout", null);

                // Wrapped as an IOException whose cause is the SocketTimeoutException, so
                // Retrofit's failure callback receives it through the normal IOException path.
                throw new IOException(e);
            }
        }
    }

    /* *****************************************
	* **************　API　*******************
	* ***************************************** */

    public Call<LoginResponse> getAccessToken(String loginId, String password) {
        // The token endpoint uses the plain client, with no Authorization header, because this
        // call is how a token is obtained in the first place.
        long timeout_sec = KuraApplication.getTimeoutSec("v1/customer/accesstoken");			// タイムアウト時間取得
        return KuraApiHelper.getClient(apiKuraServer, timeout_sec).getAccessToken(loginId, password);
    }

    public Call<LoginResponse> login(String email, String password) {
        // Same request as getAccessToken, which treats the email as the login ID.
        return getAccessToken(email, password);
    }

    /**
     * Shares the timeout key of getAccessToken and sends the full set of credential fields through
     * the plain client.
     */
    public Call<LoginResponse> login(String grantType, String email, String password, String clientId, String clientSecret, String scope) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/customer/accesstoken");
        return KuraApiHelper.getClient(apiKuraServer, timeout_sec).login(grantType, email, password, clientId, clientSecret, scope);
    }

    /**
     * Password reset requests go to the auth server without a token, since the user is not signed
     * in.
     */
    public Call<JsonObject> sendPasswordAuth(String email) {
        long timeout_sec = KuraApplication.getTimeoutSec("1/member/password-auth/send.json");
        return KuraApiHelper.getClient(apiWellevexAuthServer, timeout_sec).sendPasswordAuth(email);
    }

    public Call<JsonObject> modifyPasswordAuth(String authCode, String password) {
        long timeout_sec = KuraApplication.getTimeoutSec("1/member/password-auth/modify.json");
        return KuraApiHelper.getClient(apiWellevexAuthServer, timeout_sec).modifyPasswordAuth(authCode, password);
    }

    /**
     * The timeout key names the endpoint path and is resolved separately for each call, so timeout
     * settings changed between calls take effect on the next one.
     */
    public Call<WaitInfoResponse> getWaitInfo(String shopId) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/external/wait-info");
        return getClientWithAuth(apiKuraServer, timeout_sec).getWaitInfo(shopId);
    }

    /**
     * numberOfPersons is passed as a String to the client interface.
     */
    public Call<ExternalReservationResponse> externalReceive(String shopId, String numberOfPersons) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/external/receive");
        return getClientWithAuth(apiKuraServer, timeout_sec).externalReceive(shopId, numberOfPersons);
    }

    public Call<JsonObject> externalCancel(String reserveId) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/external/cancel");
        return getClientWithAuth(apiKuraServer, timeout_sec).externalCancel(reserveId);
    }

    /**
     * Account creation carries the app-uuid header but no token, because no account exists yet.
     */
    public Call<CreateKuraResponse> createKuraAccount(String password, String name, String email, String zipCode, String sex, String dateOfBirth, Integer mailMagazine) {
        long timeout_sec = KuraApplication.getTimeoutSec("v2/customer/create");			        // タイムアウト時間取得
        return getClientAppUuid(apiKuraServer, timeout_sec).createKuraAccount(password, name, email, zipCode, sex, dateOfBirth, mailMagazine);
    }

    public Call<CreateKuraResponse> changeKuraAccount(Integer mailMagazine) {
        long timeout_sec = KuraApplication.getTimeoutSec("1/member/user/change.json");			// タイムアウト時間取得
        // This and the overload below both use the same timeout key and the authenticated
        // auth-server client.
        return getClientWithAuth(apiWellevexAuthServer, timeout_sec).changeKuraAccount(mailMagazine);
    }

    public Call<CreateKuraResponse> changeKuraAccount(String password, String nameKana, String zipCode, String sex, String dateOfBirth, Integer mailMagazine) {
        long timeout_sec = KuraApplication.getTimeoutSec("1/member/user/change.json");			// タイムアウト時間取得
        return getClientWithAuth(apiWellevexAuthServer, timeout_sec).changeKuraAccount(password, nameKana, zipCode, sex, dateOfBirth, mailMagazine);
    }

    public Call<ReservationResponse> createReservation(Integer shopId, Integer departmentId, Integer numberOfPersons, String reservationAt) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/reservation/create");		        // タイムアウト時間取得
        return getClientWithAuth(apiKuraServer, timeout_sec).createReservation(shopId, departmentId, numberOfPersons, reservationAt);
    }

    public Call<ReservationResponse> cancelReservation(Integer reservationId) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/reservation/cancel");		        // タイムアウト時間取得
        return getClientWithAuth(apiKuraServer, timeout_sec).cancelReservation(reservationId);
    }

    public Call<JsonObject> createFavoriteShop(Integer shopId) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/customer/myshop/create");	        // タイムアウト時間取得
        return getClientWithAuth(apiKuraServer, timeout_sec).createFavoriteShop(shopId);
    }

    public Call<JsonObject> cancelFavoriteShop(Integer shopId) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/customer/myshop/cancel");		    // タイムアウト時間取得
        return getClientWithAuth(apiKuraServer, timeout_sec).cancelFavoriteShop(shopId);
    }

    public Call<JsonObject> sendEmailAuth(String email) {
        long timeout_sec = KuraApplication.getTimeoutSec("1/member/email-auth/send.json");		// タイムアウト時間取得
        return getClientWithAuth(apiWellevexAuthServer, timeout_sec).sendEmailAuth(email);
    }

    public Call<JsonObject> modifyEmailAuth(String email) {
        long timeout_sec = KuraApplication.getTimeoutSec("1/member/email-auth/modify.json");		// タイムアウト時間取得
        return getClientWithAuth(apiWellevexAuthServer, timeout_sec).modifyEmailAuth(email);
    }

    public Call<PasswordCheckResponse> checkPasswordStrength(String password) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/customer/password");		        // タイムアウト時間取得
        return getClient(apiKuraServer, timeout_sec).checkPasswordStrength(password);
    }

    public Call<JsonObject> getMemberExists(String email) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/customer/exist");		            // タイムアウト時間取得
        return getClient(apiKuraServer, timeout_sec).getMemberExists(email);
    }

    public Call<AppLogsData> sendAppLogs(JsonObject data) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/app/logs");		                // タイムアウト時間取得
        return getClient(apiKuraServer, timeout_sec).sendAppLogs(data);
    }

    public Call<EmployeeAuth> getEmployeeAuth(String employee_id, String password) {
        long timeout_sec = KuraApplication.getTimeoutSec("v2/kura-corpo/employee/auth");        // タイムアウト時間取得
        return getClientWithAuth(apiKuraServer, timeout_sec).getEmployeeAuth(employee_id, password);
    }

    public Call<JsonObject> getEmailVerify() {
        long timeout_sec = KuraApplication.getTimeoutSec("1/member/user/email_verify.json");    // タイムアウト時間取得
        return getClientWithAuth(apiWellevexAuthServer, timeout_sec).getEmailVerify();
    }

    public Call<SmartphoneOrderAuthToken> getSmartphoneOrderAuthToken(Integer memberId, String dateOfBirth, Integer sex) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/smart-order/auth/token");          // タイムアウト時間取得
        // Needs both the bearer token and app-uuid; the result is an auth token for the smartphone
        // order service.
        return getClientAppUuidWithAuth(apiKuraServer, timeout_sec).getSmartphoneOrderAuthToken(memberId, dateOfBirth, sex);
    }

    public Call<JsonObject> getSmartphoneOrderAuth(String authKey, JsonObject body) {
        long timeout_sec = KuraApplication.getTimeoutSec("app_order/auth/v1/");          // タイムアウト時間取得
        // Targets the smartphone order server; the caller supplies authKey instead of a bearer
        // token.
        return getClientAppUuid(apiSmartphoneOrderServer, timeout_sec).getSmartphoneOrderAuth(authKey, body);
    }

    public Call<JsonObject> registerUserCooperation(String token) {
        long timeout_sec = KuraApplication.getTimeoutSec("1/member/ep_login_relate/create.json");		    // タイムアウト時間取得
        // The only endpoint that sends the clientId loaded in init().
        return getClientWithAuth(apiWellevexAuthServer, timeout_sec).registerUserCooperation(clientId, token);
    }

    public Call<ShoplistResponse> getShoplist(String last_updated) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/shop/difference-update");		    // タイムアウト時間取得
        // last_updated lets the server return only shop changes made after that point.
        return getClient(apiKuraServer, timeout_sec).getShoplist(last_updated);
    }

    public Call<BannerResponse> getKuraBanner() {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/notification/banner-image");		// タイムアウト時間取得
        // Cached for 600 s: repeat banner fetches within 10 minutes are served from disk without a
        // network call.
        return getClientUseCache(apiKuraServer, timeout_sec, 600).getKuraBanner();
    }

    public Call<CreateResponse> getUserInfo() {
        // This timeout key includes the query string, so the timeout setting must use the same key
        // to match.
        long timeout_sec = KuraApplication.getTimeoutSec("1/member/user/get.json?scope=all");		// タイムアウト時間取得
        return getClientWithAuth(apiWellevexAuthServer, timeout_sec).getUserInfo();
    }

    public Call<NearestShoplistResponse> getNearestShoplist(double latitude, double longitude) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/shop/search");		                // タイムアウト時間取得
        // Authenticated and cached for 600 s, so repeat searches with the same coordinates within
        // that window are answered from cache.
        return getClientWithAuthUseCache(apiKuraServer, timeout_sec, 600).getNearestShoplist(latitude, longitude);
    }

    public Call<JsonObject> getReservationNearestTime(String shop_ids) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/reservation/shortest-times");		// タイムアウト時間取得
        return getClientWithAuth(apiKuraServer, timeout_sec).getReservationNearestTime(shop_ids);
    }

    public Call<ShopDetailResponse> getShopDetail(String shopId) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/shop/detail");		                // タイムアウト時間取得
        return getClientWithAuth(apiKuraServer, timeout_sec).getShopDetail(shopId);
    }

    public Call<JsonObject> getShopAvailableDays(String shopId, String departmentId) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/reservation/available-days");		// タイムアウト時間取得
        return getClientWithAuth(apiKuraServer, timeout_sec).getShopAvailableDays(shopId, departmentId);
    }

    public Call<JsonObject> getShopAvailableDayAll(String shopId, String departmentId, String reservationDate) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/reservation/available-times");		// タイムアウト時間取得
        return getClientWithAuth(apiKuraServer, timeout_sec).getShopAvailableDayAll(shopId, departmentId, reservationDate);
    }

    public Call<ReservationResponse> getReservationAll() {
        long timeout_sec = KuraApplication.getTimeoutSec("v2/reservation/reconfirm");		    // タイムアウト時間取得
        return getClientWithAuth(apiKuraServer, timeout_sec).getReservationAll();
    }

    public Call<FavoriteShopResponse> getFavoriteShop() {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/customer/myshop");		            // タイムアウト時間取得
        return getClientWithAuth(apiKuraServer, timeout_sec).getFavoriteShop();
    }

    public Call<ShopBannerResponse> getShopBanners(String shop_id) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/shop/image");		                // タイムアウト時間取得
        // Shop images are cached the longest here, 3600 s.
        return getClientWithAuthUseCache(apiKuraServer, timeout_sec, 3600).getShopBanners(shop_id);
    }

    public Call<ResponseBody> getMessageData(String last_updated) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/notification/master-message");		// タイムアウト時間取得
        // Returns a raw ResponseBody; the caller parses it.
        return getClient(apiKuraServer, timeout_sec).getMessageData(last_updated);
    }

    public Call<ResponseBody> getAppConfigs() {
        // タイムアウト時間取得
        long timeout_sec = KuraApplication.getTimeoutSec("v1/app/configs");
        return getClient(apiKuraServer, timeout_sec).getAppConfigs();
    }

    public Call<ResponseBody> getSmartphoneOrderShopList() {
        // タイムアウト時間取得
        long timeout_sec = KuraApplication.getTimeoutSec("/app_order/shops/v1");
        // This key starts with "/", unlike most keys, so a timeout setting for it must include the
        // slash.
        return getClient(apiSmartphoneOrderServer, timeout_sec).getSmartphoneOrderShopList();
    }

    // テイクアウト(外スマ)の注文数取得
    public Call<OrderCountResponse> getTakeoutOrderNumber(String auth_key, int memberId) {
        // タイムアウト時間取得
        long timeout_sec = KuraApplication.getTimeoutSec("/api/order_count");
        // Goes to the takeout server with no token; auth_key is passed as a request argument
        // instead.
        return getClient(apiTakeoutServer, timeout_sec).getTakeoutOrderNumber(auth_key, memberId);
    }

    // テイクアウト(外スマ)のオーダー情報取得
    public Call<TakeoutOrderInfoResponse> getTakeoutOrderInformation(String auth_key, String shopId) {
        // タイムアウト時間取得
        long timeout_sec = KuraApplication.getTimeoutSec("/api/to_order_info");
        // Same server and authentication scheme as getTakeoutOrderNumber.
        return getClient(apiTakeoutServer, timeout_sec).getTakeoutOrderInformation(auth_key, shopId);
    }

    public Call<ShopCategoryResponse> getShopCategory(String shop_id, String department_id) {
        // タイムアウト時間取得
        long timeout_sec = KuraApplication.getTimeoutSec("v1/shop/category");
        return getClientWithAuth(apiKuraServer, timeout_sec).getShopCategory(shop_id, department_id);
    }

    public Call<JsonObject> getCustomerSync() {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/customer/sync");		            // タイムアウト時間取得
        return KuraApiHelper.getClientWithAuth(apiKuraServer, timeout_sec).getCustomerSync();
    }

    public Call<ReservationHistoryResponse> getReservationHistory(int offset, int limit) {
        // タイムアウト時間取得
        long timeout_sec = KuraApplication.getTimeoutSec("v1/reservation/history");
        // Logs the resolved timeout in seconds before building the client.
        Log.d("KuraApiHelper", "timeout:" + timeout_sec);

        return getClientWithAuth(apiKuraServer, timeout_sec).getReservationHistory(offset, limit);
    }

    public Call<ConsentResponse> getCustomerConsent() {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/customer/consent");
        return getClientWithAuth(apiKuraServer, timeout_sec).getCustomerConsent();
    }

    public Call<ConsentResponse> getCustomerConsentCreate(String termsVersion) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/customer/consent/create");
        return getClientWithAuth(apiKuraServer, timeout_sec)
                .getCustomerConsentCreate(termsVersion);
    }

    public Call<UuidCreateResponse> createUniqueId() {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/uuid/create");
        // UUID creation sends only app-uuid. It takes no token and no kabuUUID, which has not been
        // issued at this point.
        return getClientAppUuid(apiKuraServer, timeout_sec)
                .createUuid();
    }

    public Call<UuidSyncInfoResponse> getUuidSyncInfo() {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/uuid/sync/info");
        // Sends only the "Uuid" header, without a token.
        return getClientUuid(apiKuraServer, timeout_sec)
                .getUuidSyncInfo();
    }

    public Call<UuidSyncResponse> postUuidSync() {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/uuid/sync");
        // Sync needs both the token and the "Uuid" header.
        return getClientUuidWithAuth(apiKuraServer, timeout_sec)
                .postUuidSync();
    }

    public Call<TicketHandoverResponse> getTicketHandover() {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/ticket/handover");
        // The ticket, meal-ticket and voucher endpoints from here to the end all use
        // getClientKabuUuidAndAppUuid. They identify the device by both UUID headers rather than
        // by a bearer token.
        return getClientKabuUuidAndAppUuid(apiKuraServer, timeout_sec)
                .getTicketHandover();
    }

    public Call<TicketHandoverInfoResponse> postTicketHandoverInfo(String handoverCode, String handoverPin) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/ticket/handover/info");
        return getClientKabuUuidAndAppUuid(apiKuraServer, timeout_sec)
                .postTicketHandoverInfo(handoverCode, handoverPin);
    }

    public Call<TicketActivateResponse> postTicketActivate(String activationCode) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/ticket/activate");
        return getClientKabuUuidAndAppUuid(apiKuraServer, timeout_sec)
                .postTicketActivate(activationCode);
    }

    /**
     * ticketId and ticketCount are forwarded unchanged to build the ticket QR request.
     */
    public Call<TicketQrResponse> getTicketQr(int ticketId, int ticketCount) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/ticket/qr");
        return getClientKabuUuidAndAppUuid(apiKuraServer, timeout_sec)
                .getTicketQr(ticketId, ticketCount);
    }

    /**
     * offset and limit page through the voucher history.
     */
    public Call<VoucherHistoryResponse> getVoucherHistory(int offset, int limit) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/voucher/history");
        return getClientKabuUuidAndAppUuid(apiKuraServer, timeout_sec)
                .getVoucherHistory(offset, limit);
    }

    public Call<TicketHandoverActivateResponse> postTicketHandoverActivate(String handoverCode, String handoverPin) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/ticket/handover/activate");
        return getClientKabuUuidAndAppUuid(apiKuraServer, timeout_sec)
                .postTicketHandoverActivate(handoverCode, handoverPin);
    }

    public Call<MealTicketActivateResponse> postMealTicketActivate(String activationCode) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/mealticket/activate");
        return getClientKabuUuidAndAppUuid(apiKuraServer, timeout_sec)
                .postMealTicketActivate(activationCode);
    }

    public Call<MealTicketQrResponse> getMealTicketQr(int ticketId, int ticketCount) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/mealticket/qr");
        return getClientKabuUuidAndAppUuid(apiKuraServer, timeout_sec)
                .getMealTicketQr(ticketId, ticketCount);
    }

    public Call<AllVoucherListResponse> getAllVoucherList(int offset, int limit, int type) {
        long timeout_sec = KuraApplication.getTimeoutSec("v1/allvoucher");
        // type is forwarded with the paging values to filter the combined voucher list.
        return getClientKabuUuidAndAppUuid(apiKuraServer, timeout_sec)
                .getAllVoucherList(offset, limit, type);
    }

}
