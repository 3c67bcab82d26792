/*
 * Shows the user's total points. Once the view exists, it starts a point request with itself as
 * the listener and writes the formatted total, or an error message, into the text view. The
 * request is cancelled when the view goes.
 */
package jp.co.valvilio.rennevia.partnersdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The user's total points; without a logged-in user it asks the activity for a login.
 */
public class PointsFragment extends Fragment implements RPCPointRequest.OnPointListener {

    public interface LoginRequiredListener {
        void onLoginRequired();
    }

    private TextView pointsView;
    private RPCPointRequest request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pointsView = (TextView) inflater.inflate(R.layout.torvaza_fragment_points, container, false);
        return pointsView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            // Started here rather than in onCreateView, so pointsView exists before any result
            // arrives.
            request = RPCManager.INSTANCE.getPointInformation(this);
        } catch (RPCNotLoggedInException e) {
            ((LoginRequiredListener) requireActivity()).onLoginRequired();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // request stays null when the user was not logged in, because getPointInformation threw
        // before the assignment.
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public void onSuccess(int points) {
        pointsView.setText(getString(R.string.torvaza_points, points));
    }

    @Override
    public void onError() {
        pointsView.setText(R.string.torvaza_connot_connext_message);
    }
}
