/*
 * Keeps app-wide settings and session values in one SharedPreferences store, with one named key
 * per value. Each public setter passes its value to a private string, int or boolean writer, which
 * opens an edit and applies it. Each getter reads back through a matching private reader that
 * supplies a default when the key is absent. Every value shares the same store, so the key
 * literals in the companion object are the names written to disk and must stay unique and
 * unchanged. Absent strings read as "", absent ints as 0, and absent booleans as true or false
 * depending on the reader the getter uses.
 */
package jp.co.garnetia.data

import android.content.SharedPreferences

/**
 * Holds no state of its own besides sp. Every read goes straight to the SharedPreferences, so two
 * instances built over the same store see each other's writes.
 */
class KuraPreferenceImpl(private val sp: SharedPreferences) : KuraPreference {

    /**
     * The literal on the right of each constant is the name stored on disk, not the constant's own
     * name. For example, KEY_TUTORIAL_IMAGE_EXPIRE is saved as "tutorialImagesExpire". Changing a
     * literal leaves the old entry unreachable, and its getter falls back to the default.
     */
    companion object {
        /**
         * Callers of containsKey must pass this exact literal rather than the constant, because
         * the constants are private to this companion.
         */
        private const val KEY_ACCESS_TOKEN: String = "accsssToken"  // Maybe "access token"
        private const val KEY_REFRESH_TOKEN: String = "refreshToken"
        private const val KEY_TARGET_DATETIME: String = "targetDatetime"
        private const val KEY_USER_TYPE: String = "userType"
        private const val KEY_USER_NAME: String = "userName"
        /**
         * The ids are stored as one String, in whatever form the caller builds. Nothing here
         * splits or parses it.
         */
        private const val KEY_INFO_IDS: String = "infoIds"
        private const val KEY_UN_READ_INFO_COUNT: String = "unReadInfoCount"
        private const val KEY_RESERVATION_COUNT: String = "reservationCount"
        private const val KEY_LOGIN_ID: String = "loginId"
        private const val KEY_LOGIN_PASSWORD: String = "loginPassword"
        private const val KEY_FIREBASE_PUSH_ID: String = "firebasePushId"
        private const val KEY_MEMBER_ID: String = "memberId"
        private const val KEY_KURA_UUID: String = "kuraUUID"
        private const val KEY_KABU_UUID: String = "kabuUUID"
        /**
         * The UUIDs and the device id are plain strings. A getter returns "" until its setter has
         * been called at least once.
         */
        private const val KEY_DEVICE_ID: String = "deviceId"
        private const val KEY_IS_UUID_SYNC: String = "isUuidSync"
        /**
         * Expiry values in this class are all Strings whose format the caller decides. Nothing
         * here parses, compares or checks them against the clock.
         */
        private const val KEY_ACCESS_TOKEN_EXPIRE: String = "accessTokenExpire"
        private const val KEY_PUSH_EMERGENCY_EXPIRE: String = "pushEmergencyExpire"
        private const val KEY_PUSH_NOTICE_EXPIRE: String = "pushNoticeExpire"
        private const val KEY_PWD_RESET_MAIL: String = "pwdResetMail"
        private const val KEY_EMAIL_VERIFIED: String = "emailVerified"
        private const val KEY_EMPLOYEE_NUMBER: String = "employeeNumber"
        private const val KEY_EMPLOYEE_NAME: String = "employeeName"
        private const val KEY_EMPLOYEE_HASH_CODE: String = "employeeHashCode"
        private const val KEY_EMPLOYEE_AUTH_SUCCESS_DATE: String = "employeeAuthSuccessDate"
        private const val KEY_EMPLOYEE_AUTH: String = "employeeAuth"
        private const val KEY_EMPLOYEE_COUPON_BARCODE_URL: String = "employeeCouponBarcodeUrl"
        private const val KEY_EMPLOYEE_BELONGING_SHOP_NAME: String = "employeeBelongingShopName"
        private const val KEY_SMARTPHONE_ORDER_AUTH_TOKEN: String = "smartphoneOrderAuthToken"
        private const val KEY_SMARTPHONE_ORDER_QR_CODE: String = "smartphoneOrderQrCode"
        private const val KEY_SMARTPHONE_ORDER_AUTH_TOKEN_EXPIRE: String = "smartphoneOrderAuthTokenExpire"
        private const val KEY_SMARTPHONE_ORDER_AUTH_TOKEN_GET_DATE: String =
            "smartphoneOrderAuthTokenGetDate"
        private const val KEY_SMARTPHONE_ORDER_USE_SHOP_ID: String = "smartphoneOrderUseShopId"
        private const val KEY_SMARTPHONE_ORDER_WEB_VIEW_URL_TYPE_SEAT: String =
            "smartphoneOrderWebViewUrlTypeSeat"
        private const val KEY_SMARTPHONE_ORDER_WEB_VIEW_URL_TYPE_PREORDER: String =
            "smartphoneOrderWebViewUrlTypePreorder"
        private const val KEY_SMARTPHONE_ORDER_SHOP_LIST_JSON_EXPIRE: String =
            "smartphoneOrderShopListJsonExpire"
        private const val KEY_IS_CHECKED_IN_SEAT: String = "isCheckedInSeat"
        private const val KEY_IS_CHECKED_IN_PREORDER: String = "isCheckedInPreorder"
        private const val KEY_TUTORIAL_IMAGE_EXPIRE: String = "tutorialImagesExpire"
        private const val KEY_ORDER_IMAGE_EXPIRE: String = "orderImageExpire"
        private const val KEY_USER_DATE_OF_BIRTH: String = "userDateOfBirth"
        private const val KEY_USER_SEX: String = "userSex"
        private const val KEY_SO_SHOP_ID: String = "soShopId"
        private const val KEY_TAKEOUT_ORDER_NUMBER: String = "takeoutOrderNumber"
        private const val KEY_DELIVERY_ORDER_NUMBER: String = "deliveryOrderNumber"
        private const val KEY_IS_PUSH_ON: String = "isPushOn"
        private const val KEY_IS_PUSH_SERVER_REGISTERED: String = "isPushServerRegistered"
        /**
         * The version digits are part of the stored key name. Both of these flags read false on a
         * store that has never received them, until a caller stores true.
         */
        private const val KEY_IS_PUSH_SDK_REGISTERED_AFTER_VER_3_4_2: String =
            "isPushSdkRegisteredAfterVer3_4_2"
        private const val KEY_IS_CLEAR_CACHE_2_1_0: String = "isClearCache2_1_0"
        private const val KEY_IS_API_ALIVE: String = "isApiAlive"
        private const val KEY_IS_CHECKED_LATEST_VERSION: String = "isCheckedLatestVersion"
        private const val KEY_IS_CONNECTION_TIMEOUT: String = "isConnectionTimeout"
        /**
         * The stored name "useEmergencyInfoCache" differs from the constant's IS_USED wording.
         * containsKey must be given the stored name.
         */
        private const val KEY_IS_USED_EMERGENCY_INFO_CACHE: String = "useEmergencyInfoCache"
        private const val KEY_IS_CALL_NAME_REGISTERED: String = "isCallNameRegistered"
        private const val KEY_IS_WITHDRAW_FLAG: String = "isWithdrawFlag"
        private const val KEY_SHOULD_SHOW_KABU_TICKET_ALERT: String = "shouldShowKabuTicketAlert"
        private const val KEY_SHOULD_SHOW_KABU_TICKET_NOT_LOGIN_ALERT: String =
            "shouldShowKabuTicketNotLoginAlert"
        private const val KEY_IS_IMMEDIATELY_AFTER_LOGIN_OR_LOGOUT: String =
            "isImmediatelyAfterLoginOrLogout"
        private const val KEY_HOME_BANNER_IMAGE_EXPIRE: String = "homeBannerImageExpire"
        private const val KEY_KABU_TICKET_LIST_EXPIRE: String = "kabuTicketListExpire"
        private const val KEY_KABU_TICKET_HISTORY_LIST_EXPIRE: String = "kabuTicketHistoryListExpire"
        private const val KEY_KABU_TICKET_ALERT_MODAL_EXPIRE: String = "kabuTicketAlertModalExpire"
        private const val KEY_HOME_BANNER_EXPIRE: String = "homeBannerExpire"
        private const val KEY_HAS_MORE_TICKET: String = "hasMoreTicket"
        private const val KEY_MEAL_TICKET_PICTURE_EXPIRE: String = "meaTicketPictureExpire"
        private const val KEY_LOCAL_AUTO_GUIDE_AGREEMENT_VERSION: String =
            "localAutoGuideAgreementVersion"
        private const val KEY_API_AUTO_GUIDE_AGREEMENT_VERSION: String = "apiAutoGuideAgreementVersion"
        private const val KEY_AUTO_GUIDE_AGREEMENT_VERSION: String = "autoGuideAgreementVersion"
        private const val KEY_HAS_RESERVATION: String = "hasReservation"
        private const val KEY_RESERVATION_CACHE_TYPE: String = "reservationCacheType"
        private const val KEY_RESERVATION_CATEGORY: String = "reservationCategory"
        /**
         * From here down the keys use snake_case and short generic names such as "id" and "name".
         * They share the one store with every key above, so a new key must not reuse any of these
         * literals, or the two values would overwrite the same entry.
         */
        private const val KEY_ID: String = "id"
        private const val KEY_SHOP_ID: String = "shop_id"
        private const val KEY_NAME: String = "name"
        private const val KEY_REGIST_NO: String = "regist_no"
        private const val KEY_DEPARTMENT_ID: String = "department_id"
        private const val KEY_DEPARTMENT_NAME: String = "department_name"
        private const val KEY_DISPLAYTIME: String = "displaytime"
        private const val KEY_GUIDE_STATUS: String = "guide_status"
        private const val KEY_NUMBER_OF_PERSONS: String = "number_of_persons"
        private const val KEY_DATETIME: String = "datetime"
        private const val KEY_CALL_DATE: String = "call_date"
        private const val KEY_CERTIFY_NO: String = "certify_no"
        private const val KEY_QR_CODE_IMAGE_URL: String = "qr_code_image_url"
        private const val KEY_IS_AUTO_GUIDE: String = "is_auto_guide"
        private const val KEY_AUTO_GUIDE_MESSAGE: String = "auto_guide_message"
    }

