/*
 * Declares the settings the app keeps between launches as typed entries in the application's
 * default SharedPreferences. Each no-argument method names one entry, its return type gives the
 * stored type, and its annotation gives the value read back before the key is first written.
 * KuraPreference_ repeats every method as a reader and a writer, using the method name verbatim as
 * the key. Renaming a method here therefore moves the entry to a new key, and values saved under
 * the old name are no longer read.
 */
package jp.co.garnetia.util;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * APPLICATION_DEFAULT puts these entries in the same default file that ReservationPreference uses.
 * Key names across both interfaces must stay distinct, and as declared they do not collide.
 */
@SharedPref(value = SharedPref.Scope.APPLICATION_DEFAULT)
public interface KuraPreference {
    /**
     * The stored key is exactly this method name, spelling included. It reads as an empty string
     * until first written.
     */
    @DefaultString("")
    String accsssToken();

    @DefaultString("")
    String refreshToken();

    @DefaultString("")
    String targetDatetime();

    @DefaultString("")
    String userType();

    @DefaultString("")
    String userName();

    @DefaultString("")
    String infoIds();

    /**
     * Integer entries fall back to 0, so a count that was never saved reads the same as a saved
     * zero.
     */
    @DefaultInt(0)
    int unReadInfoCount();

    @DefaultInt(0)
    int reservationCount();

    @DefaultString("")
    String loginId();

    @DefaultString("")
    String loginPassword();

    @DefaultString("")
    String firebasePushId();

    @DefaultInt(0)
    int memberId();

    @DefaultString("")
    String kuraUUID();

    @DefaultString("")
    String kabuUUID();

    @DefaultString("")
    String deviceId();

    @DefaultBoolean(false)
    boolean isUuidSync();

    /**
     * Expiry and date entries are kept as plain strings. Nothing here parses or compares them, so
     * their format is whatever was last written.
     */
    @DefaultString("")
    String accessTokenExpire();

    @DefaultString("")
    String pushEmergencyExpire();

    @DefaultString("")
    String pushNoticeExpire();

    @DefaultString("")
    String pwdResetMail();

    @DefaultString("")
    String emailVerified();

    @DefaultString("")
    String employeeNumber();

    @DefaultString("")
    String employeeName();

    @DefaultString("")
    String employeeHashCode();

    @DefaultString("")
    String employeeAuthSuccessDate();

    @DefaultString("")
    String employeeAuth();

    @DefaultString("")
    String employeeCouponBarcodeUrl();

    @DefaultString("")
    String employeeBelongingShopName();

    @DefaultString("")
    String smartphoneOrderAuthToken();

    @DefaultString("")
    String smartphoneOrderQrCode();

    @DefaultString("")
    String smartphoneOrderAuthTokenExpire();

    @DefaultString("")
    String smartphoneOrderAuthTokenGetDate();

    @DefaultInt(0)
    int smartphoneOrderUseShopId();

    @DefaultString("")
    String smartphoneOrderWebViewUrlTypeSeat();

    @DefaultString("")
    String smartphoneOrderWebViewUrlTypePreorder();

    @DefaultString("")
    String smartphoneOrderShopListJsonExpire();

    @DefaultBoolean(false)
    boolean isCheckedInSeat();

    @DefaultBoolean(false)
    boolean isCheckedInPreorder();

    @DefaultString("")
    String tutorialImagesExpire();

    @DefaultString("")
    String orderImageExpire();

    @DefaultString("")
    String reservationViewAlertDialogBannerExpire();

    @DefaultString("")
    String takeoutOrderViewAlertDialogBannerExpire();

    @DefaultString("")
    String userDateOfBirth();

    @DefaultInt(0)
    int userSex();

    @DefaultInt(0)
    int soShopId();

    @DefaultInt(0)
    int takeoutOrderNumber();

    @DefaultInt(0)
    int deliveryOrderNumber();

    /**
     * Only isPushOn, isApiAlive and the two shouldShowKabuTicket entries fall back to true. Every
     * other boolean here starts false on a fresh install.
     */
    @DefaultBoolean(true)
    boolean isPushOn();

    @DefaultBoolean(false)
    boolean isPushServerRegistered();

    @DefaultBoolean(false)
    boolean isPushSdkRegisteredAfterVer3_4_2();

    @DefaultBoolean(false)
    boolean isClearCache2_1_0();

    @DefaultBoolean(true)
    boolean isApiAlive();

    @DefaultBoolean(false)
    boolean isCheckedLatestVersion();

    @DefaultBoolean(false)
    boolean isConnectionTimeout();

    @DefaultBoolean(false)
    boolean useEmergencyInfoCache();

    @DefaultBoolean(false)
    boolean isCallNameRegistered();

    @DefaultBoolean(false)
    boolean isWithdrawFlag();

    @DefaultString("")
    String homeBannerImageExpire();

    @DefaultString("")
    String kabuTicketListExpire();

    @DefaultString("")
    String kabuTicketHistoryListExpire();

    @DefaultBoolean(true)
    boolean shouldShowKabuTicketAlert();

    @DefaultBoolean(true)
    boolean shouldShowKabuTicketNotLoginAlert();

    @DefaultBoolean(false)
    boolean isImmediatelyAfterLoginOrLogout();

    @DefaultString("")
    String kabuTicketAlertModalExpire();

    @DefaultString("")
    String homeBannerExpire();

    @DefaultBoolean(false)
    boolean hasMoreTicket();

    @DefaultString("")
    String meaTicketPictureExpire();

    @DefaultBoolean(false)
    boolean isTakeOutTermsAgreed();
}
