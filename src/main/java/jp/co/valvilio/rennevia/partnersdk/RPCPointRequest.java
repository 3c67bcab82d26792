package jp.co.valvilio.rennevia.partnersdk;

/**
 * A running request for the user's points; the result goes to its OnPointListener.
 */
public interface RPCPointRequest {

    interface OnPointListener {
        void onSuccess(int points);

        void onError();
    }

    /** After cancel, the listener hears nothing. */
    void cancel();
}