    /**
     * getAccessToken returns "" both when nothing was ever saved and when "" was saved.
     * containsKey is the only way here to tell those two cases apart.
     */
    override fun setAccessToken(value: String) = saveString(KEY_ACCESS_TOKEN, value)
    override fun getAccessToken(): String = getString(KEY_ACCESS_TOKEN)

    override fun setRefreshToken(value: String) = saveString(KEY_REFRESH_TOKEN, value)
    override fun getRefreshToken(): String = getString(KEY_REFRESH_TOKEN)

    override fun setTargetDatetime(value: String) = saveString(KEY_TARGET_DATETIME, value)
    override fun getTargetDatetime(): String = getString(KEY_TARGET_DATETIME)

    override fun setUserType(value: String) = saveString(KEY_USER_TYPE, value)
    override fun getUserType(): String = getString(KEY_USER_TYPE)

    override fun setUserName(value: String) = saveString(KEY_USER_NAME, value)
    override fun getUserName(): String = getString(KEY_USER_NAME)

    override fun setInfoIds(value: String) = saveString(KEY_INFO_IDS, value)
    override fun getInfoIds(): String = getString(KEY_INFO_IDS)

    /**
     * Both counts go through the int reader. A count never written reads 0, and nothing here
     * clamps negatives or adds to the stored value.
     */
    override fun setUnReadInfoCount(value: Int) = saveInt(KEY_UN_READ_INFO_COUNT, value)
    override fun getUnReadInfoCount(): Int = getInt(KEY_UN_READ_INFO_COUNT)

