// Stand-in for the outside error-page library's locked-account page: a notice and a button that asks
// the hosting activity (an AuthErrorListener) to open its support page.
package errorpages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class AuthErrorFragment extends Fragment {

    public interface AuthErrorListener {
        void openExternalUrl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(getContext());
        message.setText("This account is locked. Please contact support.");
        page.addView(message);
        Button contact = new Button(getContext());
        contact.setText("Contact support");
        contact.setOnClickListener(v -> ((AuthErrorListener) requireActivity()).openExternalUrl());
        page.addView(contact);
        return page;
    }
}
