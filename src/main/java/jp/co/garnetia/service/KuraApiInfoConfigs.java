/*
 * Fetches two JSON settings files from a static base URL through one shared Retrofit client and
 * returns the raw response bodies for callers to parse. The client is built once, on first use,
 * with the per-path timeout looked up by the wrapper method. It also gets a Gson converter that
 * skips fields declared on RealmObject and an interceptor that sets the User-Agent and reports
 * socket timeouts. The activity and base URL are static, so init() must have run, after the
 * subclass sets mActivity, before the first request builds the client.
 */
package jp.co.garnetia.service;

import android.app.Activity;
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
import jp.co.garnetia.util.EventUtil;
import jp.co.garnetia.util.KuraApplication;
import jp.co.garnetia.util.LogUtil;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 *
 * Retrofit2 アプリ設定・店舗ダイアログ情報取得クラス
 *
 */
public class KuraApiInfoConfigs {

    /**
     * Shared by every instance and by the static interceptor, which reads the version name and
     * logs timeout events through it.
     */
    static Activity mActivity;
    /**
     * Read in init(); it must be set before createClient runs, because it becomes the client's
     * base URL.
     */
    static String awsS3Server;
    static KuraPreference kuraPrefs = SharedPrefsProvider.kuraPreference;
    private static KuraApiInfoConfigsClient mClient;
    private static HttpLoggingInterceptor mLogInterceptor;

    static {
        mLogInterceptor = new HttpLoggingInterceptor();
    }

    void init() {
        awsS3Server = mActivity.getString(R.string.aws_s3_server);
    }

    /**
     * 作成済みのクライアントがあれば再利用する
     *
     * @return KuraApiInfoConfigsClient インスタンス
     */
    public static KuraApiInfoConfigsClient getClient(long timeoutSec) {

        // Once built, the client is returned for all later calls, so only the first caller's
        // timeout is applied.
        if (mClient != null) {
            //既に作成されている
        	return mClient;
        }
        return createClient(timeoutSec);
    }

    private static KuraApiInfoConfigsClient createClient(long timeoutSec) {
    	OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.interceptors().clear();
        // A timeout of 0 leaves OkHttp's default timeouts in place; any other value sets connect,
        // write and read timeouts to that many seconds.
        if(timeoutSec != 0) {
        	builder.connectTimeout(timeoutSec, TimeUnit.SECONDS)
            .writeTimeout(timeoutSec, TimeUnit.SECONDS)
            .readTimeout(timeoutSec, TimeUnit.SECONDS)
            .build();
        }

		builder.addInterceptor(new AuthInterceptor());//ユーザーエージェントを追加

        // Leaves out fields whose declaring class is RealmObject itself; fields declared in its
        // subclasses, and all classes, are kept.
        Gson gson = new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        return f.getDeclaringClass().equals(RealmObject.class);
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .create();

		// Stored in the static field so getClient reuses it from then on.
		mClient = new Retrofit.Builder()
                .baseUrl(awsS3Server)
                .client(builder.build())
				.addConverterFactory(GsonConverterFactory.create(gson))
				.build().create(KuraApiInfoConfigsClient.class);
        return mClient;

    }

    public interface KuraApiInfoConfigsClient {

        @GET("kuraapp_manual_setting/appConfig.json")
        Call<ResponseBody> getInfoConfigs();

        @GET("kuraapp_manual_setting/appPopupShoplist.json")
        Call<ResponseBody> getInfoShopDialog();
    }

    public Call<ResponseBody> getInfoConfigs() {
        // The timeout is looked up by the same relative path the endpoint uses.
        long timeoutSec = KuraApplication.getTimeoutSec("kuraapp_manual_setting/appConfig.json");
        return getClient(timeoutSec).getInfoConfigs();
    }

    public Call<ResponseBody> getInfoShopDialog() {
        long timeoutSec = KuraApplication.getTimeoutSec("kuraapp_manual_setting/appPopupShoplist.json");
        return getClient(timeoutSec).getInfoShopDialog();
    }


    private static class AuthInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            HashMap<String, String> header = new HashMap<>();
            Request request = chain.request();

            String path;

            // The URL path is captured before sending so the timeout log can name the endpoint.
            URL url = null;
            try {
                url = new URL(String.valueOf(request.url()));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            path = url.getPath();

            // The timeout flag is cleared at the start of every request, so it reflects only the
            // latest request through this interceptor.
            kuraPrefs.setIsConnectionTimeout(false);
            header.put("User-Agent", "WELLEVEX.KURA/{VersionName}/Android/{ProductName}");

            String userAgentHeader = header.get("User-Agent");

            try {
                // Fills the two placeholders with the app's version name and Build.PRODUCT; for
                // version name v and product p the header ends in v/Android/p. On any failure the
                // template is sent with its placeholders unreplaced.
                userAgentHeader = userAgentHeader.replace("{VersionName}", String.valueOf(mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName));
                userAgentHeader = userAgentHeader.replace("{ProductName}", String.valueOf(Build.PRODUCT));
            } catch (Exception e) {
            }

            // Only the User-Agent header changes; the method and body are copied from the original
            // request.
            Request requestWithUserAgent = request.newBuilder()
                    .header("User-Agent", userAgentHeader)
                    .method(request.method(), request.body())
                    .build();

            try {
                return chain.proceed(requestWithUserAgent);

            } catch (SocketTimeoutException socketTimeoutException) {
                socketTimeoutException.printStackTrace();
                LogUtil.d("SocketTimeoutException!!!");
                // On timeout, the flag is set and an api_connection_timeout event is logged with
                // the member id, UUID and URL path.
                kuraPrefs.setIsConnectionTimeout(true);

                int member_id = kuraPrefs.getMemberId();
                LogUtil.d("member_id: " + member_id);

                String uuid = kuraPrefs.getKuraUUID();
                LogUtil.d("uuid: " + uuid);
                EventUtil.createLog(mActivity, uuid, member_id, path, null, null, "api_connection_timeout", null);

                // Rethrown as an IOException with the timeout as its cause, so the call still
                // fails for the caller.
                throw new IOException(socketTimeoutException);
            }
        }
    }
}
