/*
 * Code entry page: each of its three buttons forwards to the host activity, which must implement
 * SmsAuthPageListener, and submit passes the typed code as text.
 */
package jp.co.valvilio.rennevia.sms_auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import jp.co.valvilio.rennevia.partnersdk.R;

/**
 * Second page: the code received by SMS.
 */
public class CodeInputFragment extends Fragment {

    private EditText codeInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.torvaza_sms_auth_code, container, false);
        // Cast once per view; a host that does not implement SmsAuthPageListener fails here with a
        // ClassCastException.
        final SmsAuthPageListener listener = (SmsAuthPageListener) requireActivity();
        codeInput = view.findViewById(R.id.sms_auth_code_input);
        view.findViewById(R.id.sms_auth_code_submit).setOnClickListener(
                v -> listener.onCodeSubmitted(codeInput.getText().toString()));
        // The resend button asks for a new status check through onResendRequested, not for a new
        // code directly.
        view.findViewById(R.id.sms_auth_code_resend).setOnClickListener(v -> listener.onResendRequested());
        // The change-number button leads back to phone entry through onNextRequested.
        view.findViewById(R.id.sms_auth_code_change_number).setOnClickListener(v -> listener.onNextRequested());
        return view;
    }

    /** Empties the code field, when its view exists. */
    void reset() {
        if (codeInput != null) {
            codeInput.setText("");
        }
    }
}