    override fun setReservationCount(value: Int) = saveInt(KEY_RESERVATION_COUNT, value)
    override fun getReservationCount(): Int = getInt(KEY_RESERVATION_COUNT)

    override fun setLoginId(value: String) = saveString(KEY_LOGIN_ID, value)
    override fun getLoginId(): String = getString(KEY_LOGIN_ID)

    /**
     * Saved with the same plain string writer as every other text value. It stays readable through
     * getLoginPassword until it is overwritten.
     */
    override fun setLoginPassword(value: String) = saveString(KEY_LOGIN_PASSWORD, value)
    override fun getLoginPassword(): String = getString(KEY_LOGIN_PASSWORD)

    override fun setFirebasePushId(value: String) = saveString(KEY_FIREBASE_PUSH_ID, value)
    override fun getFirebasePushId(): String = getString(KEY_FIREBASE_PUSH_ID)

    /**
     * The input is nullable. setMemberId(null) stores -1, so getMemberId returns -1 after a null
     * write but 0 when the key was never written. A caller testing for "no member" has to handle
     * both numbers.
     */
    override fun setMemberId(value: Int?) = saveInt(KEY_MEMBER_ID, value)
    override fun getMemberId(): Int = getInt(KEY_MEMBER_ID)

    override fun setKuraUUID(value: String) = saveString(KEY_KURA_UUID, value)
    override fun getKuraUUID(): String = getString(KEY_KURA_UUID)

    override fun setKabuUUID(value: String) = saveString(KEY_KABU_UUID, value)
    override fun getKabuUUID(): String = getString(KEY_KABU_UUID)

    override fun setDeviceId(value: String) = saveString(KEY_DEVICE_ID, value)
    override fun getDeviceId(): String = getString(KEY_DEVICE_ID)

