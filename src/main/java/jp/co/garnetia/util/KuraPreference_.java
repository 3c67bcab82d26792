/*
 * Gives typed read and write access to the entries declared in KuraPreference, backed by the
 * application's default SharedPreferences. Each reader method returns a field object tied to one
 * key string and the default it falls back on. edit() returns a KuraPreferenceEditor_ whose
 * methods return writer fields bound to the same key strings. A typical write chains writer fields
 * and ends with apply(), so several entries change in one batch, while reads go through get() on a
 * reader field. Reader and writer for an entry agree only because both repeat the same key
 * literal.
 */
package jp.co.garnetia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * SharedPreferencesHelper keeps the SharedPreferences passed to its constructor and supplies the
 * stringField, intField and booleanField factories used below. getSharedPreferences() hands back
 * that same instance.
 */
public final class KuraPreference_
    extends SharedPreferencesHelper
{


    /**
     * getDefaultSharedPreferences gives the app's one default file, so instances built from any
     * Context see each other's writes. This class caches no values of its own; every read goes
     * through the wrapped SharedPreferences.
     */
    public KuraPreference_(Context context) {
        super(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Each call creates a fresh editor over the helper's SharedPreferences. Changes made through
     * it stay pending until apply() is called, and an editor dropped without apply() writes
     * nothing.
     */
    public KuraPreferenceEditor_ edit() {
        return new KuraPreferenceEditor_(getSharedPreferences());
    }

    /**
     * This key literal must match the editor's accsssToken key exactly. If either side changed,
     * writes would land under a key that reads never look at, and get() would keep returning the
     * empty default.
     */
    public StringPrefField accsssToken() {
        return stringField("accsssToken", "");
    }

    public StringPrefField refreshToken() {
        return stringField("refreshToken", "");
    }

    public StringPrefField targetDatetime() {
        return stringField("targetDatetime", "");
    }

    public StringPrefField userType() {
        return stringField("userType", "");
    }

    public StringPrefField userName() {
        return stringField("userName", "");
    }

    public StringPrefField infoIds() {
        return stringField("infoIds", "");
    }

    /**
     * intField reads with getInt. If the key holds a value of another type, such as a string
     * written under the same name, the read throws ClassCastException instead of returning 0.
     */
    public IntPrefField unReadInfoCount() {
        return intField("unReadInfoCount", 0);
    }

    public IntPrefField reservationCount() {
        return intField("reservationCount", 0);
    }

    public StringPrefField loginId() {
        return stringField("loginId", "");
    }

    public StringPrefField loginPassword() {
        return stringField("loginPassword", "");
    }

    public StringPrefField firebasePushId() {
        return stringField("firebasePushId", "");
    }

    /**
     * A missing memberId reads as 0, the same as a stored 0. exists() on the returned field tells
     * the two cases apart.
     */
    public IntPrefField memberId() {
        return intField("memberId", 0);
    }

    public StringPrefField kuraUUID() {
        return stringField("kuraUUID", "");
    }

    public StringPrefField kabuUUID() {
        return stringField("kabuUUID", "");
    }

    public StringPrefField deviceId() {
        return stringField("deviceId", "");
    }

    /**
     * booleanField reads with getBoolean and falls back to false. The flag therefore reads false
     * both on a fresh install and after its key is removed.
     */
    public BooleanPrefField isUuidSync() {
        return booleanField("isUuidSync", false);
    }

    /**
     * The expiry is returned as a string exactly as stored. Any parsing or time comparison is left
     * to the caller.
     */
    public StringPrefField accessTokenExpire() {
        return stringField("accessTokenExpire", "");
    }

    public StringPrefField pushEmergencyExpire() {
        return stringField("pushEmergencyExpire", "");
    }

    public StringPrefField pushNoticeExpire() {
        return stringField("pushNoticeExpire", "");
    }

    public StringPrefField pwdResetMail() {
        return stringField("pwdResetMail", "");
    }

    public StringPrefField emailVerified() {
        return stringField("emailVerified", "");
    }

    public StringPrefField employeeNumber() {
        return stringField("employeeNumber", "");
    }

    public StringPrefField employeeName() {
        return stringField("employeeName", "");
    }

    public StringPrefField employeeHashCode() {
        return stringField("employeeHashCode", "");
    }

    public StringPrefField employeeAuthSuccessDate() {
        return stringField("employeeAuthSuccessDate", "");
    }

    public StringPrefField employeeAuth() {
        return stringField("employeeAuth", "");
    }

    public StringPrefField employeeCouponBarcodeUrl() {
        return stringField("employeeCouponBarcodeUrl", "");
    }

    public StringPrefField employeeBelongingShopName() {
        return stringField("employeeBelongingShopName", "");
    }

    public StringPrefField smartphoneOrderAuthToken() {
        return stringField("smartphoneOrderAuthToken", "");
    }

    public StringPrefField smartphoneOrderQrCode() {
        return stringField("smartphoneOrderQrCode", "");
    }

    public StringPrefField smartphoneOrderAuthTokenExpire() {
        return stringField("smartphoneOrderAuthTokenExpire", "");
    }

    public StringPrefField smartphoneOrderAuthTokenGetDate() {
        return stringField("smartphoneOrderAuthTokenGetDate", "");
    }

    public IntPrefField smartphoneOrderUseShopId() {
        return intField("smartphoneOrderUseShopId", 0);
    }

    public StringPrefField smartphoneOrderWebViewUrlTypeSeat() {
        return stringField("smartphoneOrderWebViewUrlTypeSeat", "");
    }

    public StringPrefField smartphoneOrderWebViewUrlTypePreorder() {
        return stringField("smartphoneOrderWebViewUrlTypePreorder", "");
    }

    public StringPrefField smartphoneOrderShopListJsonExpire() {
        return stringField("smartphoneOrderShopListJsonExpire", "");
    }

    public BooleanPrefField isCheckedInSeat() {
        return booleanField("isCheckedInSeat", false);
    }

    public BooleanPrefField isCheckedInPreorder() {
        return booleanField("isCheckedInPreorder", false);
    }

    /**
     * These four readers come in a different order than in KuraPreference. Order has no effect,
     * because each entry is looked up only by its key string.
     */
    public StringPrefField tutorialImagesExpire() {
        return stringField("tutorialImagesExpire", "");
    }

    public StringPrefField reservationViewAlertDialogBannerExpire() {
        return stringField("reservationViewAlertDialogBannerExpire", "");
    }

    public StringPrefField takeoutOrderViewAlertDialogBannerExpire() {
        return stringField("takeoutOrderViewAlertDialogBannerExpire", "");
    }

    public StringPrefField orderImageExpire() {
        return stringField("orderImageExpire", "");
    }

    public StringPrefField userDateOfBirth() {
        return stringField("userDateOfBirth", "");
    }

    public IntPrefField userSex() {
        return intField("userSex", 0);
    }

    public IntPrefField soShopId() {
        return intField("soShopId", 0);
    }

    public IntPrefField takeoutOrderNumber() {
        return intField("takeoutOrderNumber", 0);
    }

    public IntPrefField deliveryOrderNumber() {
        return intField("deliveryOrderNumber", 0);
    }

    public BooleanPrefField isPushOn() {
        return booleanField("isPushOn", true);
    }

    public BooleanPrefField isPushServerRegistered() {
        return booleanField("isPushServerRegistered", false);
    }

    /**
     * The key is stored verbatim, underscores and digits included. Renaming the method without
     * keeping this literal would leave values saved under the old key unread.
     */
    public BooleanPrefField isPushSdkRegisteredAfterVer3_4_2() {
        return booleanField("isPushSdkRegisteredAfterVer3_4_2", false);
    }

    public BooleanPrefField isClearCache2_1_0() {
        return booleanField("isClearCache2_1_0", false);
    }

    /**
     * Like isPushOn and the two shouldShowKabuTicket readers, this reads true until something is
     * written.
     */
    public BooleanPrefField isApiAlive() {
        return booleanField("isApiAlive", true);
    }

    public BooleanPrefField isCheckedLatestVersion() {
        return booleanField("isCheckedLatestVersion", false);
    }

    public BooleanPrefField isConnectionTimeout() {
        return booleanField("isConnectionTimeout", false);
    }

    public BooleanPrefField useEmergencyInfoCache() {
        return booleanField("useEmergencyInfoCache", false);
    }

    public BooleanPrefField isCallNameRegistered() {
        return booleanField("isCallNameRegistered", false);
    }

    public BooleanPrefField isWithdrawFlag() {
        return booleanField("isWithdrawFlag", false);
    }

    public BooleanPrefField shouldShowKabuTicketAlert() {
        return booleanField("shouldShowKabuTicketAlert", true);
    }

    public BooleanPrefField shouldShowKabuTicketNotLoginAlert() {
        return booleanField("shouldShowKabuTicketNotLoginAlert", true);
    }

    public BooleanPrefField isImmediatelyAfterLoginOrLogout() {
        return booleanField("isImmediatelyAfterLoginOrLogout", false);
    }

    /**
     * These string entries fall back to an empty string like those above. An empty result can be
     * told apart from a saved empty string only through exists().
     */
    public StringPrefField homeBannerImageExpire() {
        return stringField("homeBannerImageExpire", "");
    }

    public StringPrefField kabuTicketListExpire() {
        return stringField("kabuTicketListExpire", "");
    }

    public StringPrefField kabuTicketHistoryListExpire() {
        return stringField("kabuTicketHistoryListExpire", "");
    }

    public StringPrefField kabuTicketAlertModalExpire() {
        return stringField("kabuTicketAlertModalExpire", "");
    }

    public StringPrefField homeBannerExpire() {
        return stringField("homeBannerExpire", "");
    }

    public BooleanPrefField hasMoreTicket() {
        return booleanField("hasMoreTicket", false);
    }

    public StringPrefField meaTicketPictureExpire() {
        return stringField("meaTicketPictureExpire", "");
    }

    /**
     * Each reader here has a matching writer in KuraPreferenceEditor_. A new entry needs both,
     * plus the interface method, all sharing one key literal.
     */
    public BooleanPrefField isTakeOutTermsAgreed() {
        return booleanField("isTakeOutTermsAgreed", false);
    }

    /**
     * Writer side of these preferences. EditorHelper wraps one SharedPreferences.Editor, and its
     * self type parameter lets each writer field's put() return this editor so calls chain. For
     * example, edit().accsssToken().put(a).refreshToken().put(b).apply() stores both values in one
     * batch.
     */
    public static final class KuraPreferenceEditor_
        extends EditorHelper<KuraPreferenceEditor_>
    {


        /**
         * The constructor is package-private, so code outside this package gets editors only
         * through edit(). edit() passes in the helper's own SharedPreferences.
         */
        KuraPreferenceEditor_(SharedPreferences preferences) {
            super(preferences);
        }

        /**
         * Writer fields take no default, because a write supplies its own value. This key literal
         * must equal the one used by the accsssToken reader.
         */
        public StringPrefEditorField<KuraPreferenceEditor_> accsssToken() {
            return stringField("accsssToken");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> refreshToken() {
            return stringField("refreshToken");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> targetDatetime() {
            return stringField("targetDatetime");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> userType() {
            return stringField("userType");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> userName() {
            return stringField("userName");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> infoIds() {
            return stringField("infoIds");
        }

        /**
         * put() stores an int under this key, replacing any earlier value of any type. Every
         * reader of this key must read it as an int to avoid a ClassCastException.
         */
        public IntPrefEditorField<KuraPreferenceEditor_> unReadInfoCount() {
            return intField("unReadInfoCount");
        }

        public IntPrefEditorField<KuraPreferenceEditor_> reservationCount() {
            return intField("reservationCount");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> loginId() {
            return stringField("loginId");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> loginPassword() {
            return stringField("loginPassword");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> firebasePushId() {
            return stringField("firebasePushId");
        }

        public IntPrefEditorField<KuraPreferenceEditor_> memberId() {
            return intField("memberId");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> kuraUUID() {
            return stringField("kuraUUID");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> kabuUUID() {
            return stringField("kabuUUID");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> deviceId() {
            return stringField("deviceId");
        }

        /**
         * remove() on a writer field deletes the key after apply(). The reader then returns its
         * default again, false in this case.
         */
        public BooleanPrefEditorField<KuraPreferenceEditor_> isUuidSync() {
            return booleanField("isUuidSync");
        }

        /**
         * Writing the expiry and the token through one editor makes both visible together on
         * apply(). Reads therefore never see a new token paired with an old expiry from that
         * batch.
         */
        public StringPrefEditorField<KuraPreferenceEditor_> accessTokenExpire() {
            return stringField("accessTokenExpire");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> pushEmergencyExpire() {
            return stringField("pushEmergencyExpire");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> pushNoticeExpire() {
            return stringField("pushNoticeExpire");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> pwdResetMail() {
            return stringField("pwdResetMail");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> emailVerified() {
            return stringField("emailVerified");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> employeeNumber() {
            return stringField("employeeNumber");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> employeeName() {
            return stringField("employeeName");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> employeeHashCode() {
            return stringField("employeeHashCode");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> employeeAuthSuccessDate() {
            return stringField("employeeAuthSuccessDate");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> employeeAuth() {
            return stringField("employeeAuth");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> employeeCouponBarcodeUrl() {
            return stringField("employeeCouponBarcodeUrl");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> employeeBelongingShopName() {
            return stringField("employeeBelongingShopName");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> smartphoneOrderAuthToken() {
            return stringField("smartphoneOrderAuthToken");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> smartphoneOrderQrCode() {
            return stringField("smartphoneOrderQrCode");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> smartphoneOrderAuthTokenExpire() {
            return stringField("smartphoneOrderAuthTokenExpire");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> smartphoneOrderAuthTokenGetDate() {
            return stringField("smartphoneOrderAuthTokenGetDate");
        }

        public IntPrefEditorField<KuraPreferenceEditor_> smartphoneOrderUseShopId() {
            return intField("smartphoneOrderUseShopId");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> smartphoneOrderWebViewUrlTypeSeat() {
            return stringField("smartphoneOrderWebViewUrlTypeSeat");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> smartphoneOrderWebViewUrlTypePreorder() {
            return stringField("smartphoneOrderWebViewUrlTypePreorder");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> smartphoneOrderShopListJsonExpire() {
            return stringField("smartphoneOrderShopListJsonExpire");
        }

        public BooleanPrefEditorField<KuraPreferenceEditor_> isCheckedInSeat() {
            return booleanField("isCheckedInSeat");
        }

        public BooleanPrefEditorField<KuraPreferenceEditor_> isCheckedInPreorder() {
            return booleanField("isCheckedInPreorder");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> tutorialImagesExpire() {
            return stringField("tutorialImagesExpire");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> reservationViewAlertDialogBannerExpire() {
            return stringField("reservationViewAlertDialogBannerExpire");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> takeoutOrderViewAlertDialogBannerExpire() {
            return stringField("takeoutOrderViewAlertDialogBannerExpire");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> orderImageExpire() {
            return stringField("orderImageExpire");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> userDateOfBirth() {
            return stringField("userDateOfBirth");
        }

        public IntPrefEditorField<KuraPreferenceEditor_> userSex() {
            return intField("userSex");
        }

        public IntPrefEditorField<KuraPreferenceEditor_> soShopId() {
            return intField("soShopId");
        }

        public IntPrefEditorField<KuraPreferenceEditor_> takeoutOrderNumber() {
            return intField("takeoutOrderNumber");
        }

        public IntPrefEditorField<KuraPreferenceEditor_> deliveryOrderNumber() {
            return intField("deliveryOrderNumber");
        }

        /**
         * Writing false here overrides the reader's true fallback, and removing the key makes
         * reads return true again.
         */
        public BooleanPrefEditorField<KuraPreferenceEditor_> isPushOn() {
            return booleanField("isPushOn");
        }

        public BooleanPrefEditorField<KuraPreferenceEditor_> isPushServerRegistered() {
            return booleanField("isPushServerRegistered");
        }

        public BooleanPrefEditorField<KuraPreferenceEditor_> isPushSdkRegisteredAfterVer3_4_2() {
            return booleanField("isPushSdkRegisteredAfterVer3_4_2");
        }

        public BooleanPrefEditorField<KuraPreferenceEditor_> isClearCache2_1_0() {
            return booleanField("isClearCache2_1_0");
        }

        public BooleanPrefEditorField<KuraPreferenceEditor_> isApiAlive() {
            return booleanField("isApiAlive");
        }

        public BooleanPrefEditorField<KuraPreferenceEditor_> isCheckedLatestVersion() {
            return booleanField("isCheckedLatestVersion");
        }

        public BooleanPrefEditorField<KuraPreferenceEditor_> isConnectionTimeout() {
            return booleanField("isConnectionTimeout");
        }

        public BooleanPrefEditorField<KuraPreferenceEditor_> useEmergencyInfoCache() {
            return booleanField("useEmergencyInfoCache");
        }

        public BooleanPrefEditorField<KuraPreferenceEditor_> isCallNameRegistered() {
            return booleanField("isCallNameRegistered");
        }

        public BooleanPrefEditorField<KuraPreferenceEditor_> isWithdrawFlag() {
            return booleanField("isWithdrawFlag");
        }

        public BooleanPrefEditorField<KuraPreferenceEditor_> shouldShowKabuTicketAlert() {
            return booleanField("shouldShowKabuTicketAlert");
        }

        public BooleanPrefEditorField<KuraPreferenceEditor_> shouldShowKabuTicketNotLoginAlert() {
            return booleanField("shouldShowKabuTicketNotLoginAlert");
        }

        public BooleanPrefEditorField<KuraPreferenceEditor_> isImmediatelyAfterLoginOrLogout() {
            return booleanField("isImmediatelyAfterLoginOrLogout");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> homeBannerImageExpire() {
            return stringField("homeBannerImageExpire");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> kabuTicketListExpire() {
            return stringField("kabuTicketListExpire");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> kabuTicketHistoryListExpire() {
            return stringField("kabuTicketHistoryListExpire");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> kabuTicketAlertModalExpire() {
            return stringField("kabuTicketAlertModalExpire");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> homeBannerExpire() {
            return stringField("homeBannerExpire");
        }

        public BooleanPrefEditorField<KuraPreferenceEditor_> hasMoreTicket() {
            return booleanField("hasMoreTicket");
        }

        public StringPrefEditorField<KuraPreferenceEditor_> meaTicketPictureExpire() {
            return stringField("meaTicketPictureExpire");
        }

        /**
         * The editor's clear(), inherited from EditorHelper, empties the whole default file on
         * apply(). That also drops the ReservationPreference entries stored in the same file.
         */
        public BooleanPrefEditorField<KuraPreferenceEditor_> isTakeOutTermsAgreed() {
            return booleanField("isTakeOutTermsAgreed");
        }

    }

}
