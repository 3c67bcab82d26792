/*
 * Keeps a device-local copy of the user's current shop reservation in KuraPreference and tells the
 * screen whether one exists. loadApiReservation starts a customer sync and a reservation fetch for
 * logged-in users. The fetch result goes to hasReservation or hasNotReservation, which store a
 * count and broadcast it through the static mActivity. cacheReservationData copies each field into
 * preferences and starts a QR code image download into the app cache directory.
 * getCachedReservationData and checkExpiredReservation read those preferences back, and
 * handleOrderNumberAndBadge separately stores takeout and delivery order counts.
 */
package jp.co.garnetia.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import jp.co.garnetia.R;
import jp.co.garnetia.data.KuraPreference;
import jp.co.garnetia.di.SharedPrefsProvider;
import jp.co.garnetia.helper.BroadcastHelper;
import jp.co.garnetia.helper.UserType;
import jp.co.garnetia.model.api.OrderCountResponse;
import jp.co.garnetia.model.api.ExternalReservationResponse;
import jp.co.garnetia.model.api.ReservationResponse;
import jp.co.garnetia.service.KuraApiErrorHelper;
import jp.co.garnetia.service.KuraApiHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReservationUtil {

    /**
     * Shared by every instance and read once at class initialisation; all cached reservation and
     * order-count state lives in these preferences, not in instance fields.
     */
    static KuraPreference kuraPrefs = SharedPrefsProvider.kuraPreference;

    /**
     * Static, so the last Activity assigned by any instance is used by every instance for
     * broadcasts and string lookups; it is null until one is assigned.
     */
    static Activity mActivity;

    /**
     * Assigned by ReservationUtil_ on creation or rebind; used only on the reservation error path.
     */
    KuraApiErrorHelper mErrorHelper;

    /**
     * Assigned by ReservationUtil_; every server request in this class goes through it.
     */
    KuraApiHelper mApiHelper;

    /**
     * The count is stored and broadcast before caching, so listeners are told of a reservation
     * even when it is null and nothing is cached.
     */
    public void hasReservation(ReservationResponse.Reservation reservation) {
        updateReservationCount(1);

        cacheReservationData(reservation);
    }

    /**
     * A wait-list reservation made through an outside system counts as a reservation too. Its
     * reserve id, shop and receipt number are cached in the same fields.
     */
    public void hasReservation(ExternalReservationResponse.Response.Reserve reserve) {
        // Count and broadcast happen before the null check, so a null reserve still reports a
        // reservation.
        updateReservationCount(1);
        if (reserve == null) return;
        // Only the cache type, id, shop and receipt number are written; the has-reservation flag,
        // category and other cached fields keep their earlier values.
        kuraPrefs.setReservationCacheType(ReservationCacheType.ExternalReservationResponse.toString());
        kuraPrefs.setId(reserve.getReserve_id());
        try {
            // The shop id arrives as a string; a non-numeric value is logged and the earlier
            // stored shop id stays in place.
            kuraPrefs.setShopId(Integer.parseInt(reserve.getShop_id()));
        } catch (NumberFormatException e) {
            LogUtil.w("external reservation shop id: " + reserve.getShop_id());
        }
        kuraPrefs.setRegistNo(reserve.getReceipt_no());
    }

    public void hasNotReservation() {
        // Only the count and broadcast change; cached reservation fields stay until
        // clearCachedReservationData runs.
        updateReservationCount(0);
    }

    public void updateReservationCount(int count) {
        kuraPrefs.setReservationCount(count);
        // Listeners get a flag, not the number: a count of 1 sends true, 0 sends false.
        BroadcastHelper.sendRefreshReserveInput(mActivity, count > 0);
    }

    /**
     * Refreshes the stored takeout and delivery order counts and calls callback.onComplete exactly
     * once on every path: at once when the user cannot be queried, otherwise after the request
     * succeeds, fails or returns no body.
     */
    public void handleOrderNumberAndBadge(final BadgeUpdateCallback callback) {
        if (canGetTakeoutAndDeliveryOrderNumber()) {
            mApiHelper.getTakeoutOrderNumber(
                    mActivity.getString(R.string.takeout_server_access_key),
                    kuraPrefs.getMemberId()).enqueue(new Callback<OrderCountResponse>() {
                        @Override
                        public void onResponse(Call<OrderCountResponse> call,
                                               Response<OrderCountResponse> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                kuraPrefs.setTakeoutOrderNumber(response.body().getTakeoutCount());
                                kuraPrefs.setDeliveryOrderNumber(response.body().getDeliveryCount());
                            } else {
                                // An unsuccessful response or an empty body sets both counts to
                                // null, so an old number is not kept.
                                kuraPrefs.setTakeoutOrderNumber(null);
                                kuraPrefs.setDeliveryOrderNumber(null);
                            }
                            callback.onComplete();
                        }

                        @Override
                        public void onFailure(Call<OrderCountResponse> call, Throwable t) {
                            LogUtil.i(t.toString());
                            kuraPrefs.setTakeoutOrderNumber(null);
                            kuraPrefs.setDeliveryOrderNumber(null);
                            callback.onComplete();
                        }
                  });
        } else {
            // Not logged in, or member id -1 or 0: both counts are cleared without a request.
            kuraPrefs.setTakeoutOrderNumber(null);
            kuraPrefs.setDeliveryOrderNumber(null);
            callback.onComplete();
        }
    }

    /**
     * Logged-in users get a sync and a server fetch whose result arrives later; logged-out users
     * have their reservation state cleared at once.
     */
    public void loadApiReservation() {
        if (getUserType() != UserType.NOTLOGIN) {
            // The sync result is only logged, and with ReservationUtil_ both calls run as
            // background tasks, so the fetch does not wait for the sync.
            syncUserInfo(); // ユーザ情報をSYNC
            getReservationAllShop();
        } else {
            hasNotReservation();
            clearCachedReservationData();
        }
    }

    private UserType getUserType() {
        // An empty stored user type is read as NOTLOGIN.
        return UserType.toUserType(kuraPrefs.getUserType().isEmpty() ? UserType.NOTLOGIN.toString() : kuraPrefs.getUserType());
    }

    void getReservationAllShop() {
        Call<ReservationResponse> resCall = mApiHelper.getReservationAll();
        resCall.enqueue(new Callback<ReservationResponse>() {
            @Override
            public void onResponse(Call<ReservationResponse> call, Response<ReservationResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // A missing reservation, or one whose id is 0, counts as no reservation.
                    if (response.body().getReservation() != null && response.body().getReservation().getId() != 0) {
                        hasReservation(response.body().getReservation());
                    } else {
                        hasNotReservation();
                    }
                } else {
                    // Error responses go to the error helper along with this call and callback;
                    // once it reports finished, the user is treated as having no reservation, but
                    // the cached fields are not cleared.
                    mErrorHelper.errorCheck(response, resCall, this, new KuraApiErrorHelper.ErrorHandleListener() {
                        @Override
                        public void onFinish() {
                            hasNotReservation();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<ReservationResponse> call, Throwable t) {
                // Network failure is treated the same as having no reservation; cached fields
                // stay.
                hasNotReservation();
            }
        });
    }

    void syncUserInfo() {
        // Only logs the outcome; nothing is stored.
        mApiHelper.getCustomerSync().enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                LogUtil.d("syncUserInfo() response code:" + response.code() +
                        " response message:" + response.message());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                LogUtil.d("syncUserInfo() response code:" + t.getMessage());
            }

        });

    }

    // キャッシュに予約データがあるか
    public boolean hasCachedReservationData() {
        // Reads just the flag; getCachedReservationData also requires a stored shop id above 0
        // before it returns data.
        return kuraPrefs.getHasReservation();
    }

    // 予約データを削除
    public void clearCachedReservationData() {
        // Only the flag, cache type and category are reset; the individual fields remain, but
        // getCachedReservationData stops returning them because it checks the flag first.
        kuraPrefs.setHasReservation(false);
        kuraPrefs.setReservationCacheType(ReservationCacheType.None.toString());
        kuraPrefs.setReservationCategory(0); //0:予約情報なし
    }

    public void cacheReservationData(ReservationResponse.Reservation cacheReservationData) {
        // A null reservation leaves every cached value as it was.
        if (cacheReservationData != null) {
            kuraPrefs.setHasReservation(true);
            kuraPrefs.setReservationCacheType(ReservationCacheType.ReservationResponse.toString());
            kuraPrefs.setReservationCategory(1); //1:店舗予約
            kuraPrefs.setId(cacheReservationData.getId());
            kuraPrefs.setShopId(cacheReservationData.getShop_id());
            kuraPrefs.setRegistNo(cacheReservationData.getRegist_no());
            kuraPrefs.setDepartmentId(cacheReservationData.getDepartment_id());
            // Null strings are stored as empty strings, so the values read back later are empty
            // rather than null.
            kuraPrefs.setDepartmentName(cacheReservationData.getDepartment_name() != null ? cacheReservationData.getDepartment_name() : "");
            kuraPrefs.setDisplayTime(cacheReservationData.getDisplaytime() != null ? cacheReservationData.getDisplaytime() : "");
            kuraPrefs.setGuideStatus(cacheReservationData.getGuide_status());
            kuraPrefs.setNumberOfPersons(cacheReservationData.getNumber_of_persons());
            kuraPrefs.setDatetime(cacheReservationData.getDatetime() != null ? cacheReservationData.getDatetime() : "");
            kuraPrefs.setCallDate(cacheReservationData.getCallDate() != null ? cacheReservationData.getCallDate() : "");
            kuraPrefs.setCertifyNo(cacheReservationData.getCertify_no() != null ? cacheReservationData.getCertify_no() : "");
            kuraPrefs.setQrCodeImageUrl(cacheReservationData.getQr_code_image_url() != null ? cacheReservationData.getQr_code_image_url() : "");
            kuraPrefs.setIsAutoGuide(cacheReservationData.is_auto_guide());
            kuraPrefs.setAutoGuideMessage(cacheReservationData.getAuto_guide_message() != null ? cacheReservationData.getAuto_guide_message() : "");

            // The image is fetched only for a non-empty URL, and saveCacheQrCode skips the
            // download when a file for that URL already exists.
            if (cacheReservationData.getQr_code_image_url() != null && !cacheReservationData.getQr_code_image_url().equals("")) {
                saveCacheQrCode(kuraPrefs.getQrCodeImageUrl());
            }

        }
    }

    // 予約データをキャッシュから取得
    public ReservationResponse.Reservation getCachedReservationData() {
        // Returns null unless the flag is set and the stored shop id is above 0.
        if (kuraPrefs.getHasReservation() && kuraPrefs.getShopId() > 0) {
            // Reservation is an inner class, so an outer ReservationResponse is created only to
            // construct it.
            ReservationResponse.Reservation reservationData = new ReservationResponse().new Reservation();
            reservationData.setId(kuraPrefs.getId());
            reservationData.setShop_id(kuraPrefs.getShopId());
            reservationData.setRegist_no(kuraPrefs.getRegistNo());
            reservationData.setDepartment_id(kuraPrefs.getDepartmentId());
            reservationData.setDepartment_name(kuraPrefs.getDepartmentName());
            reservationData.setDisplaytime(kuraPrefs.getDisplayTime());
            reservationData.setGuide_status(kuraPrefs.getGuideStatus());
            reservationData.setNumber_of_persons(kuraPrefs.getNumberOfPersons());
            reservationData.setDatetime(kuraPrefs.getDatetime());
            reservationData.setCallDate(kuraPrefs.getCallDate());
            reservationData.setCertify_no(kuraPrefs.getCertifyNo());
            reservationData.setQr_code_image_url(kuraPrefs.getQrCodeImageUrl());
            reservationData.set_auto_guide(kuraPrefs.getIsAutoGuide());
            reservationData.setAuto_guide_message(kuraPrefs.getAutoGuideMessage());

            return reservationData;

        } else {

            return null;
        }
    }

    /**
     * Clears the reservation when its date is before today. Only data cached from
     * ReservationResponse is checked, so entries cached from an external reserve are not expired
     * here.
     */
    public void checkExpiredReservation(){
        String datetime = null;
        // An empty or unrecognised stored cache type counts as None.
        if (ReservationCacheType.toReservationCacheType(kuraPrefs.getReservationCacheType().isEmpty() ? ReservationCacheType.None.toString() : kuraPrefs.getReservationCacheType()) == ReservationCacheType.ReservationResponse) {
            ReservationResponse.Reservation cachedReservationData = getCachedReservationData();
            datetime = cachedReservationData.getDatetime();
        }
        if (datetime != null) {
            try {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                Date nowDate = new Date(System.currentTimeMillis());
                // parse reads a leading yyyy-MM-dd and ignores any text after it, so a datetime
                // that includes a time part is still accepted.
                Date reservationDate = df.parse(datetime);
                String nowDateStr = df.format(nowDate);
                String reservationDateStr = df.format(reservationDate);
                // Formatting and re-parsing both values drops the time of day, so the two are
                // compared as calendar days in the default time zone.
                nowDate = df.parse(nowDateStr);
                reservationDate = df.parse(reservationDateStr);
                LogUtil.d(String.valueOf(nowDate.compareTo(reservationDate)));
                // Date.compareTo gives 1 only when today is the later day: a reservation dated
                // yesterday is cleared, and one dated today gives 0 and is kept.
                if (nowDate.compareTo(reservationDate) == 1) {
                    // 予約データのクリア
                    hasNotReservation();
                    clearCachedReservationData();
                }
            } catch (ParseException e) {
                // An unparseable date is logged and the reservation is kept.
                e.printStackTrace();
            }
        }
    }

    public void saveCacheQrCode(String url_str) {
        // The file name is the MD5 hex of the full URL, so a changed URL gets a new file and an
        // already cached URL is not fetched again.
        String img_file_name = strToMd5(url_str);
        // URLを作成
        URL url = null;
        try {
            url = new URL(url_str);
        } catch (MalformedURLException e) {
            // A malformed URL leaves url null; the existence check still runs, and
            // saveCacheQrCodeFromUrl then does nothing for a null url.
            e.printStackTrace();
        }

        // 未保存なら保存
        String save_path = "/qrcode";
        if (!checkCachedQrCode(mActivity, save_path, img_file_name)) {
            // With ReservationUtil_ this download runs as a background task, so this method
            // returns before the file is written.
            saveCacheQrCodeFromUrl(mActivity, url, save_path, img_file_name);
        }
    }

    public String strToMd5(String str) {
        byte[] bytesOfMessage = null;
        String result = "";
        try {
            bytesOfMessage = str.getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] thedigest = md.digest(bytesOfMessage);
            // Signum 1 makes the digest a non-negative number; toString(16) drops leading zero
            // digits, so the name can be shorter than 32 characters.
            BigInteger bignumber = new BigInteger(1, thedigest);
            result = bignumber.toString(16);
        } catch (Exception e) {
            // Any failure, including a null input, returns the empty string.
            e.printStackTrace();
        }
        return result;
    }

    public void saveCacheQrCodeFromUrl(Context context, URL url, String save_path_str, String img_file_name) {
        //保存先ディレクトリ
        File dir = new File(context.getCacheDir().getPath() + save_path_str);

        // ディレクトリ作成
        if (!dir.exists()) {
            // The target directory sits under the app cache directory and is created on first use.
            dir.mkdirs();
        }

        if (url != null) {
            try {

                // ホスト名の検証
                HostnameVerifier hv = new HostnameVerifier() {
                    // The verifier keeps the requested URL's text so each handshake can be
                    // compared with it.
                    final String strImageUrl = url.toString();

                    public boolean verify(String hostname, SSLSession session) {
                        try {
                            URI uri = new URI(strImageUrl);
                            // Accepts only when the handshake host equals the requested URL's host
                            // and the platform default verifier also accepts; a URL that cannot be
                            // parsed as a URI is rejected.
                            return session != null && hostname.equals(uri.getHost())
                                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();

                        }
                        return false;
                    }
                };

                // ファイルに出力、ＨＴＴＰＳ対応する
                HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                // The connection is wrapped for Firebase Performance monitoring; the custom
                // verifier applies only to HTTPS, and plain HTTP uses none.
                if (connection instanceof HttpsURLConnection) ((HttpsURLConnection) connection).setHostnameVerifier(hv);
                InputStream input = connection.getInputStream();
                // The body is decoded to a Bitmap and written back as PNG, so the cached file is
                // PNG whatever format the server sent.
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                // Not an image (an error page, say): nothing is cached, so a later call fetches it again.
                if (bitmap == null) {
                    return;
                }
                FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), save_path_str + "/" + img_file_name));
                // PNG is lossless, so the quality value of 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (IOException e) {
                // Network and file errors are only logged; the caller is not told.
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes an already decoded bitmap as PNG to the same cache location that downloaded codes
     * use.
     */
    public void saveCacheQrCodeFromBitmap(Context context, Bitmap bitmap, String save_path_str, String img_file_name) {
        //保存先ディレクトリ
        File dir = new File(context.getCacheDir().getPath() + save_path_str);
        // ディレクトリ作成
        if (!dir.exists()) {
            dir.mkdirs();
        }

        try {
            FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), save_path_str + "/" + img_file_name));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean checkCachedQrCode(Context context, String save_path_str, String img_file_name) {
        // Builds the same cacheDir plus save path plus file name that the save methods write to;
        // only the file's existence is checked, not its contents.
        String filePath = save_path_str + "/" + img_file_name;
        String fullFilePath = context.getCacheDir() + filePath;
        File f = new File(fullFilePath);
        if (f.exists()) {
            // ファイルあり
            return true;
        } else {
            // ファイルなし
            return false;
        }
    }

    /**
     * Same request and storage as handleOrderNumberAndBadge, but without the login check and
     * without a completion callback.
     */
    void getTakeoutAndDeliveryOrderNumber() {
        mApiHelper.getTakeoutOrderNumber(
                mActivity.getString(R.string.takeout_server_access_key),
                kuraPrefs.getMemberId()).enqueue(new Callback<OrderCountResponse>() {

            @Override
            public void onResponse(Call<OrderCountResponse> call,
                                   Response<OrderCountResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    kuraPrefs.setTakeoutOrderNumber(response.body().getTakeoutCount());
                    kuraPrefs.setDeliveryOrderNumber(response.body().getDeliveryCount());
                } else {
                    kuraPrefs.setTakeoutOrderNumber(null);
                    kuraPrefs.setDeliveryOrderNumber(null);
                }
            }

            @Override
            public void onFailure(Call<OrderCountResponse> call, Throwable t) {
                LogUtil.i(t.toString());

                kuraPrefs.setTakeoutOrderNumber(null);
                kuraPrefs.setDeliveryOrderNumber(null);
            }

        });
    }

    public boolean canGetTakeoutAndDeliveryOrderNumber() {
        // True only for a logged-in user whose member id is neither -1 nor 0; for example, member
        // id 0 returns false even when logged in.
        return UserType.toUserType(kuraPrefs.getUserType().isEmpty() ? UserType.NOTLOGIN.toString() : kuraPrefs.getUserType()) != UserType.NOTLOGIN && kuraPrefs.getMemberId() != -1 && kuraPrefs.getMemberId() != 0;
    }

    // 予約情報をキャッシュに保存するときのデータ種類
    public enum ReservationCacheType {
        /**
         * Stored in preferences by name through toString and read back with
         * toReservationCacheType.
         */
        None,
        ReservationResponse,
        ExternalReservationResponse;

        public static ReservationCacheType toReservationCacheType(String str) {
            try {
                // Any string that is not exactly a constant name, including null, maps to None
                // instead of throwing.
                return valueOf(str);
            } catch (Exception ex) {
                return None;
            }
        }
    }

    public interface BadgeUpdateCallback {
        /**
         * Called once per handleOrderNumberAndBadge call, after the order counts have been stored
         * or cleared.
         */
        void onComplete();
    }

}
