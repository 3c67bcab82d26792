package jp.co.garnetia.service;

import com.google.gson.JsonObject;

import jp.co.garnetia.model.api.AllVoucherListResponse;
import jp.co.garnetia.model.api.AppLogsData;
import jp.co.garnetia.model.api.BannerResponse;
import jp.co.garnetia.model.api.ConsentResponse;
import jp.co.garnetia.model.api.CreateKuraResponse;
import jp.co.garnetia.model.api.CreateResponse;
import jp.co.garnetia.model.api.EmployeeAuth;
import jp.co.garnetia.model.api.ExternalReservationResponse;
import jp.co.garnetia.model.api.FavoriteShopResponse;
import jp.co.garnetia.model.api.LoginResponse;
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
import jp.co.garnetia.model.api.WaitInfoResponse;
import jp.co.garnetia.model.api.UuidSyncResponse;
import jp.co.garnetia.model.api.VoucherHistoryResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * クインレス通信用APIクライアントクラス
 */
public interface KuraApiClient {

    /**
     * ユーザーログイン
     *
     * @param email    ログイン用メールアドレス
     * @param password ログイン用パスワード
     * @return ログイン結果
     */
    @FormUrlEncoded
    @POST("v1/customer/accesstoken")
    Call<LoginResponse> getAccessToken(@Field("email") String email,
                                       @Field("password") String password);

    /**
     * ユーザー情報チェック
     *
     * @return ユーザー情報
     */
    @GET("1/member/user/get.json?scope=all")
    Call<CreateResponse> getUserInfo();

    /**
     * ユーザーアカウント作成
     *
     * @return アカウント作成結果
     */
    @FormUrlEncoded
    @POST("v2/customer/create")
    Call<CreateKuraResponse> createKuraAccount(@Field("password") String password,
                                               @Field("name") String name,
                                               @Field("email") String email,
                                               @Field("zip_code") String zip_code,
                                               @Field("sex") String sex,
                                               @Field("date_of_birth") String date_of_birth,
                                               @Field("wellevex_mailmag") Integer wellevex_mailmag);


    /**
     * ユーザー情報修正
     *
     * @return ユーザー情報修正結果
     */
    @FormUrlEncoded
    @POST("1/member/user/change.json")
    Call<CreateKuraResponse> changeKuraAccount(@Field("password") String password,
                                               @Field("name_kana") String name_kana,
                                               @Field("zip_code") String zip_code,
                                               @Field("sex") String sex,
                                               @Field("date_of_birth") String date_of_birth,
                                               @Field("wellevex_mailmag") Integer wellevex_mailmag);

    /**
     * ユーザー情報修正（epsゲスト--》一般会員）
     *
     * @return ユーザー情報修正結果
     */
    @FormUrlEncoded
    @POST("1/member/user/change.json")
    Call<CreateKuraResponse> changeKuraAccount(@Field("wellevex_mailmag") Integer wellevex_mailmag);
    /**
     * パスワードの強度チェック
     *
     * @param password チェックするパスワード
     * @return パスワード強度のチェック結果
     */
    @FormUrlEncoded
    @POST("v1/customer/password")
    Call<PasswordCheckResponse> checkPasswordStrength(@Field("password") String password);

    /**
     * メールアドレスの重複確認
     *
     * @param email チェックするメールアドレス
     * @return メールアドレスの重複確認結果
     */
    @FormUrlEncoded
    @POST("v1/customer/exist")
    Call<JsonObject> getMemberExists(@Field("email") String email);

    /**
     * ユーザーMember IDの連携登録
     *
     * @param client_id         mall系会員ID
     * @param group_member_id   EPARKゲストID
     * @return  連携の成功可否
     */
    @FormUrlEncoded
    @POST("1/member/ep_login_relate/create.json")
    Call<JsonObject> registerUserCooperation(@Field("client_id") String client_id,
                                             @Field("group_member_id") String group_member_id);

