/*
 * Registers the user's member data with the Wellevex push service to start or stop delivery.
 * registerPushSdk builds a JSON block of blank guest values and sends it right away for a guest.
 * For a logged-in user it first fetches the profile through KuraApiHelper, and when starting also
 * the favorite shops. It then fills the block and sends it. registerSdk does the send and records
 * the outcome in the shared preferences and in the optional listener. A running flag on
 * MainActivity is set at the start and cleared when the flow ends, whether by an API failure or by
 * a reply from the push service. mApiHelper and mErrorHelper must be set before a logged-in call,
 * and RegisterPushSdkHelper_ sets them.
 */
package jp.co.garnetia.helper;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.wellevex.push.WellevexInstanceIDService;
import jp.co.wellevex.push.IResponse;
import jp.co.garnetia.MainActivity;
import jp.co.garnetia.data.KuraPreference;
import jp.co.garnetia.di.SharedPrefsProvider;
import jp.co.garnetia.model.api.CreateResponse;
import jp.co.garnetia.model.api.FavoriteShopResponse;
import jp.co.garnetia.service.KuraApiErrorHelper;
import jp.co.garnetia.service.KuraApiHelper;
import jp.co.garnetia.util.CommonUtil;
import jp.co.garnetia.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterPushSdkHelper {
    /**
     * Preference store shared by all instances and read once when the class loads.
     */
    static KuraPreference kuraPrefs = SharedPrefsProvider.kuraPreference;

    KuraApiHelper mApiHelper;
    KuraApiErrorHelper mErrorHelper;

    // お気に入り店舗情報
    private List<FavoriteShopResponse.Items> mFavoriteShopList = new ArrayList<>();
    // お気に入り店舗ID
    private List<String> mShopIds;

    /**
     * Receives the result of the next push registration. registerSdk drops it after a success but
     * keeps it after a failure.
     */
    private FcmPushHandleListener mListener;

    /**
     * Callback for the outcome of registerSdk; it is called from inside the push service's
     * response callback.
     */
    public interface FcmPushHandleListener {
        void onSuccess();

        void onFail();
    }

    public void setFcmPushHandleListener(FcmPushHandleListener listener) {
        this.mListener = listener;
    }

    /**
     * FirebasePush通知SDKへの登録
     *
     * @param isStart 配信開始/配信停止
     */
    public void registerPushSdk(Context context, boolean isStart) {

        // Marks the flow as running before any work; contexts that are not MainActivity are
        // ignored.
        updateIsRunningRegisterPushSdk(context, true);

        // 更新確認日時
        String lastActiveDate =
                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).
                        format(new Date());

        // FirebasePush通知SDKへ登録する会員登録情報 (アプリ未ログインの場合)
        JSONObject memberInfoJson = new JSONObject();
        // Blank guest payload: push_permission is 0 when starting and 1 when stopping, and del_flg
        // is "1". my_shop is an empty array, and last_activate_date is the current time as
        // yyyy/MM/dd HH:mm:ss in the default locale. The logged-in paths overwrite some of these
        // keys on this same object.
        try {
            memberInfoJson.put("member_id", "");
            memberInfoJson.put("member_sex", "");
            memberInfoJson.put("member_birthday", "");
            memberInfoJson.put("postal_cd", "");
            memberInfoJson.put("push_permission", isStart ? 0 : 1);
            memberInfoJson.put("del_flg", "1");
            memberInfoJson.put("last_activate_date", lastActiveDate);
            memberInfoJson.put("my_shop", new JSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // ログインユーザー時登録処理
        String userType = kuraPrefs.getUserType();
        // An empty stored user type counts as not logged in, so a user with no stored type takes
        // the guest path.
        if (userType.isEmpty()) {
            userType = UserType.NOTLOGIN.toString();
        }
        if (UserType.toUserType(userType) == UserType.NOTLOGIN) {
            // アプリゲストログイン時
            if (memberInfoJson.length() != 0) {
                // Guests send the blank payload directly and keep the caller's start or stop
                // choice.
                registerSdk(context, memberInfoJson, isStart);
            }
        } else {
            // アプリログインユーザー
            mShopIds = new ArrayList<>();

            // ログインユーザー情報の取得
            Call<CreateResponse> getUserInfoCall = mApiHelper.getUserInfo();
            // The profile call is asynchronous, so this method returns before anything is sent.
            // The callbacks finish the flow using the captured context, isStart and
            // memberInfoJson.
            getUserInfoCall.enqueue(new Callback<CreateResponse>() {
                @Override
                public void onResponse(Call<CreateResponse> call,
                                       Response<CreateResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // The id, sex, birthday and zip code are read before the branch so both
                        // the start and stop paths can use them. The email-verified flag is saved
                        // on every successful reply.
                        String userId = String.valueOf(response.body().getMe().getId().intValue());
                        String sex = String.valueOf(response.body().getMe().getSex());
                        String dateOfBirth = response.body().getMe().getDate_of_birth();
                        String zipCode = response.body().getMe().getZip_code();
                        kuraPrefs.setEmailVerified(response.body().getMe().getEmail_verified());
                        // 配信開始
                        if (isStart) {
                            // お気に入り店舗情報取得
                            Call<FavoriteShopResponse> getFavoriteShopCall =
                                    mApiHelper.getFavoriteShop();
                            // A second asynchronous call fetches the favorite shops; registration
                            // continues only once it answers or fails.
                            getFavoriteShopCall.enqueue(new Callback<FavoriteShopResponse>() {
                                @Override
                                public void onResponse(Call<FavoriteShopResponse> call,
                                                       Response<FavoriteShopResponse> response) {
                                    // Any reply, successful or not, falls through to build and
                                    // send the payload. A 404 means no favorites and sets mShopIds
                                    // to null. Other errors go to mErrorHelper with this callback,
                                    // and the flow still continues. Either way my_shop stays an
                                    // empty array.
                                    if (response.isSuccessful() && response.body() != null) {
                                        mFavoriteShopList = response.body().getItems();
                                        // お気に入り店舗IDをセット
                                        for (FavoriteShopResponse.Items item : mFavoriteShopList) {
                                            // Null or blank ids are skipped, so replies with ids
                                            // "12", "" and "34" give mShopIds ["12", "34"].
                                            if (item.getId() != null && item.getId().length() > 0) {
                                                mShopIds.add(item.getId());
                                            }
                                        }
                                        LogUtil.d("mShopIds: " + mShopIds);
                                    } else {
                                        // エラーハンドリング
                                        if (response.code() == 404) {
                                            // お気に入り登録店舗無し（お気に入り店舗IDをnullにセット）
                                            mShopIds = null;
                                        } else {
                                            // その他エラー
                                            mErrorHelper.errorCheck(response, getFavoriteShopCall,
                                                    this);
                                        }
                                    }

                                    // お誕生日変換
                                    String memberBirthday;
                                    // Hyphens are removed from the birth date, so "1990-04-05"
                                    // becomes "19900405". A null or empty date leaves
                                    // member_birthday blank.
                                    if (dateOfBirth != null && !dateOfBirth.equals("")) {
                                        memberBirthday = dateOfBirth.replace("-", "");
                                    } else {
                                        memberBirthday = null;
                                    }
                                    // 性別変換
                                    String memberSex = null;
                                    // The sex code is remapped for the push service: "0" becomes
                                    // "1", "1" becomes "2", and any other non-empty value becomes
                                    // "".
                                    if (sex != null && !sex.equals("")) {
                                        if ("0".equals(sex)) {
                                            memberSex = "1";
                                        } else if ("1".equals(sex)) {
                                            memberSex = "2";
                                        } else {
                                            memberSex = "";
                                        }
                                    }
                                    // FirebasePush通知SDKへ登録する会員登録情報
                                    try {
                                        // Only known values replace the blank guest fields.
                                        // del_flg switches to "0" for a logged-in member, and
                                        // my_shop gets the collected ids when the list is not
                                        // null.
                                        memberInfoJson.put("member_id", userId);
                                        if (memberSex != null) {
                                            memberInfoJson.put("member_sex", memberSex);
                                        }
                                        if (memberBirthday != null) {
                                            memberInfoJson.put("member_birthday", memberBirthday);
                                        }
                                        if (zipCode != null) {
                                            memberInfoJson.put("postal_cd", zipCode);
                                        }
                                        memberInfoJson.put("del_flg", "0");
                                        if (mShopIds != null) {
                                            memberInfoJson.put("my_shop",
                                                    new JSONArray(mShopIds));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // FirebasePush通知SDKへ登録
                                    registerSdk(context, memberInfoJson, true);
                                }

                                @Override
                                public void onFailure(Call<FavoriteShopResponse> call,
                                                      Throwable t) {
                                    // END
                                    kuraPrefs.setIsPushServerRegistered(false);
                                    // A failed favorites call ends the flow without sending and
                                    // marks the push server as not registered.
                                    updateIsRunningRegisterPushSdk(context, false);
                                    LogUtil.i(t.toString());
                                }
                            });
                            // 配信停止
                        } else {
                            // Stopping sets only the member id and del_flg "0". push_permission
                            // stays 1 from the blank payload, and sex, birthday, zip and shops
                            // stay blank.
                            try {
                                memberInfoJson.put("member_id", userId);
                                memberInfoJson.put("del_flg", "0");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            registerSdk(context, memberInfoJson, false);
                        }
                    } else {
                        // A non-successful profile reply clears the registered flag, hands the
                        // response to mErrorHelper and ends the flow without sending.
                        kuraPrefs.setIsPushServerRegistered(false);
                        // エラーハンドリング
                        mErrorHelper.errorCheck(response, getUserInfoCall, this);
                        // END
                        updateIsRunningRegisterPushSdk(context, false);
                    }
                }

                @Override
                public void onFailure(Call<CreateResponse> call, Throwable t) {
                    // END
                    kuraPrefs.setIsPushServerRegistered(false);
                    // A network failure on the profile call ends the flow the same way and only
                    // logs the error.
                    updateIsRunningRegisterPushSdk(context, false);
                    LogUtil.i(t.toString());
                }
            });
        }
    }

    /**
     * FirebasePush通知SDKへの登録メイン
     *
     * @param memberInfoJson データブロック
     * @param isStart        配信開始/配信停止
     */
    public void registerSdk(Context context, JSONObject memberInfoJson, boolean isStart) {
        // A new WellevexInstanceIDService is created for each call; its IResponse callback records
        // the result.
        new WellevexInstanceIDService().registerMemberInfo(context, memberInfoJson, new IResponse() {
            @Override
            public void onSuccess() {
                // 通知許可状態を保存
                kuraPrefs.setIsPushOn(CommonUtil.isNotificationEnabled(context));
                kuraPrefs.setPushNoticeExpire("");

                // Both branches set the same two registration flags to true and differ only in the
                // log message.
                if (isStart) {
                    // サーバー登録済みフラグON
                    kuraPrefs.setIsPushServerRegistered(true);
                    // サーバー登録済みフラグ（ver3.4.2移行）ON
                    kuraPrefs.setIsPushSdkRegisteredAfterVer3_4_2(true);
                    LogUtil.d("FirebasePush通知 登録（配信開始）処理成功");
                } else {
                    // サーバー登録済みフラグON
                    kuraPrefs.setIsPushServerRegistered(true);
                    // サーバー登録済みフラグ（ver3.4.2移行）ON
                    kuraPrefs.setIsPushSdkRegisteredAfterVer3_4_2(true);
                    LogUtil.d("FirebasePush通知 登録（配信停止）処理成功");
                }
                // END
                if (mListener != null) {
                    // The listener hears one success and is then dropped, so a later registration
                    // reaches it only if it is set again.
                    mListener.onSuccess();
                    mListener = null;
                }
                updateIsRunningRegisterPushSdk(context, false);
            }

            @Override
            public void onFailed(int code, String msg) {
                // Either branch clears the registered flag and calls onFail, but the listener
                // stays set and can also receive a later result.
                if (isStart) {
                    // サーバー登録済みフラグOFF
                    kuraPrefs.setIsPushServerRegistered(false);
                    LogUtil.d("FirebasePush通知 登録（配信開始）処理失敗");
                    LogUtil.d("errorCode: " + code);
                    LogUtil.d("errorMessage: " + msg);
                    if (mListener != null) {
                        mListener.onFail();
                    }
                } else {
                    // サーバー登録済みフラグOFF
                    kuraPrefs.setIsPushServerRegistered(false);
                    LogUtil.d("FirebasePush通知 登録（配信停止）処理失敗");
                    LogUtil.d("errorCode: " + code);
                    LogUtil.d("errorMessage: " + msg);
                    if (mListener != null) {
                        mListener.onFail();
                    }
                }
                updateIsRunningRegisterPushSdk(context, false);
            }
        });
    }

    /**
     * Sets the flag only for a MainActivity context; for any other context the flag is neither set
     * nor cleared.
     */
    private void updateIsRunningRegisterPushSdk(Context context, boolean isRunning) {
        if (context instanceof MainActivity) {
            ((MainActivity) context).setRunningRegisterPushSdk(isRunning);
        }
    }

}
