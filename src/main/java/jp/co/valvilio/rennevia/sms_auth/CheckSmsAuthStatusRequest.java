/*
 * Status-check request: an SmsAuthRequest built from the config and listeners, switched to POST
 * and pointed at the fixed status-check API path.
 */
package jp.co.valvilio.rennevia.sms_auth;

import com.android.volley.Request;
import com.android.volley.Response;

import torvaza.smsauth.AuthStatus;

class CheckSmsAuthStatusRequest extends SmsAuthRequest {
    CheckSmsAuthStatusRequest(SmsAuthConfig config, Response.Listener<AuthStatus> listener, Response.ErrorListener errorListener) {
        super(config, listener, errorListener);
        setMethod(Request.Method.POST);
        setUrlPath("/engine/api/PointPartner/CheckSMSAuthStatus/20181024");
    }
}