    /**
     * エンプロイーIDとエンプロイーPINのチェック
     *
     * @param EmployeeID エンプロイーID
     * @param EmployeePIN エンプロイーPIN
     * @return エンプロイーIDとエンプロイーPINのチェック結果
     */
    @FormUrlEncoded
    @POST("v2/kura-corpo/employee/auth")
    Call<EmployeeAuth> getEmployeeAuth(@Field("key") String EmployeeID,
                                       @Field("name") String EmployeePIN);

    /**
     * お気に入り店舗取得
     *
     * @return お気に入り店舗情報
     */
    @GET("v1/customer/myshop")
    Call<FavoriteShopResponse> getFavoriteShop();

    /**
     * お気に入り店舗追加
     * @param shop_id お気に入りに追加したい店舗ID
     * @return 可否情報
     */
    @FormUrlEncoded
    @POST("v1/customer/myshop/create")
    Call<JsonObject> createFavoriteShop(@Field("shop_id") Integer shop_id);

    /**
     * お気に入り店舗削除
     * @param shop_id お気に入りから削除したい店舗ID
     * @return 可否情報
     */
    @FormUrlEncoded
    @POST("v1/customer/myshop/cancel")
    Call<JsonObject> cancelFavoriteShop(@Field("shop_id") Integer shop_id);

    /**
     * 店舗詳細情報取得
     * @param shop_id 取得したい店舗ID
     * @return 店舗詳細情報
     */
    @GET("v1/shop/detail")
    Call<ShopDetailResponse> getShopDetail(@Query("shop_id") String shop_id);

    /**
     * 店舗カテゴリ情報取得
     * @param shop_id 取得したい店舗ID
     * @param department_id 取得したい事業部ID
     * @return 店舗カテゴリ情報
     */
    @GET("v1/shop/category")
    Call<ShopCategoryResponse> getShopCategory(@Query("shop_id") String shop_id , @Query("department_id") String department_id);

    /**
     * 店舗画像取得
     * @param shop_id 店舗ID
     * @return 店舗画像情報
     */
    @GET("v1/shop/image")
    Call<ShopBannerResponse> getShopBanners( @Query("shop_id") String shop_id );

    /**
     * 近くの店舗一覧取得
     *
     * @return 周辺の店舗一覧
     */
    @GET("v1/shop/search")
    Call<NearestShoplistResponse> getNearestShoplist(@Query("latitude") double latitude , @Query("longitude") double longitude);

    /**
     * バナー情報の取得
     * @return バナーの情報
     */
    @GET("v1/notification/banner-image")
    Call<BannerResponse> getKuraBanner();

    /**
     * 取得したい差分日付以降の最新の店舗一覧取得
     *
     * @param targetDatetime 差分取得したい更新日付
     * @return 店舗一覧
     */
    @GET("v1/shop/difference-update")
    Call<ShoplistResponse> getShoplist(@Query("target_datetime") String targetDatetime);

    /**
     * ユーザーのメールアドレス登録
     *
     * @param auth_code メールアカウント認証コード
     * @return メール登録結果
     */
    @FormUrlEncoded
    @POST("1/member/email-auth/modify.json")
    Call<JsonObject> modifyEmailAuth(@Field("auth_code") String auth_code);
    /**
     * ユーザーのメールアドレス認証
     *
     * @return メール認証結果
     */
    @POST("1/member/user/email_verify.json")
    Call<JsonObject> getEmailVerify();
    /**
     * ユーザーのメールアドレス認証のメール送信
     *
     * @param email メール送信先のメールアドレス
     * @return メール認証のメール送信結果
     */
    @FormUrlEncoded
    @POST("1/member/email-auth/send.json")
    Call<JsonObject> sendEmailAuth(@Field("email") String email);

    /**
     * 予約情報の取得
     * @param from 予約のリストを取得を取得する時の開始インデックス
     * @param limit 予約のリストを取得を取得数
     * @return 予約の情報
     */
    @GET("v1/reservation/history")
    Call<ReservationHistoryResponse> getReservationHistory(@Query("offset") int from , @Query("limit") int limit);

    /**
     * 現在の予約状態を取得する
     * @param shop_id 指定の店舗ID
     * @return 現在の予約状態
     */
    @GET("v1/reservation/shortest-times")
    Call<JsonObject> getReservationNearestTime(@Query("shop_id") String shop_id);

