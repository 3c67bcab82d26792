/*
 * A modal prompt fragment that shows an optional message and two image buttons: one to register an
 * email, one to close. Both buttons first run gotoBack, which triggers the activity's back
 * handling and then either calls MainActivity.onBackStackChanged or switches to tab 0, depending
 * on isLoginScreen. Registering then adds EmailAuthFragment into sub_contents_container. The host
 * activity must be a MainActivity, because gotoBack casts it with a non-null assertion.
 */
package jp.co.garnetia.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.helper.NavigationHelper
import jp.co.garnetia.helper.NavigationHelper_

class EmailRegistrationPromptDialogFragment(
    private val message: String?,
    private val isLoginScreen: Boolean,
) : Fragment(), View.OnClickListener {

    private lateinit var mTvDialogMessage: TextView
    private lateinit var btnMailRegistrationModal: ImageView
    private lateinit var btnCloseModal: ImageView

    lateinit var mNavigationHelper: NavigationHelper
    /**
     * Set in initializeAttributes. gotoBack dereferences it with !!, so it must be called only
     * after onViewCreated.
     */
    private var mActivity: Activity? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_email_registration_prompt_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeAttributes(view)

        // Both null and "" hide the text with GONE, so it takes no layout space.
        if (!message.isNullOrEmpty()) {
            mTvDialogMessage.text = message
            mTvDialogMessage.visibility = View.VISIBLE
        } else {
            mTvDialogMessage.visibility = View.GONE
        }
    }

    /**
     * 各種オブジェクトの初期化を行う。
     * @param view
     */
    private fun initializeAttributes(view: View) {
        mActivity = activity

        mTvDialogMessage = view.findViewById(R.id.email_registration_prompt_dialog_message)
        btnMailRegistrationModal = view.findViewById(R.id.btn_mail_registration_modal)
        btnCloseModal = view.findViewById(R.id.btn_close_modal)

        // The message view gets this listener too, but onClick has no branch for its id, so
        // tapping it does nothing.
        mTvDialogMessage.setOnClickListener(this)
        btnMailRegistrationModal.setOnClickListener(this)
        btnCloseModal.setOnClickListener(this)

        mNavigationHelper = NavigationHelper_.getInstance_(context, this)
    }

    override fun onClick(v: View?) {
        // Any other id, or a null view, falls through without action.
        when (v?.id) {
            R.id.btn_mail_registration_modal -> clickMailRegistration()
            R.id.btn_close_modal -> clickClose()
        }
    }

    private fun clickMailRegistration() {
        gotoBack()
        // The check guards requireActivity, which throws if the fragment is no longer attached
        // after gotoBack.
        if (activity != null) {
            val transaction = requireActivity().supportFragmentManager.beginTransaction()
            val emailAuthFragment = EmailAuthFragment.newInstance(false)
            transaction.add(R.id.sub_contents_container, emailAuthFragment)
            // With a null entry name, a later back press removes EmailAuthFragment again.
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }

    private fun clickClose() {
        gotoBack()
    }

    private fun isFromLoginScreen(): Boolean {
        return isLoginScreen
    }

    private fun gotoBack() {
        mActivity!!.onBackPressed()
        // If isLoginScreen is true, the back stack is refreshed only while still attached. If
        // false, tab 0 is selected.
        if (isFromLoginScreen()) {
            if (activity != null) {
                (mActivity as MainActivity?)!!.onBackStackChanged()
            }
        } else {
            (mActivity as MainActivity?)!!.gotoTab(0)
        }
    }
}
