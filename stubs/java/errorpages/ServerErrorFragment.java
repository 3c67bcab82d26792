// Stand-in for the outside error-page library's server-error page: a notice that the service cannot
// be reached now.
package errorpages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class ServerErrorFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView message = new TextView(getContext());
        message.setText("The service is not available right now. Please try again later.");
        return message;
    }
}
