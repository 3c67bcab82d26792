/*
 * Declares one accessor pair per stored app setting: account credentials, tokens, cache expiry
 * marks, employee data, reservation and ordering state, and boolean flags. Each key is read and
 * written on its own, so no call updates two keys together. Some ids and counts use int and others
 * use Integer, so callers must match the type of each accessor. CustomerConsentCallback writes the
 * API auto-guide agreement version through setApiAutoGuideAgreementVersion from the consent API's
 * terms_version.
 */
package jp.co.garnetia.data;

/**
 * Every getter returns a non-null type, so an unset value cannot be told apart through them. Use
 * containsKey to test whether a key has been stored.
 */
public interface KuraPreference {
    /**
     * Id and password are separate keys; writing one leaves the other unchanged.
     */
    String getLoginId();
    void setLoginId(String value);
    String getLoginPassword();
    void setLoginPassword(String value);
    String getPwdResetMail();
    void setPwdResetMail(String value);
    String getEmailVerified();
    void setEmailVerified(String value);
    /**
     * The *Expire values are plain Strings rather than dates, so any parsing or comparison of them
     * happens in the callers.
     */
    String getPushNoticeExpire();
    void setPushNoticeExpire(String value);
    String getPushEmergencyExpire();
    void setPushEmergencyExpire(String value);
    boolean getShouldShowKabuTicketAlert();
    void setShouldShowKabuTicketAlert(boolean value);
    boolean getShouldShowKabuTicketNotLoginAlert();
    void setShouldShowKabuTicketNotLoginAlert(boolean value);
    String getKabuTicketAlertModalExpire();
    void setKabuTicketAlertModalExpire(String value);
    String getKabuTicketListExpire();
    void setKabuTicketListExpire(String value);
    String getMeaTicketPictureExpire();
    void setMeaTicketPictureExpire(String value);
    String getOrderImageExpire();
    void setOrderImageExpire(String value);
    String getKabuTicketHistoryListExpire();
    void setKabuTicketHistoryListExpire(String value);
    String getSmartphoneOrderShopListJsonExpire();
    void setSmartphoneOrderShopListJsonExpire(String value);
    String getSmartphoneOrderQrCode();
    void setSmartphoneOrderQrCode(String value);
    String getFirebasePushId();
    void setFirebasePushId(String value);
    int getUnReadInfoCount();
    void setUnReadInfoCount(int value);
    /**
     * The three auto-guide agreement versions are separate keys. The API one holds the last
     * terms_version the consent API returned, and it is written only when the reply carries one,
     * so a failed call keeps the previous value.
     */
    String getLocalAutoGuideAgreementVersion();
    void setLocalAutoGuideAgreementVersion(String value);
    String getAutoGuideAgreementVersion();
    void setAutoGuideAgreementVersion(String value);
    String getApiAutoGuideAgreementVersion();
    void setApiAutoGuideAgreementVersion(String value);
    String getInfoIds();
    void setInfoIds(String value);
    String getHomeBannerExpire();
    void setHomeBannerExpire(String value);
    String getHomeBannerImageExpire();
    void setHomeBannerImageExpire(String value);
    String getEmployeeAuth();
    void setEmployeeAuth(String value);
    String getEmployeeAuthSuccessDate();
    void setEmployeeAuthSuccessDate(String value);
    String getEmployeeNumber();
    void setEmployeeNumber(String value);
    String getEmployeeName();
    void setEmployeeName(String value);
    String getEmployeeBelongingShopName();
    void setEmployeeBelongingShopName(String value);
    String getEmployeeHashCode();
    void setEmployeeHashCode(String value);
    /**
     * The access token, its expiry and the refresh token are independent keys, so storing a new
     * token does not update its expiry.
     */
    String getAccessToken();
    void setAccessToken(String value);
    String getAccessTokenExpire();
    void setAccessTokenExpire(String value);
    String getRefreshToken();
    void setRefreshToken(String value);
    String getKuraUUID();
    void setKuraUUID(String value);
    String getKabuUUID();
    void setKabuUUID(String value);
    String getDatetime();
    void setDatetime(String value);
    String getTargetDatetime();
    void setTargetDatetime(String value);
    /**
     * getShopId is a primitive int, while getSoShopId returns an Integer; unboxing a null Integer
     * into an int throws NullPointerException.
     */
    int getShopId();
    void setShopId(int value);
    /**
     * Its setter, setSoShopId(Integer), is below. userSex, deliveryOrderNumber, takeoutOrderNumber,
     * memberId and smartphoneOrderUseShopId are split the same way.
     */
    Integer getSoShopId();
    String getUserType();
    void setUserType(String value);
    int getReservationCategory();
    void setReservationCategory(int value);
    int getReservationCount();
    void setReservationCount(int value);
    String getCallDate();
    void setCallDate(String value);
    String getDisplayTime();
    void setDisplayTime(String value);
    String getUserName();
    void setUserName(String value);
    String getName();
    void setName(String value);
    /**
     * Its setter takes an Integer and sits with the other nullable setters near the end of the
     * interface.
     */
    Integer getUserSex();
    String getCertifyNo();
    void setCertifyNo(String value);
    int getNumberOfPersons();
    void setNumberOfPersons(int value);
    /**
     * Both order numbers are Integer, like getMemberId below, and are set through the Integer
     * setters at the end.
     */
    Integer getDeliveryOrderNumber();
    Integer getTakeoutOrderNumber();
    Integer getMemberId();
    String getUserDateOfBirth();
    void setUserDateOfBirth(String value);
    int getRegistNo();
    void setRegistNo(int value);
    String getReservationCacheType();
    void setReservationCacheType(String value);
    String getAutoGuideMessage();
    void setAutoGuideMessage(String value);
    int getGuideStatus();
    void setGuideStatus(int value);
    /**
     * Flags are get/set pairs named getIsX/setIsX; Kotlin callers may use either the functions or
     * property syntax (isX).
     */
    boolean getIsApiAlive();
    void setIsApiAlive(boolean value);
    boolean getIsCheckedInPreorder();
    void setIsCheckedInPreorder(boolean value);
    boolean getIsCheckedInSeat();
    void setIsCheckedInSeat(boolean value);
    boolean getIsAutoGuide();
    void setIsAutoGuide(boolean value);
    boolean getIsWithdrawFlag();
    void setIsWithdrawFlag(boolean value);
    boolean getHasReservation();
    void setHasReservation(boolean value);
    boolean getHasMoreTicket();
    void setHasMoreTicket(boolean value);
    boolean getIsCallNameRegistered();
    void setIsCallNameRegistered(boolean value);
    int getId();
    void setId(int value);
    boolean getIsUuidSync();
    void setIsUuidSync(boolean value);
    /**
     * Version-suffixed flags are ordinary independent booleans; each suffix names a separate key.
     */
    boolean getIsClearCache2_1_0();
    void setIsClearCache2_1_0(boolean value);
    boolean getIsPushSdkRegisteredAfterVer3_4_2();
    void setIsPushSdkRegisteredAfterVer3_4_2(boolean value);
    boolean getIsConnectionTimeout();
    void setIsConnectionTimeout(boolean value);
    String getQrCodeImageUrl();
    void setQrCodeImageUrl(String value);
    String getEmployeeCouponBarcodeUrl();
    void setEmployeeCouponBarcodeUrl(String value);
    int getDepartmentId();
    void setDepartmentId(int value);
    String getDepartmentName();
    void setDepartmentName(String value);
    /**
     * The smartphone order token, the date it was fetched and its expiry are three separate String
     * keys, set one by one.
     */
    String getSmartphoneOrderAuthToken();
    void setSmartphoneOrderAuthToken(String value);
    String getSmartphoneOrderAuthTokenGetDate();
    void setSmartphoneOrderAuthTokenGetDate(String value);
    String getSmartphoneOrderAuthTokenExpire();
    void setSmartphoneOrderAuthTokenExpire(String value);
    String getSmartphoneOrderWebViewUrlTypeSeat();
    void setSmartphoneOrderWebViewUrlTypeSeat(String value);
    String getSmartphoneOrderWebViewUrlTypePreorder();
    void setSmartphoneOrderWebViewUrlTypePreorder(String value);
    /**
     * Unlike getShopId and getDepartmentId, this shop id is an Integer, so its caller must handle
     * it as a boxed value.
     */
    Integer getSmartphoneOrderUseShopId();
    boolean getUseEmergencyInfoCache();
    void setUseEmergencyInfoCache(boolean value);
    boolean getIsPushServerRegistered();
    void setIsPushServerRegistered(boolean value);
    boolean getIsPushOn();
    void setIsPushOn(boolean value);
    boolean getIsCheckedLatestVersion();
    void setIsCheckedLatestVersion(boolean value);
    boolean getIsImmediatelyAfterLoginOrLogout();
    void setIsImmediatelyAfterLoginOrLogout(boolean value);
    String getDeviceId();
    void setDeviceId(String value);
    String getTutorialImagesExpire();
    void setTutorialImagesExpire(String value);

    /**
     * These setters accept null, but the matching getters never return null, so a stored null must
     * still read back as some int.
     */
    void setMemberId(Integer value);
    void setUserSex(Integer value);
    void setSoShopId(Integer value);
    void setDeliveryOrderNumber(Integer value);
    void setTakeoutOrderNumber(Integer value);
    void setSmartphoneOrderUseShopId(Integer value);
    /**
     * Tells whether a value was ever written under key, which the non-null getters cannot report.
     */
    boolean containsKey(String key);
}
