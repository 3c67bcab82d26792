/*
 * String keys that name user-facing messages, split by the banner comments into an information
 * block and an error block. Every value is spelled exactly like its field name, so a key seen in
 * logs or data leads straight back to its constant. MessageUtil.getMessageObject compares an id
 * string with each entry's "id" field in the messages JSON, so a key used that way finds its text
 * only if an entry carries exactly the same string. The class holds constants only, with no state
 * or methods.
 */
package jp.co.garnetia.util;

/**
 * Every member is a public static final String, so Java inlines each value into its callers;
 * changing a value means rebuilding those callers, while renaming a field does not alter any id.
 */
public class MessageConstants {

    //=========================================================================
    //
    // Inform/Information (メッセージ表示)
    // Ex )ダイアログ/トースト/snackbar
    //
    //=========================================================================

    /**
     * 会員ID作成成功
     */
    public static final String INFO_COMPLETE_SUCCESS_CREATE_USER = "INFO_COMPLETE_SUCCESS_CREATE_USER";

    /**
     * 会員ID登録情報更新
     */
    public static final String INFO_COMPLETE_UPDATE_USER = "INFO_COMPLETE_UPDATE_USER";

    /**
     * スタッフ情報登録成功
     */
    public static final String INFO_COMPLETE_REGIST_STAFF = "INFO_COMPLETE_REGIST_STAFF";

    /**
     * ログイン認証成功
     */
    public static final String INFO_LOGED_IN = "INFO_LOGED_IN";
    /**
     * ログアウト
     */
    public static final String INFO_LOGED_OUT = "INFO_LOGED_OUT";
    /**
     * WebView表示確認
     */
    public static final String INFO_CONFIRM_WEBVIEW = "INFO_CONFIRM_WEBVIEW";

    /**
     * 予約
     */
    public static final String INFO_ALREADY_RESERVED ="INFO_ALREADY_RESERVED";
    /**
     * Shares the reservation javadoc above with the two keys below; none of the three has a
     * heading of its own.
     */
    public static final String INFO_CANNOT_RELEASE_MYSHOP = "INFO_CANNOT_RELEASE_MYSHOP";
    /**
     * Cancel and create outcomes are separate keys, so a caller picks the message by which action
     * finished, not by a flag inside one entry.
     */
    public static final String INFO_COMPLETE_CANCEL_RESERVATION = "INFO_COMPLETE_CANCEL_RESERVATION";
    public static final String INFO_COMPLETE_CREATE_RESERVATION = "INFO_COMPLETE_CREATE_RESERVATION";

    /**
     * Has no heading and sits between the reservation keys and the WARNING_ key below; the INFO_
     * and WARNING_ prefixes are only part of the id strings, so moving a key between blocks
     * changes nothing at run time.
     */
    public static final String INFO_SENBOKU_WAITING_CONFIRM = "INFO_SENBOKU_WAITING_CONFIRM";

    /**
     * アプリ終了確認
     */
    public static final String WARNING_QUIT_APPLICATION = "WARNING_QUIT_APPLICATION";

    /**
     * アプリのアップデートダイアログ
     */
    public static final String INFO_UPDATE_APPLICATION = "INFO_UPDATE_APPLICATION";

    /**
     * 強制アップデートダイアログ
     */
    public static final String INFO_UPDATE_APPLICATION_FORCE = "INFO_UPDATE_APPLICATION_FORCE";

    /**
     * 既に予約済みです
     */
    public static final String INFO_ALREADY_RESERVED_WAIT ="INFO_ALREADY_RESERVED_WAIT";

    /**
     * ユーザー情報の再入力
     */
    public  static final String INFO_REINPUT_USER = "INFO_REINPUT_USER";

    /*
     * お気に入りが登録された
     */
    public static final String INFO_COMPLETE_ADD_FAVORITE = "INFO_COMPLETE_ADD_FAVORITE";
    /*
     * お気に入りが削除された
     */
    public static final String INFO_COMPLETE_DELETE_FAVORITE = "INFO_COMPLETE_DELETE_FAVORITE";

    /**
     * メール認証コード認証成功
     */
    public static final String INFO_COMPLETE_AUTH_CODE_EMAIL_AUTH = "INFO_COMPLETE_AUTH_CODE_EMAIL_AUTH";

    //メール会員
    public static final String INFO_LOGED_OUT_EMAIL = "INFO_LOGED_OUT_EMAIL";
    /**
     * The _EMAIL keys mirror the _WELLEVEX keys below one for one. Each member type needs its own key
     * and its own JSON entry, because no lookup falls back from one suffix to the other.
     */
    public static final String INFO_COMPLETE_PUSH_ON_EMAIL = "INFO_COMPLETE_PUSH_ON_EMAIL";
    public static final String INFO_COMPLETE_PUSH_OFF_EMAIL = "INFO_COMPLETE_PUSH_OFF_EMAIL";
    /**
     * CONFIRM and COMPLETE differ only in that word, yet as separate strings each needs its own
     * entry in the messages JSON.
     */
    public static final String INFO_CONFIRM_PUSH_ON_EMAIL = "INFO_CONFIRM_PUSH_ON_EMAIL";
    public static final String INFO_CONFIRM_PUSH_OFF_EMAIL = "INFO_CONFIRM_PUSH_OFF_EMAIL";

