/*
 * Volley error carrying the server's error code and description. getMessage returns the
 * description in place of the inherited message, and toString appends the code.
 */
package rennevia.api;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

class PointApiException extends VolleyError {

    private final String errorCode;
    private final String errorDescription;

    PointApiException(String errorCode, String errorDescription, Request<?> request,
                      NetworkResponse response, Throwable initialCause) {
        // The network response may be null, as ResultValidator passes null when it throws.
        super(response);
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
        // Throwable.initCause may be called only once, so a null cause is skipped and the cause
        // stays unset.
        if (initialCause != null) {
            initCause(initialCause);
        }
    }

    String getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return errorDescription;
    }

    @Override
    public String toString() {
        return super.toString() + ", Code: " + errorCode;
    }
}
