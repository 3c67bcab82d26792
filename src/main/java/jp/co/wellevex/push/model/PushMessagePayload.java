/*
 * Turns the string extras of a push-message Bundle into typed fields, parsing the numeric ids to
 * int and the custom_data JSON text into a string map, then logs the result. A null Bundle leaves
 * every field at its default: null for the strings and the map, zero for the ints. Empty numeric
 * values are skipped and stay 0, so 0 also means absent. All setters are private, so the fields
 * are fixed once the constructor returns.
 */
package jp.co.wellevex.push.model;

import android.os.Bundle;

import java.util.Map;

import jp.co.wellevex.push.Log;
import jp.co.wellevex.push.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * プッシュメッセージの情報を保持するクラス
 */
public class PushMessagePayload {

    /** ログのタグ */
    private static final String TAG = "PushMessagePayload";

    /** プッシュメッセージのタイトル */
    private String title;
    /** プッシュメッセージの本文 */
    private String body;
    /** プッシュメッセージのID */
    private int pushId;
    /** プッシュメッセージの通知数 */
    private int count;
    /** プッシュ種別ID */
    private int noticeType;
    /** グループID */
    private int groupId;
    /** ショップID */
    private int shopId;
    /** プッシュ毎のカスタムアクション */
    private String clickAction;
    /** アプリ独自の追加情報 */
    private Map<String, String> customData;

    /**
     * コンストラクタ
     *
     * @param bundle プッシュメッセージの情報
     */
    public PushMessagePayload(Bundle bundle) {

        // Returns before the log call, so a null bundle writes no log line.
        if (bundle == null) {
            return;
        }

        // Each key is read with Bundle.getString, which returns null for a missing key or a value
        // that is not a String.
        this.setTitle(bundle.getString("title"));
        this.setBody(bundle.getString("body"));
        this.setPushId(bundle.getString("push_id"));
        this.setCount(bundle.getString("count"));
        this.setNoticeType(bundle.getString("notice_type"));
        this.setGroupId(bundle.getString("group_id"));
        this.setShopId(bundle.getString("shop_id"));
        this.setClickAction(bundle.getString("click_action"));
        this.setCustomData(bundle.getString("custom_data"));

        Log.d(TAG, toString());
    }

    /**
     * プッシュメッセージのタイトルを設定
     *
     * @param title プッシュメッセージのタイトル
     */
    private void setTitle(String title) {
        this.title = title;
    }

    /**
     * プッシュメッセージの本文を設定
     *
     * @param body プッシュメッセージの本文
     */
    private void setBody(String body) {
        this.body = body;
    }

    /**
     * プッシュメッセージのIDを設定
     *
     * @param pushId プッシュメッセージのID
     */
    private void setPushId(String pushId) {
        // Utils.isEmpty decides what counts as empty. Text that is not a number, such as "12a",
        // makes Integer.valueOf throw NumberFormatException, and nothing here catches it.
        if (Utils.isEmpty(pushId)) {
            // 空の場合、処理なし
            return;
        }

        this.pushId = Integer.valueOf(pushId);
    }

    /**
     * プッシュ通知数を設定
     *
     * @param count プッシュ通知数
     */
    private void setCount(String count) {
        if (Utils.isEmpty(count)) {
            // 空の場合、処理なし
            return;
        }

        // Example: "3" becomes 3; a missing or empty value keeps the default 0.
        this.count = Integer.valueOf(count);
    }

    /**
     * プッシュ種別IDを設定
     *
     * @param noticeType プッシュ種別ID
     */
    private void setNoticeType(String noticeType) {
        if (Utils.isEmpty(noticeType)) {
            // 空の場合、処理なし
            return;
        }

        // Same parsing as the other ids: an empty value keeps 0, and other text must be a valid
        // int.
        this.noticeType = Integer.valueOf(noticeType);
    }

    /**
     * グループIDを設定
     *
     * @param groupId グループID
     */
    private void setGroupId(String groupId) {

        if (Utils.isEmpty(groupId)) {
            // 空の場合、処理なし
            return;
        }

        this.groupId = Integer.valueOf(groupId);

    }

    /**
     * ショップIDを設定
     *
     * @param shopId ショップID
     */
    private void setShopId(String shopId) {

        if (Utils.isEmpty(shopId)) {
            // 空の場合、処理なし
            return;
        }

        this.shopId = Integer.valueOf(shopId);
    }

    /**
     * クリックアクションを設定
     *
     * @param clickAction クリックアクション
     */
    private void setClickAction(String clickAction) {
        this.clickAction = clickAction;
    }

    /**
     * アプリ独自の追加情報を設定
     *
     * @param customData アプリ独自の追加情報
     */
    private void setCustomData(String customData) {

        if (Utils.isEmpty(customData)) {
            // 空の場合、処理なし
            return;
        }

        try {
            // If this throws JSONException, the error is logged and customData stays null.
            this.customData = Utils.convertJsonToMap(new JSONObject(customData));
        } catch (JSONException e) {
            Log.e(TAG, "custom_data's format is invalid");
        }

    }

    /**
     * タイトルを取得
     *
     * @return プッシュメッセージのタイトル
     */
    public String getTitle() {
        return title;
    }

    /**
     * 本文を取得
     *
     * @return プッシュメッセージの本文
     */
    public String getBody() {
        return body;
    }

    /**
     * IDを取得
     *
     * @return プッシュメッセージのID
     */
    public int getPushId() {
        // 0 when push_id was missing or empty.
        return pushId;
    }

    /**
     * プッシュ通知数を取得
     *
     * @return プッシュ通知数
     */
    public int getCount() {
        return count;
    }

    /**
     * プッシュ種別IDを取得
     *
     * @return プッシュ種別ID
     */
    public int getNoticeType() {
        return noticeType;
    }

    /**
     * グループIDを取得
     *
     * @return グループID
     */
    public int getGroupId() {
        return groupId;
    }

    /**
     * ショップIDを取得
     *
     * @return ショップID
     */
    public int getShopId() {
        return shopId;
    }

    /**
     * クリックアクションを取得
     *
     * @return クリックアクション
     */
    public String getClickAction() {
        return clickAction;
    }

    /**
     * アプリ独自の追加情報を取得
     *
     * @return アプリ独自の追加情報
     */
    public Map<String, String> getCustomData() {
        // Null when custom_data was missing, empty or could not be parsed.
        return customData;
    }

    /**
     * このオブジェクトの文字列表現
     *
     * @return 文字列
     */
    @Override
    public String toString() {
        // Used by the constructor's debug log; the int fields print as 0 when their keys were
        // absent.
        return "PushMessagePayload{" +
                "title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", pushId=" + pushId +
                ", count=" + count +
                ", noticeType=" + noticeType +
                ", groupId=" + groupId +
                ", shopId=" + shopId +
                ", clickAction='" + clickAction + '\'' +
                ", customData=" + customData +
                '}';
    }
}