    //welleVex
    public static final String INFO_COMPLETE_REGIST_WELLEVEX_MEMBER = "INFO_COMPLETE_REGIST_WELLEVEX_MEMBER";
    /**
     * These are the welleVex counterparts of the _EMAIL keys above. They are distinct ids, not
     * aliases.
     */
    public static final String INFO_LOGED_OUT_WELLEVEX = "INFO_LOGED_OUT_WELLEVEX";
    public static final String INFO_COMPLETE_PUSH_ON_WELLEVEX = "INFO_COMPLETE_PUSH_ON_WELLEVEX";
    public static final String INFO_COMPLETE_PUSH_OFF_WELLEVEX = "INFO_COMPLETE_PUSH_OFF_WELLEVEX";
    public static final String INFO_CONFIRM_PUSH_ON_WELLEVEX = "INFO_CONFIRM_PUSH_ON_WELLEVEX";
    public static final String INFO_CONFIRM_PUSH_OFF_WELLEVEX = "INFO_CONFIRM_PUSH_OFF_WELLEVEX";
    /**
     * The EMAIL and WELLEVEX send-auth keys are separate entries even though they sit together here.
     */
    public static final String INFO_COMPLETE_SEND_EMAIL_AUTH = "INFO_COMPLETE_SEND_EMAIL_AUTH";
    /**
     * The WELLEVEX variant puts its suffix before EMAIL_AUTH rather than at the end, as the other
     * welleVex keys do, so building this name by appending a suffix would not match it.
     */
    public static final String INFO_COMPLETE_SEND_WELLEVEX_EMAIL_AUTH  = "INFO_COMPLETE_SEND_WELLEVEX_EMAIL_AUTH";
    //利用規約が更新されました
    public static final String INFO_TOS_UPDATED = "INFO_TOS_UPDATED";

    //パスワード再発行・リセット
    public static final String INFO_COMPLETE_PASSWORD_RESET = "INFO_COMPLETE_PASSWORD_RESET";
    /**
     * The reset itself and the sending of the reset are separate ids, just as the reset error keys
     * further down are split by outcome.
     */
    public static final String INFO_COMPLETE_SEND_PASSWORD_RESET = "INFO_COMPLETE_SEND_PASSWORD_RESET";

    //=========================================================================
    //
    // ERROR/エラーメッセージ (メッセージ表示)
    // Ex )ダイアログ/トースト/snackbar
    //
    //=========================================================================
    //ログインエラー
    /**
     * 認証エラー
     */
    public static final String ERROR_FAIL_TO_LOGIN = "ERROR_FAIL_TO_LOGIN";
    /**
     * Login-required comes in a generic form and, on the next line, a shop-detail form; a screen
     * has to choose one explicitly.
     */
    public static final String ERROR_REQUIRED_LOGIN = "ERROR_REQUIRED_LOGIN";
    public static final String ERROR_REQUIRED_LOGIN_SHOP_DETAIL = "ERROR_REQUIRED_LOGIN_SHOP_DETAIL";
    /**
     * 認証エラー
     * ユーザーIDがすでに存在している
     */
    public static final String ERROR_KURA_ID_ALREADY_EXISTS = "ERROR_KURA_ID_ALREADY_EXISTS";

    /**
     * 登録用認証エラー
     * ログインしている状態で認証画面に遷移した
     */
    public static final String ERROR_REGISTRATION_API_LOGED_IN = "ERROR_REGISTRATION_API_LOGED_IN";

    /**
     * スタッフ情報登録エラー
     */
    public static final String ERROR_FAIL_TO_REGIST_STAFF_INFO = "ERROR_FAIL_TO_REGIST_STAFF_INFO";

    /**
     * スタッフ番号認証エラー
     */
    public static final String ERROR_VALIDATION_STAFF_NUMBER = "ERROR_VALIDATION_STAFF_NUMBER";
    /**
     * Staff input keys split the number check into a general case and a _WIDTH case, and keep
     * failed number authentication apart from failed staff authentication as a whole.
     */
    public static final String ERROR_VALIDATION_STAFF_NUMBER_WIDTH = "ERROR_VALIDATION_STAFF_NUMBER_WIDTH";
    public static final String ERROR_VALIDATION_STAFF_NAME = "ERROR_VALIDATION_STAFF_NAME";
    public static final String ERROR_FAIL_STAFF_NUMBER_AUTH = "ERROR_FAIL_STAFF_NUMBER_AUTH";
    public static final String ERROR_FAIL_STAFF_AUTH = "ERROR_FAIL_STAFF_AUTH";


