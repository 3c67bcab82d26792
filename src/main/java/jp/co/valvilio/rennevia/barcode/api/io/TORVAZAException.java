/*
 * Carries a partner API error code and description through Volley's error path. getMessage returns
 * the description, and toString appends the code to the standard text.
 */
package jp.co.valvilio.rennevia.barcode.api.io;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

/**
 * An error reply of the partner API, with the error code the server gave.
 */
public class TORVAZAException extends VolleyError {

    private final String errorCode;
    private final String errorDescription;

    public TORVAZAException(String errorCode, String errorDescription, Request<?> request,
                            NetworkResponse response, Throwable initialCause) {
        super(response);
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
        // Skipping a null cause leaves the cause unset rather than fixing it to null.
        if (initialCause != null) {
            initCause(initialCause);
        }
    }

    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return errorDescription;
    }

    @Override
    public String toString() {
        // For example, a code of "E1" makes the text end in ", Code: E1".
        return super.toString() + ", Code: " + errorCode;
    }
}