    /**
     * This flag reads false until set. It follows the same rule as most flags in this class, apart
     * from the few that use getBooleanDefaultTrue.
     */
    override fun setIsUuidSync(value: Boolean) = saveBoolean(KEY_IS_UUID_SYNC, value)
    override fun getIsUuidSync(): Boolean = getBooleanDefaultFalse(KEY_IS_UUID_SYNC)

    override fun setAccessTokenExpire(value: String) = saveString(KEY_ACCESS_TOKEN_EXPIRE, value)
    override fun getAccessTokenExpire(): String = getString(KEY_ACCESS_TOKEN_EXPIRE)

    override fun setPushEmergencyExpire(value: String) = saveString(KEY_PUSH_EMERGENCY_EXPIRE, value)
    override fun getPushEmergencyExpire(): String = getString(KEY_PUSH_EMERGENCY_EXPIRE)

    override fun setPushNoticeExpire(value: String) = saveString(KEY_PUSH_NOTICE_EXPIRE, value)
    override fun getPushNoticeExpire(): String = getString(KEY_PUSH_NOTICE_EXPIRE)

    override fun setPwdResetMail(value: String) = saveString(KEY_PWD_RESET_MAIL, value)
    override fun getPwdResetMail(): String = getString(KEY_PWD_RESET_MAIL)

    override fun setEmailVerified(value: String) = saveString(KEY_EMAIL_VERIFIED, value)
    override fun getEmailVerified(): String = getString(KEY_EMAIL_VERIFIED)

    /**
     * The employee fields are separate keys written by separate calls. Setting one does not clear
     * or touch the others.
     */
    override fun setEmployeeNumber(value: String) = saveString(KEY_EMPLOYEE_NUMBER, value)
    override fun getEmployeeNumber(): String = getString(KEY_EMPLOYEE_NUMBER)

    override fun setEmployeeName(value: String) = saveString(KEY_EMPLOYEE_NAME, value)
    override fun getEmployeeName(): String = getString(KEY_EMPLOYEE_NAME)

    override fun setEmployeeHashCode(value: String) = saveString(KEY_EMPLOYEE_HASH_CODE, value)
    override fun getEmployeeHashCode(): String = getString(KEY_EMPLOYEE_HASH_CODE)

    override fun setEmployeeAuthSuccessDate(value: String) =
        saveString(KEY_EMPLOYEE_AUTH_SUCCESS_DATE, value)

    override fun getEmployeeAuthSuccessDate(): String = getString(KEY_EMPLOYEE_AUTH_SUCCESS_DATE)

    override fun setEmployeeAuth(value: String) = saveString(KEY_EMPLOYEE_AUTH, value)
    override fun getEmployeeAuth(): String = getString(KEY_EMPLOYEE_AUTH)

    override fun setEmployeeCouponBarcodeUrl(value: String) =
        saveString(KEY_EMPLOYEE_COUPON_BARCODE_URL, value)

    override fun getEmployeeCouponBarcodeUrl(): String = getString(KEY_EMPLOYEE_COUPON_BARCODE_URL)

    override fun setEmployeeBelongingShopName(value: String) =
        saveString(KEY_EMPLOYEE_BELONGING_SHOP_NAME, value)

    override fun getEmployeeBelongingShopName(): String = getString(KEY_EMPLOYEE_BELONGING_SHOP_NAME)

    override fun setSmartphoneOrderAuthToken(value: String) =
        saveString(KEY_SMARTPHONE_ORDER_AUTH_TOKEN, value)

    override fun getSmartphoneOrderAuthToken(): String = getString(KEY_SMARTPHONE_ORDER_AUTH_TOKEN)

    /**
     * Stored as whatever string the caller passes in. The QR content is neither checked nor
     * encoded here.
     */
    override fun setSmartphoneOrderQrCode(value: String) = saveString(
        KEY_SMARTPHONE_ORDER_QR_CODE,
        value
    )

    override fun getSmartphoneOrderQrCode(): String = getString(KEY_SMARTPHONE_ORDER_QR_CODE)

    override fun setSmartphoneOrderAuthTokenExpire(value: String) =
        saveString(KEY_SMARTPHONE_ORDER_AUTH_TOKEN_EXPIRE, value)

    override fun getSmartphoneOrderAuthTokenExpire(): String = getString(KEY_SMARTPHONE_ORDER_AUTH_TOKEN_EXPIRE)

    override fun setSmartphoneOrderAuthTokenGetDate(value: String) =
        saveString(KEY_SMARTPHONE_ORDER_AUTH_TOKEN_GET_DATE, value)

    override fun getSmartphoneOrderAuthTokenGetDate(): String = getString(KEY_SMARTPHONE_ORDER_AUTH_TOKEN_GET_DATE)

