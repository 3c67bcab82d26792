/*
 * Dialog button handler that finishes SmsAuthActivity with success and then dismisses the dialog;
 * showAuthOffDialog uses it for its OK button.
 */
package jp.co.valvilio.rennevia.sms_auth;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {

    final SmsAuthActivity activity;

    FinishClickListener(SmsAuthActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finishWithSuccess();
        dialog.dismiss();
    }
}
