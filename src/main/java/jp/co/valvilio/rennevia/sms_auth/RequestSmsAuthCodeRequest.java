/*
 * Builds the POST request that asks the server to send an SMS auth code, adding the phone number
 * as "tel_no" to the shared base parameters.
 */
package jp.co.valvilio.rennevia.sms_auth;

import com.android.volley.Response;

import torvaza.smsauth.AuthStatus;

class RequestSmsAuthCodeRequest extends SmsAuthRequest {

    RequestSmsAuthCodeRequest(SmsAuthConfig config, Response.Listener<AuthStatus> okay,
                              Response.ErrorListener error, String phoneNumber) {
        super(config, okay, error);

        setMethod(Method.POST);
        setUrlPath("/engine/api/PointPartner/RequestSMSAuthCode/20181024");
        setBodyParam("tel_no", phoneNumber);
    }
}
