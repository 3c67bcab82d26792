/*
 * Obtains a per-install unique ID (UUID) from the server, keeps it in preferences and links it to
 * the logged-in account. checkDeviceId compares the current Android ID with the stored one, clears
 * the stored UUID on a mismatch, then calls createKabuUuid. createKabuUuid either requests a new
 * UUID or, when a UUID exists but is unsynced and an access token is stored, goes to postUuidSync.
 * postUuidSync falls back to getUuidSyncInfo when linking fails, and getUuidSyncInfo can clear the
 * UUID and restart createKabuUuid once, guarded by isRetry. Every path that calls onFinish on the
 * optional listener then sets it to null.
 */
package jp.co.garnetia.helper;

import android.app.Activity;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.Objects;

import jp.co.garnetia.MainActivity;
import jp.co.garnetia.R;
import jp.co.garnetia.data.KuraPreference;
import jp.co.garnetia.di.SharedPrefsProvider;
import jp.co.garnetia.model.api.KuraApiError;
import jp.co.garnetia.model.api.UuidCreateResponse;
import jp.co.garnetia.model.api.UuidSyncInfoResponse;
import jp.co.garnetia.model.api.UuidSyncResponse;
import jp.co.garnetia.service.KuraApiHelper;
import jp.co.garnetia.util.LogUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 固有IDの発行と初期連携を行う
 */
public class KabuUUIDHelper {

    /**
     * Read for the ContentResolver in checkDeviceId and for string resources in the soft-deleted
     * alert, where it is also cast to MainActivity, so those paths need it non-null.
     */
    Activity activity;

    /**
     * Static, so every helper instance reads and writes the same preference store, taken once when
     * the class is initialised.
     */
    static KuraPreference kuraPrefs = SharedPrefsProvider.kuraPreference;

    /**
     * Supplies the three asynchronous calls: UUID creation, sync, and sync status.
     */
    KuraApiHelper mApiHelper;

    /**
     * Used only by the soft-deleted-UUID branch of getUuidSyncInfo.
     */
    DialogHelper mDialogHelper;

    /// 処理状態
    private KabuUUIDListener mListener;

    /// チケット利用できるか
    private boolean hasTicket = false;

    /// ミールチケット利用できるか
    private boolean hasMealTicket = false;

    /**
     * Set before each clear-and-recreate retry in getUuidSyncInfo and never cleared in this class,
     * so one helper instance retries at most once.
     */
    private boolean isRetry = false;