    /**
     * Follows the same nullable rule as setMemberId. A null write reads back -1, and a key never
     * written reads back 0.
     */
    override fun setSmartphoneOrderUseShopId(value: Int?) =
        saveInt(KEY_SMARTPHONE_ORDER_USE_SHOP_ID, value)

    override fun getSmartphoneOrderUseShopId(): Int = getInt(KEY_SMARTPHONE_ORDER_USE_SHOP_ID)

    override fun setSmartphoneOrderWebViewUrlTypeSeat(value: String) =
        saveString(KEY_SMARTPHONE_ORDER_WEB_VIEW_URL_TYPE_SEAT, value)

    override fun getSmartphoneOrderWebViewUrlTypeSeat(): String = getString(KEY_SMARTPHONE_ORDER_WEB_VIEW_URL_TYPE_SEAT)

    override fun setSmartphoneOrderWebViewUrlTypePreorder(value: String) =
        saveString(KEY_SMARTPHONE_ORDER_WEB_VIEW_URL_TYPE_PREORDER, value)

    override fun getSmartphoneOrderWebViewUrlTypePreorder(): String = getString(KEY_SMARTPHONE_ORDER_WEB_VIEW_URL_TYPE_PREORDER)

    override fun setSmartphoneOrderShopListJsonExpire(value: String) =
        saveString(KEY_SMARTPHONE_ORDER_SHOP_LIST_JSON_EXPIRE, value)

    override fun getSmartphoneOrderShopListJsonExpire(): String = getString(KEY_SMARTPHONE_ORDER_SHOP_LIST_JSON_EXPIRE)

    /**
     * Both check-in flags default to false. A fresh store reports neither seat nor preorder as
     * checked in.
     */
    override fun setIsCheckedInSeat(value: Boolean) = saveBoolean(KEY_IS_CHECKED_IN_SEAT, value)
    override fun getIsCheckedInSeat(): Boolean = getBooleanDefaultFalse(KEY_IS_CHECKED_IN_SEAT)

    override fun setIsCheckedInPreorder(value: Boolean) =
        saveBoolean(KEY_IS_CHECKED_IN_PREORDER, value)

    override fun getIsCheckedInPreorder(): Boolean =
        getBooleanDefaultFalse(KEY_IS_CHECKED_IN_PREORDER)

    override fun setTutorialImagesExpire(value: String) = saveString(
        KEY_TUTORIAL_IMAGE_EXPIRE,
        value
    )

    override fun getTutorialImagesExpire(): String = getString(KEY_TUTORIAL_IMAGE_EXPIRE)
    override fun setOrderImageExpire(value: String) = saveString(KEY_ORDER_IMAGE_EXPIRE, value)
    override fun getOrderImageExpire(): String = getString(KEY_ORDER_IMAGE_EXPIRE)
    /**
     * A null birth date is stored as "". After setUserDateOfBirth(null) the getter returns the
     * same "" as for a key never written, yet containsKey reports true.
     */
    override fun setUserDateOfBirth(value: String?) = saveString(KEY_USER_DATE_OF_BIRTH, value ?: "")
    override fun getUserDateOfBirth(): String = getString(KEY_USER_DATE_OF_BIRTH)
    /**
     * setUserSex(null) stores -1, while a key never written reads 0. The getter's number therefore
     * shows which of the two happened.
     */
    override fun setUserSex(value: Int?) = saveInt(KEY_USER_SEX, value)
    override fun getUserSex(): Int = getInt(KEY_USER_SEX)
    /**
     * The shop id and both order numbers take nullable input. null becomes -1, and a missing key
     * reads 0.
     */
    override fun setSoShopId(value: Int?) = saveInt(KEY_SO_SHOP_ID, value)
    override fun getSoShopId(): Int = getInt(KEY_SO_SHOP_ID)
    override fun setTakeoutOrderNumber(value: Int?) = saveInt(KEY_TAKEOUT_ORDER_NUMBER, value)
    override fun getTakeoutOrderNumber(): Int = getInt(KEY_TAKEOUT_ORDER_NUMBER)
    override fun setDeliveryOrderNumber(value: Int?) = saveInt(KEY_DELIVERY_ORDER_NUMBER, value)
    override fun getDeliveryOrderNumber(): Int = getInt(KEY_DELIVERY_ORDER_NUMBER)
    /**
     * Push defaults to on. getIsPushOn returns true until setIsPushOn(false) has been called once,
     * unlike most flags here.
     */
    override fun setIsPushOn(value: Boolean) = saveBoolean(KEY_IS_PUSH_ON, value)
    override fun getIsPushOn(): Boolean = getBooleanDefaultTrue(KEY_IS_PUSH_ON)
    /**
     * Defaults to false, so the server registration counts as not done until a caller stores true.
     */
    override fun setIsPushServerRegistered(value: Boolean) =
        saveBoolean(KEY_IS_PUSH_SERVER_REGISTERED, value)

