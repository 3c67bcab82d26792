package jp.co.valvilio.rennevia.partnersdk.init;

/**
 * Drives RPCInitActivity through user guide, login and terms.
 */
interface InitPresenter {
    void start();

    void onAuthResult(boolean success);

    void onDismissed();

    void handleActivityResult(int requestCode, int resultCode, android.content.Intent data);
}
