/*
 * Completion page whose single OK button tells the host SmsAuthActivity to finish with success.
 */
package jp.co.valvilio.rennevia.sms_auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.co.valvilio.rennevia.partnersdk.R;

/**
 * Last page: the number is verified; OK closes the flow with success.
 */
public class CompletionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.torvaza_sms_auth_complete, container, false);
        // The host must be SmsAuthActivity itself, not just any SmsAuthPageListener, because
        // finishWithSuccess is called on that class.
        view.findViewById(R.id.sms_auth_complete_ok).setOnClickListener(
                v -> ((SmsAuthActivity) requireActivity()).finishWithSuccess());
        return view;
    }
}