    override fun getIsPushServerRegistered(): Boolean =
        getBooleanDefaultFalse(KEY_IS_PUSH_SERVER_REGISTERED)

    override fun setIsPushSdkRegisteredAfterVer3_4_2(value: Boolean) =
        saveBoolean(KEY_IS_PUSH_SDK_REGISTERED_AFTER_VER_3_4_2, value)

    override fun getIsPushSdkRegisteredAfterVer3_4_2(): Boolean =
        getBooleanDefaultFalse(
            KEY_IS_PUSH_SDK_REGISTERED_AFTER_VER_3_4_2
        )

    /**
     * getIsClearCache2_1_0 reads false on any store that never received this flag. A check on it
     * therefore sees false until a caller stores true.
     */
    override fun setIsClearCache2_1_0(value: Boolean) = saveBoolean(KEY_IS_CLEAR_CACHE_2_1_0, value)
    override fun getIsClearCache2_1_0(): Boolean = getBooleanDefaultFalse(KEY_IS_CLEAR_CACHE_2_1_0)
    /**
     * Defaults to true, so the API is reported alive until a caller explicitly records false.
     */
    override fun setIsApiAlive(value: Boolean) = saveBoolean(KEY_IS_API_ALIVE, value)
    override fun getIsApiAlive(): Boolean = getBooleanDefaultTrue(KEY_IS_API_ALIVE)
    override fun setIsCheckedLatestVersion(value: Boolean) =
        saveBoolean(KEY_IS_CHECKED_LATEST_VERSION, value)

    override fun getIsCheckedLatestVersion(): Boolean =
        getBooleanDefaultFalse(KEY_IS_CHECKED_LATEST_VERSION)

    /**
     * Defaults to false, so no timeout is reported until one is recorded.
     */
    override fun setIsConnectionTimeout(value: Boolean) =
        saveBoolean(KEY_IS_CONNECTION_TIMEOUT, value)

    override fun getIsConnectionTimeout(): Boolean =
        getBooleanDefaultFalse(KEY_IS_CONNECTION_TIMEOUT)

    override fun setUseEmergencyInfoCache(value: Boolean) =
        saveBoolean(KEY_IS_USED_EMERGENCY_INFO_CACHE, value)

    override fun getUseEmergencyInfoCache(): Boolean = getBooleanDefaultFalse(KEY_IS_USED_EMERGENCY_INFO_CACHE)

    override fun setIsCallNameRegistered(value: Boolean) =
        saveBoolean(KEY_IS_CALL_NAME_REGISTERED, value)

    override fun getIsCallNameRegistered(): Boolean =
        getBooleanDefaultFalse(KEY_IS_CALL_NAME_REGISTERED)

    /**
     * Defaults to false, so a store that never received this flag reads as not set.
     */
    override fun setIsWithdrawFlag(value: Boolean) = saveBoolean(KEY_IS_WITHDRAW_FLAG, value)
    override fun getIsWithdrawFlag(): Boolean = getBooleanDefaultFalse(KEY_IS_WITHDRAW_FLAG)
    /**
     * Both alert flags default to true. Each alert counts as due until a caller stores false.
     */
    override fun setShouldShowKabuTicketAlert(value: Boolean) =
        saveBoolean(KEY_SHOULD_SHOW_KABU_TICKET_ALERT, value)

    override fun getShouldShowKabuTicketAlert(): Boolean = getBooleanDefaultTrue(KEY_SHOULD_SHOW_KABU_TICKET_ALERT)

    override fun setShouldShowKabuTicketNotLoginAlert(value: Boolean) =
        saveBoolean(KEY_SHOULD_SHOW_KABU_TICKET_NOT_LOGIN_ALERT, value)

    /**
     * Uses the default-true reader like the flag above, so an unset key means the alert should be
     * shown.
     */
    override fun getShouldShowKabuTicketNotLoginAlert(): Boolean = getBooleanDefaultTrue(
            KEY_SHOULD_SHOW_KABU_TICKET_NOT_LOGIN_ALERT
        )

    /**
     * Defaults to false. The flag stays true until a caller resets it, because nothing in this
     * class clears it on its own.
     */
    override fun setIsImmediatelyAfterLoginOrLogout(value: Boolean) =
        saveBoolean(KEY_IS_IMMEDIATELY_AFTER_LOGIN_OR_LOGOUT, value)

