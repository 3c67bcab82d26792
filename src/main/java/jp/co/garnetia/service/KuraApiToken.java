/*
 * Obtains and renews login tokens over a shared Retrofit client. Form-encoded POSTs send an email
 * and password for an access token, or a refresh token for a new one, and both return
 * LoginResponse objects. The client is created lazily with the timeout for the first request's
 * path, a Gson converter that skips RealmObject's own fields, and an interceptor that sets the
 * User-Agent and logs socket timeouts. The static context, assigned by the subclass, supplies the
 * base URL and app version, so it must be set before the first request.
 */
package jp.co.garnetia.service;

import android.content.Context;
import android.os.Build;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.realm.RealmObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import jp.co.garnetia.R;
import jp.co.garnetia.data.KuraPreference;
import jp.co.garnetia.di.SharedPrefsProvider;
import jp.co.garnetia.model.api.LoginResponse;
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
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 *
 * Access_Token Retrofit2
 * Reflesh_Token 共通化 Retrofit2 TokenClass
 *
 **/
public class KuraApiToken {

    /**
     * Set by the subclass to the application context; read for the base URL, the version name and
     * timeout logging.
     */
    static Context context;
    static KuraPreference kuraPrefs = SharedPrefsProvider.kuraPreference;

    private static KuraTokenClient mClient;
    private static HttpLoggingInterceptor mLogInterceptor;

    static {
        mLogInterceptor = new HttpLoggingInterceptor();
    }

    public static KuraTokenClient getClient(long timeoutSec) {

        // Later calls get the cached client whatever timeout they pass.
        if (mClient != null) {
            //既に作成されている

            return mClient;
        }
        return createClient(timeoutSec);
    }

    private static KuraTokenClient createClient(long timeoutSec) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.interceptors().clear();
        // With 0 the OkHttp defaults remain; any other value sets connect, write and read timeouts
        // to that many seconds.
        if(timeoutSec != 0) {
            builder.connectTimeout(timeoutSec, TimeUnit.SECONDS)
                    .writeTimeout(timeoutSec, TimeUnit.SECONDS)
                    .readTimeout(timeoutSec, TimeUnit.SECONDS)
                    .build();
        }
        builder.addInterceptor(new AuthInterceptor());

        Gson gson = new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        // Skips only fields whose declaring class is RealmObject itself, not those
                        // declared in its subclasses.
                        return f.getDeclaringClass().equals(RealmObject.class);
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .create();


        // The base URL comes from the api_kura_server string resource through the static context.
        mClient = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_kura_server))
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build().create(KuraTokenClient.class);


        return mClient;

    }

    public interface KuraTokenClient {
        @FormUrlEncoded
        @POST("v1/customer/accesstoken")
        Call<LoginResponse> getAccessToken(@Field("email") String email, @Field("password") String passwd);
        @FormUrlEncoded
        @POST("v1/customer/refreshtoken")
        Call<LoginResponse> getRefreshToken(@Field("refresh_token") String refresh);
    }

    public Call<LoginResponse> getRefreshToken(String refresh) {
        // Each wrapper looks up the timeout for its own path before getting the shared client.
        long timeoutSec = KuraApplication.getTimeoutSec("v1/customer/refreshtoken");
        return getClient(timeoutSec).getRefreshToken(refresh);
    }

    public Call<LoginResponse> getAccessToken(String email, String passwd) {
        long timeoutSec = KuraApplication.getTimeoutSec("v1/customer/accesstoken");
        return getClient(timeoutSec).getAccessToken(email, passwd);
    }

    private static class AuthInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            HashMap<String, String> header = new HashMap<>();
            Request request = chain.request();

            String path;

            // The URL path is captured before sending so a timeout can be logged against the
            // endpoint.
            URL url = null;
            try {
                url = new URL(String.valueOf(request.url()));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            path = url.getPath();

            // Cleared for each request and set again only if this request times out.
            kuraPrefs.setIsConnectionTimeout(false);
            header.put("User-Agent", "WELLEVEX.KURA/{VersionName}/Android/{ProductName}");

            String userAgentHeader = header.get("User-Agent");

            try {
                // Replaces the version and product placeholders. On failure the exception is
                // logged and the header keeps its placeholders.
                userAgentHeader = userAgentHeader.replace("{VersionName}", String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
                userAgentHeader = userAgentHeader.replace("{ProductName}", String.valueOf(Build.PRODUCT));
            } catch (Exception e) {
            	LogUtil.i(e.toString());
            }

            // Keeps the original method and body, replacing only the User-Agent.
            Request.Builder builder =  request.newBuilder()
                .header("User-Agent", userAgentHeader)
                .method(request.method(), request.body());

            Request requestWithUserAgent = builder.build();


            try {
                return chain.proceed(requestWithUserAgent);

            } catch (SocketTimeoutException socketTimeoutException){
                socketTimeoutException.printStackTrace();
                LogUtil.d("SocketTimeoutException!!!");
                // Records the timeout in preferences, then logs an api_connection_timeout event
                // with the member id, UUID and path.
                kuraPrefs.setIsConnectionTimeout(true);

                int member_id = kuraPrefs.getMemberId();
                LogUtil.d("member_id: " + member_id);

				String uuid = kuraPrefs.getKuraUUID();
                LogUtil.d("uuid: " + uuid);

                EventUtil.createLog(context, uuid, member_id, path, null, null, "api_connection_timeout", null);

                // Rethrown as an IOException with the timeout as its cause, so Retrofit reports
                // the call as failed.
                throw new IOException(socketTimeoutException);
            }
        }
    }

}
