package jp.co.garnetia.data

/**
 * Every getter returns a non-null type, so an unset value cannot be told apart through them. Use
 * containsKey to test whether a key has been stored.
 */
interface KuraPreference {
    var loginId: String
    var loginPassword: String
    var pwdResetMail: String
    var emailVerified: String
    var pushNoticeExpire: String
    var pushEmergencyExpire: String
    var shouldShowKabuTicketAlert: Boolean
    var shouldShowKabuTicketNotLoginAlert: Boolean
    var kabuTicketAlertModalExpire: String
    var kabuTicketListExpire: String
    var meaTicketPictureExpire: String
    var orderImageExpire: String
    var kabuTicketHistoryListExpire: String
    var smartphoneOrderShopListJsonExpire: String
    var smartphoneOrderQrCode: String
    var firebasePushId: String
    var unReadInfoCount: Int
    var localAutoGuideAgreementVersion: String
    var autoGuideAgreementVersion: String
    var apiAutoGuideAgreementVersion: String
    var infoIds: String
    var homeBannerExpire: String
    var homeBannerImageExpire: String
    var employeeAuth: String
    var employeeAuthSuccessDate: String
    var employeeNumber: String
    var employeeName: String
    var employeeBelongingShopName: String
    var employeeHashCode: String
    var accessToken: String
    var accessTokenExpire: String
    var refreshToken: String
    var kuraUUID: String
    var kabuUUID: String
    var datetime: String
    var targetDatetime: String
    var shopId: Int
    /**
     * This is read-only here and is written through setSoShopId(Int?) below. userSex,
     * deliveryOrderNumber, takeoutOrderNumber, memberId and smartphoneOrderUseShopId are split the
     * same way.
     */
    val soShopId: Int
    var userType: String
    var reservationCategory: Int
    var reservationCount: Int
    var callDate: String
    var displayTime: String
    var userName: String
    var name: String
    val userSex: Int
    var certifyNo: String
    var numberOfPersons: Int
    val deliveryOrderNumber: Int
    val takeoutOrderNumber: Int
    val memberId: Int
    var userDateOfBirth: String
    var registNo: Int
    var reservationCacheType: String
    var autoGuideMessage: String
    var guideStatus: Int
    /**
     * Flags are explicit get/set function pairs, so Kotlin callers must call the functions and
     * cannot use property syntax.
     */
    fun getIsApiAlive(): Boolean
    fun setIsApiAlive(value: Boolean)
    fun getIsCheckedInPreorder(): Boolean
    fun setIsCheckedInPreorder(value: Boolean)
    fun getIsCheckedInSeat(): Boolean
    fun setIsCheckedInSeat(value: Boolean)
    fun getIsAutoGuide(): Boolean
    fun setIsAutoGuide(value: Boolean)
    fun getIsWithdrawFlag(): Boolean
    fun setIsWithdrawFlag(value: Boolean)
    var hasReservation: Boolean
    var hasMoreTicket: Boolean
    fun getIsCallNameRegistered(): Boolean
    fun setIsCallNameRegistered(value: Boolean)
    var id: Int
    fun getIsUuidSync(): Boolean
    fun setIsUuidSync(value: Boolean)
    fun getIsClearCache2_1_0(): Boolean
    fun setIsClearCache2_1_0(value: Boolean)
    fun getIsPushSdkRegisteredAfterVer3_4_2(): Boolean
    fun setIsPushSdkRegisteredAfterVer3_4_2(value: Boolean)
    fun getIsConnectionTimeout(): Boolean
    fun setIsConnectionTimeout(value: Boolean)
    var qrCodeImageUrl: String
    var employeeCouponBarcodeUrl: String
    var departmentId: Int
    var departmentName: String
    var smartphoneOrderAuthToken: String
    var smartphoneOrderAuthTokenGetDate: String
    var smartphoneOrderAuthTokenExpire: String
    var smartphoneOrderWebViewUrlTypeSeat: String
    var smartphoneOrderWebViewUrlTypePreorder: String
    val smartphoneOrderUseShopId: Int
    var useEmergencyInfoCache: Boolean
    fun getIsPushServerRegistered(): Boolean
    fun setIsPushServerRegistered(value: Boolean)
    fun getIsPushOn(): Boolean
    fun setIsPushOn(value: Boolean)
    fun getIsCheckedLatestVersion(): Boolean
    fun setIsCheckedLatestVersion(value: Boolean)
    fun getIsImmediatelyAfterLoginOrLogout(): Boolean
    fun setIsImmediatelyAfterLoginOrLogout(value: Boolean)
    var deviceId: String
    var tutorialImagesExpire: String

    /**
     * These setters accept null, but the matching getters return Int, so a stored null must still
     * read back as some Int.
     */
    fun setMemberId(value: Int?)
    fun setUserSex(value: Int?)
    fun setSoShopId(value: Int?)
    fun setDeliveryOrderNumber(value: Int?)
    fun setTakeoutOrderNumber(value: Int?)
    fun setSmartphoneOrderUseShopId(value: Int?)
    /**
     * Tells whether a value was ever written under key, which the non-null getters cannot report.
     */
    fun containsKey(key: String): Boolean
}