    override fun getIsImmediatelyAfterLoginOrLogout(): Boolean =
        getBooleanDefaultFalse(
            KEY_IS_IMMEDIATELY_AFTER_LOGIN_OR_LOGOUT
        )

    override fun setHomeBannerImageExpire(value: String) =
        saveString(KEY_HOME_BANNER_IMAGE_EXPIRE, value)

    override fun getHomeBannerImageExpire(): String = getString(KEY_HOME_BANNER_IMAGE_EXPIRE)
    override fun setKabuTicketListExpire(value: String) =
        saveString(KEY_KABU_TICKET_LIST_EXPIRE, value)

    override fun getKabuTicketListExpire(): String = getString(KEY_KABU_TICKET_LIST_EXPIRE)
    override fun setKabuTicketHistoryListExpire(value: String) =
        saveString(KEY_KABU_TICKET_HISTORY_LIST_EXPIRE, value)

    override fun getKabuTicketHistoryListExpire(): String = getString(KEY_KABU_TICKET_HISTORY_LIST_EXPIRE)

    override fun setKabuTicketAlertModalExpire(value: String) = saveString(
        KEY_KABU_TICKET_ALERT_MODAL_EXPIRE,
        value
    )

    override fun getKabuTicketAlertModalExpire(): String = getString(KEY_KABU_TICKET_ALERT_MODAL_EXPIRE)

    override fun setHomeBannerExpire(value: String) = saveString(KEY_HOME_BANNER_EXPIRE, value)
    override fun getHomeBannerExpire(): String = getString(KEY_HOME_BANNER_EXPIRE)
    /**
     * Defaults to false, so a store with no entry reports no further tickets.
     */
    override fun setHasMoreTicket(value: Boolean) = saveBoolean(KEY_HAS_MORE_TICKET, value)
    override fun getHasMoreTicket(): Boolean = getBooleanDefaultFalse(KEY_HAS_MORE_TICKET)
    /**
     * The stored literal here is "meaTicketPictureExpire". Any containsKey check has to use that
     * spelling.
     */
    override fun setMeaTicketPictureExpire(value: String) = saveString(
        KEY_MEAL_TICKET_PICTURE_EXPIRE,
        value
    )

    override fun getMeaTicketPictureExpire(): String = getString(KEY_MEAL_TICKET_PICTURE_EXPIRE)

    /**
     * The local, API and general agreement versions are three independent strings. This class
     * never compares them; any comparison is left to callers.
     */
    override fun setLocalAutoGuideAgreementVersion(value: String) =
        saveString(KEY_LOCAL_AUTO_GUIDE_AGREEMENT_VERSION, value)

    override fun getLocalAutoGuideAgreementVersion(): String = getString(
            KEY_LOCAL_AUTO_GUIDE_AGREEMENT_VERSION
        )

    override fun setApiAutoGuideAgreementVersion(value: String) =
        saveString(KEY_API_AUTO_GUIDE_AGREEMENT_VERSION, value)

    override fun getApiAutoGuideAgreementVersion(): String = getString(
            KEY_API_AUTO_GUIDE_AGREEMENT_VERSION
        )

    override fun setAutoGuideAgreementVersion(value: String) =
        saveString(KEY_AUTO_GUIDE_AGREEMENT_VERSION, value)

    override fun getAutoGuideAgreementVersion(): String = getString(
            KEY_AUTO_GUIDE_AGREEMENT_VERSION
        )

    /**
     * The reservation fields below are written one setter at a time, each as its own edit. The
     * group is therefore never stored as a single unit.
     */
    override fun setHasReservation(value: Boolean) = saveBoolean(KEY_HAS_RESERVATION, value)
    override fun getHasReservation(): Boolean = getBooleanDefaultFalse(KEY_HAS_RESERVATION)
    override fun setReservationCacheType(value: String) =
        saveString(KEY_RESERVATION_CACHE_TYPE, value)