    /**
     * Each API step calls onStart, so a single flow can report onStart two or three times (create,
     * sync, status) before its one onFinish.
     */
    public interface KabuUUIDListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onFinish();
    }

    /**
     * The listener is dropped after onFinish, so set it again before starting another flow to
     * receive callbacks.
     */
    public void setKabuUUIDListener(KabuUUIDListener listener) {
        this.mListener = listener;
    }

    /**
     * 端末のユニークIDを取得して、保存済みの端末IDと一致しない場合は固有IDをリセットする
     */
    public void checkDeviceId() {

        // 端末情報取得
        String device_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // On first run nothing is stored, so the current ID is saved here and the comparison below
        // then matches.
        if (kuraPrefs.getDeviceId().isEmpty()) {
            kuraPrefs.setDeviceId(device_id);
        }

        // すでに端末情報は登録済んでいる場合、再度比較する。もし、今の端末情報と保存されてる情報と一致しない場合リセットする。
        if (!kuraPrefs.getKabuUUID().isEmpty()) {
            String storedDeviceId = kuraPrefs.getDeviceId();
            // An empty stored ID is compared as null. Example: stored "abc", current "xyz" gives a
            // mismatch, so "xyz" is saved, the UUID is cleared and the sync flag is reset, and
            // createKabuUuid then requests a fresh UUID.
            if (!Objects.equals(device_id, storedDeviceId.length() <= 0 ? null : storedDeviceId)) {
                kuraPrefs.setDeviceId(device_id);
                kuraPrefs.setKabuUUID("");
                kuraPrefs.setIsUuidSync(false);
            }
        }
        // Runs whether or not a reset happened; createKabuUuid decides what to do from the stored
        // UUID.
        createKabuUuid();
    }

    /**
     * uuidが未取得の場合 apiからuuidを取得してプリファレンスに保持する
     * 取得済みで未連携かつログイン済みの場合は連携APIをコールする
     */
    public void createKabuUuid() {
        // The token is captured now and the callback uses this snapshot, so a login that happens
        // during the request is not seen.
        final String accessToken = kuraPrefs.getAccessToken();
        // With a UUID already stored, the method returns without any listener callback unless it
        // goes on to sync.
        if (!kuraPrefs.getKabuUUID().isEmpty()) {
            if (!kuraPrefs.getIsUuidSync() && !accessToken.isEmpty()) {
                postUuidSync();
            }
            return;
        }
        if (mListener != null) {
            mListener.onStart();
        }
        // Asynchronous, so this method returns before any preference is written.
        mApiHelper.createUniqueId()
                .enqueue(new Callback<UuidCreateResponse>() {
                    @Override
                    public void onResponse(Call<UuidCreateResponse> call, Response<UuidCreateResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // A null or empty UUID leaves preferences untouched, and the check
                                // below then reports failure.
                                if (response.body().getUuid() != null && !response.body().getUuid().equals("")) {
                                    kuraPrefs.setKabuUUID(response.body().getUuid());

                                    LogUtil.d("固有ID取得完了");
                                    if (accessToken != null && !accessToken.isEmpty()) {
                                        // ログイン済みの場合は連携APIをコール
                                        postUuidSync();
                                    } else {
                                        if (mListener != null) {
                                            mListener.onSuccess();
                                            mListener.onFinish();
                                            mListener = null;
                                        }
                                    }
                                }
                            }
                        }
                        // This catches every outcome that left no stored UUID: an HTTP error, a
                        // null body or a blank UUID. The success paths have already nulled the
                        // listener or stored a UUID, so this does not fire a second time.
                        if (mListener != null && kuraPrefs.getKabuUUID().isEmpty()) {
                            // 固有ID無しの場合結果に関わらず通信失敗
                            mListener.onFail();
                            mListener.onFinish();
                            mListener = null;
                        }
                    }

                    @Override
                    public void onFailure(Call<UuidCreateResponse> call, Throwable t) {
                        // Transport or conversion failure: the stored UUID is unchanged.
                        LogUtil.i(t.toString());
                        if (mListener != null) {
                            mListener.onFail();
                            mListener.onFinish();
                            mListener = null;
                        }
                    }
                });
    }

    /**
     * 初期連携API
     * ログイントークンの認証情報からuuid(固有id)を判断する
     */
    private void postUuidSync() {
        // Another onStart follows the one from createKabuUuid in the same flow.
        if (mListener != null) {
            mListener.onStart();
        }
        mApiHelper.postUuidSync()
                .enqueue(new Callback<UuidSyncResponse>() {
                    @Override
                    public void onResponse(Call<UuidSyncResponse> call, Response<UuidSyncResponse> response) {
                        // The UUID returned here replaces the stored one, so the device adopts the
                        // server's account-linked ID.
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().getUuid() != null && !response.body().getUuid().equals("")) {
                                kuraPrefs.setKabuUUID(response.body().getUuid());
                                kuraPrefs.setIsUuidSync(true);
                                // Only a status of exactly 1 counts as available; any other value
                                // leaves the flag false.
                                hasTicket = response.body().getTicketStatus() == 1;
                                hasMealTicket = response.body().getMealTicketStatus() == 1;
                                LogUtil.d("固有ID連携完了");

                                if (mListener != null) {
                                    mListener.onSuccess();
                                    mListener.onFinish();
                                    mListener = null;
                                }
                            } else {
                                // 連携できなかった場合は連携ステータスを取得
                                getUuidSyncInfo();
                            }
                        } else {
                            // 連携できなかった場合は連携ステータスを取得
                            getUuidSyncInfo();
                        }
                    }

                    @Override
                    public void onFailure(Call<UuidSyncResponse> call, Throwable t) {
                        // A transport failure ends the flow with onFail without querying the sync
                        // status.
                        LogUtil.i(t.toString());
                        if (mListener != null) {
                            mListener.onFail();
                            mListener.onFinish();
                            mListener = null;
                        }
                    }
                });
    }

    /**
     * 初期連携ステータスAPI
     * チケットステータスを取得する
     */
    public void getUuidSyncInfo() {
        if (mListener != null) {
            mListener.onStart();
        }
        mApiHelper.getUuidSyncInfo()
                .enqueue(new Callback<UuidSyncInfoResponse>() {
                    @Override
                    public void onResponse(Call<UuidSyncInfoResponse> call, Response<UuidSyncInfoResponse> response) {
                        // レスポンスからエラーメッセージ取得
                        String errorMessage = "";
                        // Retrofit only fills errorBody for non-2xx responses, so a successful
                        // response skips this parsing.
                        if (response.errorBody() != null) {
                            Gson gson = new Gson();
                            try {
                                // Reading the error body consumes it, so it can only be read once
                                // here.
                                KuraApiError apiError = gson.fromJson(response.errorBody().string(), KuraApiError.class);
                                if (apiError != null && apiError.getError() != null && apiError.getError().getMessage() != null) {
                                    errorMessage = apiError.getError().getMessage();
                                }
                            } catch (IOException | JsonParseException e) {
                                e.printStackTrace();
                            }
                        }

                        if (response.isSuccessful() && response.body() != null) {

                            // All three statuses being 0 is treated as an unlinked UUID. The first
                            // time, it is discarded and recreated, which leads back through
                            // postUuidSync if logged in. After the retry, the flow ends as
                            // success.
                            if (response.body().getTicketStatus() == 0 && response.body().getMealTicketStatus() == 0 && response.body().getLoginStatus() == 0) {
                                if (!isRetry) {
                                    kuraPrefs.setKabuUUID("");
                                    kuraPrefs.setIsUuidSync(false);
                                    // Set before the restart so the next status check sees the
                                    // retry as spent.
                                    isRetry = true;
                                    // リトライ
                                    createKabuUuid();
                                } else {
                                    // 既にリトライ済みなら完了
                                    if (mListener != null) {
                                        mListener.onSuccess();
                                        mListener.onFinish();
                                        mListener = null;
                                    }
                                }
                            } else {
                                if (mListener != null) {
                                    mListener.onSuccess();
                                    mListener.onFinish();
                                    mListener = null;
                                }
                            }

                        } else if (response.code() == 401 && errorMessage.equals("Invalid Uuid.") && !isRetry) {
                            kuraPrefs.setKabuUUID("");
                            kuraPrefs.setIsUuidSync(false);
                            isRetry = true;
                            // リトライ
                            createKabuUuid();

                        } else if (response.code() == 401 && errorMessage.equals("The uuid is already soft deleted.")) {
                            // Tapping close switches to the home tab via MainActivity.gotoTab(0).
                            mDialogHelper.buildAlertDialog(activity.getString(R.string.kabu_api_error_title),
                                    activity.getString(R.string.kabu_api_account_invalid),
                                    null,
                                    null,
                                    activity.getString(R.string.kabu_api_error_close_button));
                            mDialogHelper.showAlertDialog(null, null);
                            mDialogHelper.setOnClickListener((dialog, which) -> ((MainActivity) activity).gotoTab(0));

                            // This path calls only onFinish, with neither onSuccess nor onFail.
                            if (mListener != null) {
                                mListener.onFinish();
                                mListener = null;
                            }
                        } else {
                            // レスポンスエラー
                            if (mListener != null) {
                                mListener.onFail();
                                mListener.onFinish();
                                mListener = null;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UuidSyncInfoResponse> call, Throwable t) {
                        LogUtil.i(t.toString());
                        if (mListener != null) {
                            mListener.onFail();

                            mListener.onFinish();
                            mListener = null;
                        }
                    }
                });
    }

    /**
     * Reflects only the last successful postUuidSync; false before one completes.
     */
    public boolean hasTicket() {
        return hasTicket;
    }

    public boolean hasMealTicket() {
        return hasMealTicket;
    }
}
