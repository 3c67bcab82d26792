/*
 * Shows a logout dialog layout whose single button, when clicked, switches the hosting
 * MainActivity to tab 0 through gotoTab.
 */
package jp.co.garnetia.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.helper.UserHelper
import jp.co.garnetia.helper.UserHelper_

class UnsubscribeDialogFragment : Fragment() {

    lateinit var userHelper: UserHelper
    lateinit var logoutButton: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_unsubscribe_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeAttributes(view)
    }

    private fun initializeAttributes(view: View) {
        userHelper = UserHelper_.getInstance_(activity, this)
        // The cast throws if the view with this id in fragment_unsubscribe_dialog is not a
        // LinearLayout.
        logoutButton  = view.findViewById<View>(R.id.modal_logout_dialog_button) as LinearLayout
        logoutButton.setOnClickListener {
            // activity is checked when the button is clicked, not during setup; if the host is not
            // MainActivity, or the fragment is detached and activity is null, the click does
            // nothing.
            val mainActivity =
                if (activity is MainActivity) activity as MainActivity? else null
            if (mainActivity != null) {
                mainActivity.gotoTab(0)
            }
        }
    }
}