    override fun getReservationCacheType(): String = getString(KEY_RESERVATION_CACHE_TYPE)
    /**
     * This setter takes a non-null Int, so -1 is never produced here. An unset key reads 0.
     */
    override fun setReservationCategory(value: Int) = saveInt(KEY_RESERVATION_CATEGORY, value)
    override fun getReservationCategory(): Int = getInt(KEY_RESERVATION_CATEGORY)
    /**
     * Stored under the bare key "id" in the shared store. Its value is independent of member id
     * and every other id key.
     */
    override fun setId(value: Int) = saveInt(KEY_ID, value)
    override fun getId(): Int = getInt(KEY_ID)
    override fun setShopId(value: Int) = saveInt(KEY_SHOP_ID, value)
    override fun getShopId(): Int = getInt(KEY_SHOP_ID)
    override fun setName(value: String) = saveString(KEY_NAME, value)
    override fun getName(): String = getString(KEY_NAME)
    /**
     * The registration and department numbers are plain ints. The default is 0 when unset.
     */
    override fun setRegistNo(value: Int) = saveInt(KEY_REGIST_NO, value)
    override fun getRegistNo(): Int = getInt(KEY_REGIST_NO)
    override fun setDepartmentId(value: Int) = saveInt(KEY_DEPARTMENT_ID, value)
    override fun getDepartmentId(): Int = getInt(KEY_DEPARTMENT_ID)
    override fun setDepartmentName(value: String) = saveString(KEY_DEPARTMENT_NAME, value)
    override fun getDepartmentName(): String = getString(KEY_DEPARTMENT_NAME)
    override fun setDisplayTime(value: String) = saveString(KEY_DISPLAYTIME, value)
    override fun getDisplayTime(): String = getString(KEY_DISPLAYTIME)
    /**
     * Guide status and person count are stored as given, with no range check. An unset key reads
     * 0.
     */
    override fun setGuideStatus(value: Int) = saveInt(KEY_GUIDE_STATUS, value)
    override fun getGuideStatus(): Int = getInt(KEY_GUIDE_STATUS)
    override fun setNumberOfPersons(value: Int) = saveInt(KEY_NUMBER_OF_PERSONS, value)
    override fun getNumberOfPersons(): Int = getInt(KEY_NUMBER_OF_PERSONS)
    override fun setDatetime(value: String) = saveString(KEY_DATETIME, value)
    override fun getDatetime(): String = getString(KEY_DATETIME)
    override fun setCallDate(value: String) = saveString(KEY_CALL_DATE, value)
    override fun getCallDate(): String = getString(KEY_CALL_DATE)
    /**
     * The certify number is kept as a String even though it is named as a number. A leading zero
     * therefore survives a round trip.
     */
    override fun setCertifyNo(value: String) = saveString(KEY_CERTIFY_NO, value)
    override fun getCertifyNo(): String = getString(KEY_CERTIFY_NO)
    override fun setQrCodeImageUrl(value: String) = saveString(KEY_QR_CODE_IMAGE_URL, value)
    override fun getQrCodeImageUrl(): String = getString(KEY_QR_CODE_IMAGE_URL)
    /**
     * Defaults to false, so auto guide counts as off until a caller stores true.
     */
    override fun setIsAutoGuide(value: Boolean) = saveBoolean(KEY_IS_AUTO_GUIDE, value)
    override fun getIsAutoGuide(): Boolean = getBooleanDefaultFalse(KEY_IS_AUTO_GUIDE)
    override fun setAutoGuideMessage(value: String) = saveString(KEY_AUTO_GUIDE_MESSAGE, value)
    override fun getAutoGuideMessage(): String = getString(KEY_AUTO_GUIDE_MESSAGE)

    /**
     * Checks for the raw stored name rather than a constant. It returns true even when the stored
     * value equals a getter's default, such as a saved "" or a saved false.
     */
    override fun containsKey(key: String): Boolean {
        return sp.contains(key)
    }

    /**
     * Each call opens its own editor and applies it. The in-memory map is updated before apply
     * returns, so a get that follows in this process sees the new value, while the disk write
     * happens in the background.
     */
    private fun saveString(key: String, value: String) =
        sp.edit().putString(key, value).apply()

    /**
     * The platform getString is typed as nullable, and the elvis keeps this result non-null. An
     * absent key gives "".
     */
    private fun getString(key: String): String = sp.getString(key, "") ?: ""

    // A null value is stored as -1
    private fun saveInt(key: String, value: Int?) =
        sp.edit().putInt(key, value ?: -1).apply()

    /**
     * An absent key reads 0, which differs from the -1 written for null. If a key holds a non-int
     * value, the platform getter throws ClassCastException, so changing a key's type needs a new
     * key name.
     */
    private fun getInt(key: String): Int = sp.getInt(key, 0)

    /**
     * Applies on its own editor like the other writers. A sequence of boolean setters produces
     * separate edits.
     */
    private fun saveBoolean(key: String, value: Boolean) =
        sp.edit().putBoolean(key, value).apply()

    /**
     * Used only by the flags that must count as on before anything is stored: push, API alive and
     * the two alert flags.
     */
    private fun getBooleanDefaultTrue(key: String): Boolean = sp.getBoolean(key, true)

    /**
     * The default for every other flag, so a fresh store reads false for these.
     */
    private fun getBooleanDefaultFalse(key: String): Boolean = sp.getBoolean(key, false)
}