    /**
     * ショップの予約可能日付リストを取得
     * @param shop_id 指定の店舗ID
     * @param department_id  指定の事業ID
     * @return 予約可能日付
     */
    @GET("v1/reservation/available-days")
    Call<JsonObject> getShopAvailableDays(@Query("shop_id") String shop_id,@Query("department_id") String department_id);

    /**
     * ショップの予約の取得
     * @param shop_id 指定の店舗ID
     * @param department_id  指定の事業ID
     * @param date 選択する予約の日付
     * @return ショップの予約情報
     */
    @GET("v1/reservation/available-times")
    Call<JsonObject> getShopAvailableDayAll(@Query("shop_id") String shop_id,@Query("department_id") String department_id,@Query("date") String date);

    /**
     * 予約を登録
     * @param shop_id 予約する店舗ID
     * @param department_id  予約する事業ID
     * @param number_of_persons 予約するメンバー数
     * @param datetime 予約する日時
     * @return 予約するの可否
     */
    @FormUrlEncoded
    @POST("v1/reservation/create")
    Call<ReservationResponse> createReservation(@Field("shop_id") Integer shop_id,@Field("department_id") Integer department_id, @Field("number_of_persons")Integer number_of_persons, @Field("datetime") String datetime );

    /**
     * 【再確認】用
     * @return ログイン中ユーザーが【再確認】情報を取得。
     */
    @GET("v2/reservation/reconfirm")
    Call<ReservationResponse> getReservationAll();


    /**
     * 予約をキャンセル
     */
    @FormUrlEncoded
    @POST("v1/reservation/cancel")
    Call<ReservationResponse> cancelReservation(@Field("reservation_id")Integer reservation_id);

    /**
     * スマオブザーバー用 お持ち帰り情報リスト
     */
    @GET("/app_order/shops/v1")
    Call<ResponseBody> getSmartphoneOrderShopList();

    /**
     * スマオブザーバー用 トークン
     * @param soAuthToken 認証トークン
     * @param body 送信するJSON
     */
    @Headers("Content-Type: application/json")
    @POST("app_order/auth/v1/")
    Call<JsonObject> getSmartphoneOrderAuth( @Header("soAuthToken") String soAuthToken, @Body JsonObject body );


    /**
     * so_token取得
     */
    @FormUrlEncoded
    @POST("v1/smart-order/auth/token")
    Call<SmartphoneOrderAuthToken> getSmartphoneOrderAuthToken(@Field("id")Integer id, @Field("date_of_birth")String dob, @Field("sex")Integer sex);

    /**
     * お持ち帰り予約の件数 を取得
     */
    @GET("/api/order_count")
    Call<OrderCountResponse> getTakeoutOrderNumber(@Header("Authorization") String authStr, @Query("member_id") int memberId  );

    /**
     * お持ち帰りの予約情報を取得
     */
    @GET("/api/to_order_info")
    Call<TakeoutOrderInfoResponse> getTakeoutOrderInformation(@Header("Authorization") String authStr, @Query("so_id") String so_id  );

    /**
     * MessageMasterデータ取得
     *
     * @return MessageMaster
     */
    @GET("v1/notification/master-message")
    Call<ResponseBody> getMessageData(@Header("If-Modified-Since") String timestamp);

    /**
     * KuraUUID生成
     */
    @POST("v1/uuid/create")
    Call<UuidCreateResponse> createUuid();
    /**
     * 同期情報の取得
     */
    @GET("v1/uuid/sync/info")
    Call<UuidSyncInfoResponse> getUuidSyncInfo();

    /**
     * KuraUUID同期
     */
    @POST("v1/uuid/sync")
    Call<UuidSyncResponse> postUuidSync();

    /**
     * チケット有効化
     */
    @FormUrlEncoded
    @POST("v1/ticket/activate")
    Call<TicketActivateResponse> postTicketActivate(@Field("activation_code") String activationCode);

    /**
     * チケット一時受け渡しコード情報
     */
    @FormUrlEncoded
    @POST("v1/ticket/handover/info")
    Call<TicketHandoverInfoResponse> postTicketHandoverInfo(@Field("handover_code") String handoverCode, @Field("handover_pin") String handoverPin);

