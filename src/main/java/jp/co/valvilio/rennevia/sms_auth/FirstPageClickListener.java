/*
 * Dialog button handler that returns SmsAuthActivity to the reset phone number page and then
 * dismisses the dialog.
 */
package jp.co.valvilio.rennevia.sms_auth;

import android.content.DialogInterface;

class FirstPageClickListener implements DialogInterface.OnClickListener {

    final SmsAuthActivity activity;

    FirstPageClickListener(SmsAuthActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showFirstPage();
        dialog.dismiss();
    }
}
