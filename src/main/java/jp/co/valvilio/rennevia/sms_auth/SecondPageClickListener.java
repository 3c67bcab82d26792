/*
 * Dialog button handler that moves SmsAuthActivity to the reset code entry page, the second step,
 * and then dismisses the dialog.
 */
package jp.co.valvilio.rennevia.sms_auth;

import android.content.DialogInterface;

class SecondPageClickListener implements DialogInterface.OnClickListener {

    final SmsAuthActivity activity;

    SecondPageClickListener(SmsAuthActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showSecondPage();
        dialog.dismiss();
    }
}
