package torvaza.smsauth;

/**
 * What the SMS auth screen asks of its presenter.
 */
public interface SmsAuthContract {
    void checkAuthStatus();

    void onAuthResponse(AuthStatus response);

    void onNextRequested();

    void showAuthFailure();

    void submitPhoneNumber(String phoneNumber);

    void submitPinCode(String pinCode);

    void openHelp();

    void finishWithError(int error);
}
