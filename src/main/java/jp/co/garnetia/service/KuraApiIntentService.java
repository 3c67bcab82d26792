/*
 * Runs remote API calls for login and for fetching the shop list, and reports each outcome to
 * in-process receivers through LocalBroadcastManager. Each action method gets a Retrofit Call from
 * mHelper and enqueues it, so the work finishes in callbacks after the method has returned. A
 * login result with a body is broadcast under REGIST_ACCOUNT. A shop list with a body is first
 * upserted into Realm by saveShops and then broadcast under GET_SHOP_LIST. HTTP errors and call
 * failures go through sendApiError under API_ERROR, and the KuraApiIntentService_ subclass injects
 * mHelper and dispatches intents to the action methods.
 */
package jp.co.garnetia.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;

import jp.co.garnetia.model.api.KuraApiResponse;
import jp.co.garnetia.model.api.Shop;
import jp.co.garnetia.model.api.ShoplistResponse;
import jp.co.garnetia.util.LogUtil;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.ServiceAction;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@EIntentService
public class KuraApiIntentService extends IntentService {

    /**
     * Also passed to the IntentService constructor as the name of the worker thread.
     */
    private static final String TAG = KuraApiIntentService.class.getSimpleName();

    /**
     * Broadcast actions that receivers register for; REGIST_ACCOUNT carries login results, and
     * these strings differ from the intent actions the subclass dispatches on.
     */
    public static final String REGIST_ACCOUNT = "registAccount";
    public static final String GET_SHOP_LIST = "getShopList";
    public static final String API_ERROR = "kuraApiError";

    /**
     * Assigned by the subclass's init_ before afterInject runs; every action method depends on it
     * being set.
     */
    @Bean
    KuraApiHelper mHelper;

    public KuraApiIntentService() {
        super(TAG);
    }

    @AfterInject
    void afterInject() {
    }

    /**
     * Left empty: the subclass calls this first and then does the dispatch to login or getShoplist
     * itself.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @ServiceAction
    void login(String grantType,
               String email,
               String password,
               String clientId,
               String clientSecret,
               String scope) {

        sendResultReciver(REGIST_ACCOUNT, mHelper.login(grantType,
                                                       email,
                                                       password,
                                                       clientId,
                                                       clientSecret,
                                                       scope));
    }

    @ServiceAction
    void getShoplist(String targetDatetime) {
        Call<ShoplistResponse> call = mHelper.getShoplist(targetDatetime);
        call.enqueue(new Callback<ShoplistResponse>() {

            @Override
            public void onResponse(Call<ShoplistResponse> call, Response<ShoplistResponse> response) {
                // Only a successful response with a body is saved and broadcast. Any other HTTP
                // response is reported under API_ERROR.
                if (response.isSuccessful() && response.body() != null) {
                    LogUtil.i(response.body().toString());

                    // save realm
                    saveShops(response.body().getShoplist());

                    // send via LocalBroadcastManager
                    ShoplistResponse body = response.body();
                    // No component is set, so only receivers registered for GET_SHOP_LIST with
                    // LocalBroadcastManager see it; the whole body travels as the data extra.
                    Intent intent = new Intent();

                    intent.setAction(GET_SHOP_LIST);
                    intent.putExtra("result_code", body.getResultCode());
                    intent.putExtra("error_message", body.getErrorMessage());
                    intent.putExtra("data", body);

                    // The qualified this is needed because a plain this here would be the
                    // anonymous Callback, not a Context.
                    LocalBroadcastManager.getInstance(KuraApiIntentService.this).sendBroadcast(intent);
                } else {
                    sendApiError(response.toString());
                }
            }

            @Override
            public void onFailure(Call<ShoplistResponse> call, Throwable t) {
                LogUtil.i(t.toString());

                sendApiError(t.toString());
            }
        });

    }

    /**
     * Opens a Realm per call and upserts the list in one transaction, so a shop already stored
     * under the same primary key is replaced rather than duplicated; the finally block closes the
     * instance even if the write throws.
     */
    private void saveShops(RealmList<Shop> shops) {
        // realmへ保存する
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder(this).build());
        try {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(shops);
            realm.commitTransaction();
        } finally {
            realm.close();
        }
    }

    /**
     * Broadcasts a failed call under API_ERROR with its error_message.
     */
    private void sendApiError(String errorMessage) {
        Intent intent = new Intent();
        intent.setAction(API_ERROR);
        intent.putExtra("error_message", errorMessage);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Shared path for calls whose body extends KuraApiResponse: a non-null body is broadcast under
     * the given tag with its result_code, error_message and the body as data, whatever result_code
     * says, so receivers must check it themselves.
     */
    private <T extends KuraApiResponse> void sendResultReciver(final String tag, Call<T> call) {
        call.enqueue(new Callback<T>() {

            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Retrofit gives unsuccessful HTTP responses no body, so they are reported under
                // API_ERROR, as failures are.
                if (response.body() == null) {
                    sendApiError(response.toString());
                    return;
                }
                LogUtil.i(response.body().toString());

                KuraApiResponse result = response.body();
                final Intent intent = new Intent();

                intent.setAction(tag);
                intent.putExtra("result_code", result.getResultCode());
                intent.putExtra("error_message", result.getErrorMessage());
                intent.putExtra("data", result);
                LocalBroadcastManager.getInstance(KuraApiIntentService.this).sendBroadcast(intent);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                LogUtil.i(t.toString());
                sendApiError(t.toString());
            }
        });
    }

}
