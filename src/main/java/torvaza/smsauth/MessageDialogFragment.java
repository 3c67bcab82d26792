/*
 * Dialog fragment that shows a title, a message and one button labelled from the "title",
 * "message" and "action" arguments. onCreate reads the arguments before onCreateDialog builds the
 * dialog, and it reads them again whenever the fragment is recreated.
 */
package torvaza.smsauth;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.co.valvilio.rennevia.partnersdk.R;

public class MessageDialogFragment extends DialogFragment {
    private String title;
    private String message;
    private String action;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three fields stay null.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            message = getArguments().getString("message");
            action = getArguments().getString("action");
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext(), R.style.RPCSDKSMSAuthTheme_Dialog_Alert);

        builder.setTitle(title).setMessage(message)
                .setPositiveButton(action, null);

        return builder.create();
    }
}