    /**
     * サービス利用不可
     */
    public static final String ERROR_SERVICE_UNAVAILABLE = "ERROR_SERVICE_UNAVAILABLE";

    /**
     * システムメンテナンス中
     */
    public static final String WARNING_SYSTEM_MAINTENANCE = "WARNING_SYSTEM_MAINTENANCE";
    /**
     * 会員ID作成失敗
     */
    public static final String ERROR_COMPLETE_CREATE_USER = "ERROR_COMPLETE_CREATE_USER";
    /**
     * The ID-already-exists form of the create failure is a separate key from
     * ERROR_KURA_ID_ALREADY_EXISTS above, though both speak of an existing ID.
     */
    public static final String ERROR_COMPLETE_CREATE_USER_ID_ALREADY_EXISTS = "ERROR_COMPLETE_CREATE_USER_ID_ALREADY_EXISTS";
    /**
     * 会員ID用入力情報不備
     */
    public static final String ERROR_VALIDATION_LOGIN_ID = "ERROR_VALIDATION_LOGIN_ID";
    /**
     * Login validation covers ID, password and email on their own keys, plus
     * ERROR_VALIDATION_NAME_NOTCHAR for the name field.
     */
    public static final String ERROR_VALIDATION_LOGIN_PWD = "ERROR_VALIDATION_LOGIN_PWD";
    public static final String ERROR_VALIDATION_LOGIN_EMAIL ="ERROR_VALIDATION_LOGIN_EMAIL";
    public static final String ERROR_VALIDATION_NAME_NOTCHAR = "ERROR_VALIDATION_NAME_NOTCHAR";
    /**
     * 会員ID更新失敗
     */
    public static final String ERROR_COMPLETE_UPDATE_USER = "ERROR_COMPLETE_UPDATE_USER";

    //位置情報サービス
    public static final String ERROR_GPS_SERVICE_UNAVAILABLE ="ERROR_GPS_SERVICE_UNAVAILABLE";

    /**
     * Kept apart from ERROR_GPS_SERVICE_UNAVAILABLE above, so an unavailable service and a failed
     * attempt can show different texts.
     */
    public static final String ERROR_GPS_SERVICE_FAILED = "ERROR_GPS_SERVICE_FAILED";

    /**
     * Sits under the location heading but concerns reservations; the headings here group keys only
     * and act as no namespace.
     */
    public static final String ERROR_NOT_CREATE_RESERVATION ="ERROR_NOT_CREATE_RESERVATION";

    //メール登録・認証エラー
    public static final String ERROR_REGIST_EMAIL_UNKNOWN = "ERROR_REGIST_EMAIL_UNKNOWN";
    /**
     * The code-authentication errors split into expired and invalid codes, both distinct from
     * ERROR_INVALID_ADDRESS_EMAIL_AUTH for a bad address.
     */
    public static final String ERROR_REGIST_EMAIL_ALREADY_EXISTS = "ERROR_REGIST_EMAIL_ALREADY_EXISTS";
    public static final String ERROR_INVALID_ADDRESS_EMAIL_AUTH = "ERROR_INVALID_ADDRESS_EMAIL_AUTH";
    public static final String ERROR_EXPIRATION_AUTH_CODE_EMAIL_AUTH = "ERROR_EXPIRATION_AUTH_CODE_EMAIL_AUTH";
    public static final String ERROR_INVALID_AUTH_CODE_EMAIL_AUTH = "ERROR_INVALID_AUTH_CODE_EMAIL_AUTH";
    public static final String ERROR_PASSWORD_NOT_STRONG_ENOUGH = "ERROR_PASSWORD_NOT_STRONG_ENOUGH";
    public static final String ERROR_FAILURE_SEND_EMAIL_AUTH = "ERROR_FAILURE_SEND_EMAIL_AUTH";
    //パスワードの再発行
    public static final String ERROR_INVALID_ADDRESS_PASSWORD_RESET = "ERROR_INVALID_ADDRESS_PASSWORD_RESET";
    /**
     * Reset errors separate a bad address, a failed send, no response and a failed check, each
     * needing its own entry in the messages JSON.
     */
    public static final String ERROR_FAILURE_SEND_PASSWORD_RESET = "ERROR_FAILURE_SEND_PASSWORD_RESET";
    public static final String ERROR_NO_RESPONSE_PASSWORD_RESET = "ERROR_NO_RESPONSE_PASSWORD_RESET";
    public static final String ERROR_COMPLETE_CHECK_PASSWORD_RESET = "ERROR_COMPLETE_CHECK_PASSWORD_RESET";
}
