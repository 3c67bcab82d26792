/*
 * Builds the POST request that checks an entered SMS code, sending it as "code" alongside the
 * shared app and device parameters from the base request.
 */
package jp.co.valvilio.rennevia.sms_auth;

import com.android.volley.Response;

import torvaza.smsauth.AuthStatus;

class VerifySmsAuthCodeRequest extends SmsAuthRequest {

    VerifySmsAuthCodeRequest(SmsAuthConfig config, Response.Listener<AuthStatus> okay,
                             Response.ErrorListener error, String pinCode) {
        super(config, okay, error);

        setMethod(Method.POST);
        setUrlPath("/engine/api/PointPartner/VerifySMSAuthCode/20181024");
        setBodyParam("code", pinCode);
    }
}
