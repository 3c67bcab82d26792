/*
 * Builds and caches a Retrofit client for the monitoring server's alive-check endpoint and hands
 * out calls to it. getAlive reads the per-endpoint timeout, and getClient either reuses the static
 * client or has createClient build one. The built client's OkHttp stack adds AuthInterceptor,
 * which stamps a User-Agent and records timeouts in KuraPreference. All state is static and
 * shared. mActivity must be set, as KuraApiAlive_ does from an Activity context, before the first
 * build, because the base URL and the User-Agent version both come from it.
 */
package jp.co.garnetia.service;

import android.app.Activity;
import android.os.Build;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import io.realm.RealmObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import jp.co.garnetia.R;
import jp.co.garnetia.data.KuraPreference;
import jp.co.garnetia.di.SharedPrefsProvider;
import jp.co.garnetia.util.EventUtil;
import jp.co.garnetia.util.KuraApplication;
import jp.co.garnetia.util.LogUtil;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

public class KuraApiAlive {

    /**
     * Set by KuraApiAlive_ from an Activity context. It supplies the base URL resource, the
     * package version and the context for event logging.
     */
    static Activity mActivity;

    /**
     * Read once when the class initializes, so it holds whatever
     * SharedPrefsProvider.kuraPreference was at that moment.
     */
    static KuraPreference kuraPrefs = SharedPrefsProvider.kuraPreference;

    private static KuraApiAliveClient mClient;

    //HttpLoggingInterceptorの生成
    private static HttpLoggingInterceptor mLogInterceptor = new HttpLoggingInterceptor();

    public interface KuraApiAliveClient {

        @GET("api/app/alive.json")
        Call<JsonObject> getAlive();
    }

    /**
     * APIクライアントの取得
     *
     * @return APIクライアント
     */
    public static KuraApiAliveClient getClient(long timeoutSec) {
        // The cached client ignores timeoutSec, so the timeout used on the first build applies to
        // every later call.
        if (mClient != null) {
            return mClient;
        }
        return createClient(timeoutSec);
    }

    /**
     * APIクライアントの生成
     *
     * @return APIクライアント
     */
    private static KuraApiAliveClient createClient(long timeoutSec) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.interceptors().clear();
        //OkHttpClientの生成
        if (timeoutSec != 0) {
            // A zero timeout leaves OkHttp's defaults in place. Any other value is used for
            // connect, write and read alike; for example, 5 gives 5 seconds each. The client built
            // here is discarded, and only the builder's settings carry into builder.build() below.
            builder.connectTimeout(timeoutSec, TimeUnit.SECONDS)
                    .writeTimeout(timeoutSec, TimeUnit.SECONDS)
                    .readTimeout(timeoutSec, TimeUnit.SECONDS)
                    .build();
        }
        // Runs as an application interceptor, so it sees each call once and can catch the socket
        // timeout thrown by proceed.
        builder.addInterceptor(new AuthInterceptor());
        // Specify Gson with setExclusionStrategies to exclude classes using
        // RealmObjects
        Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                // Skips fields declared by RealmObject itself, so Realm model subclasses convert
                // with only their own fields.
                return f.getDeclaringClass().equals(RealmObject.class);
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create();
        //Retrofitの生成
        mClient = new Retrofit.Builder()
                .baseUrl(mActivity.getString(R.string.api_monitoring_server))
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(KuraApiAliveClient.class);
        // Stored in the static field so getClient returns it next time. The base URL comes from
        // the api_monitoring_server string resource via mActivity.
        return mClient;
    }

    /**
     * Instance method over static state: every instance shares the one cached client.
     */
    public Call<JsonObject> getAlive() {
        // Get the timeout value configured for this API
        long timeout = KuraApplication.getTimeoutSec("api/app/alive.json");
        KuraApiAliveClient client = getClient(timeout);
        return client.getAlive();
    }


    /**
     * User-Agentヘッダを付与するインタセプター
     */
    private static class AuthInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String url = request.url().toString();
            URL gotUrl = null;
            try {
                gotUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // The path is used only in the timeout event log below.
            String path = gotUrl.getPath();

            // Cleared before every request, so the flag reflects only the latest call through this
            // client.
            kuraPrefs.setIsConnectionTimeout(false);

            // If looking up the package version throws, the empty catch lets the request go out
            // with the placeholders still in the header.
            String userAgent = "WELLEVEX.KURA/{VersionName}/Android/{ProductName}";
            try {
                userAgent = userAgent.replace("{VersionName}", String.valueOf(mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName));
                userAgent = userAgent.replace("{ProductName}", String.valueOf(Build.PRODUCT));
            } catch (Exception e) {
            }
            // header replaces any existing User-Agent rather than adding a second one; method and
            // body are carried over unchanged.
            Request lvCopyRequest = request.newBuilder()
                    .header("User-Agent", userAgent)
                    .method(request.method(), request.body())
                    .build();
            try {
                return chain.proceed(lvCopyRequest);
            } catch (SocketTimeoutException e) {
                // Only socket timeouts are handled here; other IOExceptions pass straight to the
                // caller. A timeout sets the flag, logs member id and UUID, and records an
                // api_connection_timeout event with the path. It is then rethrown wrapped in
                // IOException, so the call still fails with the timeout as its cause.
                e.printStackTrace();
                LogUtil.d("SocketTimeoutException!!!");
                kuraPrefs.setIsConnectionTimeout(true);

                // デバック用ロギング
                int memberId = kuraPrefs.getMemberId();
                LogUtil.d("member_id: " + memberId);
                String uuid = kuraPrefs.getKuraUUID();
                LogUtil.d("uuid: " + uuid);
                EventUtil.createLog(mActivity, uuid, memberId, path, null, null, "api_connection_timeout", null);

                throw new IOException(e);
            }
        }
    }
}
