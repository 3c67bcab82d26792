/*
 * Phone entry page: its buttons forward to the host activity as an SmsAuthPageListener, with the
 * submit button passing the typed number as text; reset empties the field.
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
 * First page: the phone number the code is sent to.
 */
public class PhoneInputFragment extends Fragment {

    private EditText phoneInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.torvaza_sms_auth_phone, container, false);
        // The host must implement SmsAuthPageListener, or this cast throws.
        final SmsAuthPageListener listener = (SmsAuthPageListener) requireActivity();
        phoneInput = view.findViewById(R.id.sms_auth_phone_input);
        view.findViewById(R.id.sms_auth_phone_submit).setOnClickListener(
                v -> listener.onPhoneSubmitted(phoneInput.getText().toString()));
        // The have-code button skips to code entry through onRetryRequested, and the help button
        // opens help through onBackRequested.
        view.findViewById(R.id.sms_auth_phone_have_code).setOnClickListener(v -> listener.onRetryRequested());
        view.findViewById(R.id.sms_auth_phone_help).setOnClickListener(v -> listener.onBackRequested());
        return view;
    }

    /** Empties the number field, when its view exists. */
    void reset() {
        if (phoneInput != null) {
            phoneInput.setText("");
        }
    }
}