    /**
     * チケット一時受け渡し
     */
    @GET("v1/ticket/handover")
    Call<TicketHandoverResponse> getTicketHandover();

    /**
     * チケット一時受け渡しコードのアクティベート
     */
    @FormUrlEncoded
    @POST("v1/ticket/handover/activate")
    Call<TicketHandoverActivateResponse> postTicketHandoverActivate(@Field("handover_code") String handoverCode, @Field("handover_pin") String handoverPin);

    /**
     * プリペイドQR情報
     */
    @GET("v1/ticket/qr")
    Call<TicketQrResponse> getTicketQr(@Query("ticket_id") int ticketId, @Query("ticket_count") int ticketCount);

    /**
     * 利用済みバウチャ取得
     */
    @GET("v1/voucher/history")
    Call<VoucherHistoryResponse> getVoucherHistory(@Query("offset")int offset,@Query("limit")int limit);

    /**
     * 全てのバウチャ取得
     */
    @GET("v1/allvoucher")
    Call<AllVoucherListResponse> getAllVoucherList(@Query("offset")int offset, @Query("limit")int limit, @Query("type")int type);

    /**
     * お食事券有効化
     */
    @FormUrlEncoded
    @POST("v1/mealticket/activate")
    Call<MealTicketActivateResponse> postMealTicketActivate(@Field("activation_code") String activationCode);

    /**
     * お食事券QR情報
     */
    @GET("v1/mealticket/qr")
    Call<MealTicketQrResponse> getMealTicketQr(@Query("ticket_id") int ticketId, @Query("ticket_count") int ticketCount);

    /**
     * クラブへのログイン状態（同期情報含む）を取得
     */
    @GET("v1/customer/sync")
    Call<JsonObject> getCustomerSync();

    /**
     * アプリログの送信
     * @param appLogs 送信するログ
     */
    @Headers("Content-Type: application/json")
    @POST("v1/app/logs")
    Call<AppLogsData> sendAppLogs(@Body JsonObject appLogs);

    /**
     * アプリ設定の取得
     */
    @GET("v1/app/configs")
    Call<ResponseBody> getAppConfigs();

    /**
     * 会員同意情報取得
     */
    @GET("v1/customer/consent")
    Call<ConsentResponse> getCustomerConsent();

    /**
     * 会員同意情報登録
     * @param consent 規約バージョン
     */
    @POST("v1/customer/consent/create")
    Call<ConsentResponse> getCustomerConsentCreate(@Query("terms_version") String consent);

    /**
     * ユーザーログイン(クライアント認証付き)
     */
    @FormUrlEncoded
    @POST("v1/customer/accesstoken")
    Call<LoginResponse> login(@Field("grant_type") String grantType,
                              @Field("email") String email,
                              @Field("password") String password,
                              @Field("client_id") String clientId,
                              @Field("client_secret") String clientSecret,
                              @Field("scope") String scope);

    /**
     * パスワード再設定の認証コードをメール送信
     */
    @FormUrlEncoded
    @POST("1/member/password-auth/send.json")
    Call<JsonObject> sendPasswordAuth(@Field("email") String email);

    /**
     * 認証コードでパスワードを再設定
     */
    @FormUrlEncoded
    @POST("1/member/password-auth/modify.json")
    Call<JsonObject> modifyPasswordAuth(@Field("auth_code") String authCode, @Field("password") String password);

    /**
     * 順番待ち情報の取得
     */
    @GET("v1/external/wait-info")
    Call<WaitInfoResponse> getWaitInfo(@Query("shop_id") String shopId);

    /**
     * 順番待ちの受付
     */
    @FormUrlEncoded
    @POST("v1/external/receive")
    Call<ExternalReservationResponse> externalReceive(@Field("shop_id") String shopId,
                                                      @Field("number_of_persons") String numberOfPersons);

    /**
     * 順番待ちの取消
     */
    @FormUrlEncoded
    @POST("v1/external/cancel")
    Call<JsonObject> externalCancel(@Field("reserve_id") String reserveId);
}
