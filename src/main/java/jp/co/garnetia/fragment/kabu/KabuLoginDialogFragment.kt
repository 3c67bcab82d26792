/*
 * Shows a one-button dialog on the shared dialog layout, with its main text chosen by isFromLogin,
 * and hands the result to the host activity. Approving checks the stored user name with
 * UserHelper. When the helper accepts it, the API flag is on, and the application's stored
 * information has a published, non-empty prompt text, an email registration prompt is added
 * instead. The other exit paths call MainActivity.onSuccessLogin with the same isFromLogin flag.
 * The views and the helper are set in onViewCreated, before any click can reach onClick.
 */
package jp.co.garnetia.fragment.kabu

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.fragment.EmailRegistrationPromptDialogFragment
import jp.co.garnetia.helper.UserHelper
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.util.KuraApplication

/**
 * ログインダイアログ
 */
class KabuLoginDialogFragment(private val isFromLogin: Boolean): Fragment(), View.OnClickListener {

    private lateinit var mUserHelper: UserHelper
    /**
     * Captured from activity in initializeAttributes. It is null if the fragment was not attached
     * then, which the prompt path checks for.
     */
    private var mActivity: Activity? = null

    private lateinit var dialogTitle: TextView
    private lateinit var dialogOkBtn: LinearLayout
    private lateinit var dialogOkBtnTxt: TextView
    private lateinit var dialogContent: TextView
    private lateinit var dialogContent2: TextView
    private lateinit var dialogMainContent: TextView
    private lateinit var dialogCloseBtn: LinearLayout

    companion object {
        /**
         * Held in the companion, so all instances share one reference, read when the companion is
         * first initialized.
         */
        val kuraPrefs: KuraPreference = SharedPrefsProvider.kuraPreference

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_kabu_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeAttributes(view)
        initDialogLayout()
    }

    private fun initializeAttributes(view: View) {
        mActivity = activity
        dialogTitle = view.findViewById(R.id.tv_kabu_dialog_title) as TextView
        dialogContent = view.findViewById(R.id.tv_kabu_dialog_content_1) as TextView
        dialogContent2 = view.findViewById(R.id.tv_kabu_dialog_content_2) as TextView
        dialogMainContent = view.findViewById(R.id.tv_kabu_dialog_content_3) as TextView
        dialogOkBtnTxt = view.findViewById(R.id.btn_kabu_dialog_ok_btn_txt) as TextView
        dialogOkBtn = view.findViewById(R.id.btn_kabu_dialog_ok_btn) as LinearLayout
        dialogCloseBtn = view.findViewById(R.id.btn_kabu_dialog_no_btn) as LinearLayout
        dialogOkBtn.setOnClickListener(this)
        dialogCloseBtn.setOnClickListener(this)
        // Built here, after mActivity is set, because it receives the activity and this fragment,
        // and clickApproveTransfer needs it.
        mUserHelper = UserHelper_.getInstance_(mActivity, this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_kabu_dialog_ok_btn -> {
                clickApproveTransfer()
            }
            R.id.btn_kabu_dialog_no_btn -> {
                // fragmentManager is nullable. When it is null the pop is skipped.
                fragmentManager?.popBackStack()
            }
        }
    }

    private fun initDialogLayout() {
        dialogTitle.text = getString(R.string.kabu_login_dialog_title)
        // true shows the login text and false the register text. The same flag is later passed to
        // onSuccessLogin.
        if (isFromLogin){
            dialogMainContent.text = getString(R.string.kabu_login_dialog_text)
        } else {
            dialogMainContent.text = getString(R.string.kabu_register_dialog_text)
        }
        dialogOkBtnTxt.text = getString(R.string.kabu_login_dialog_button)
        dialogContent.visibility = View.GONE
        dialogContent2.visibility = View.GONE
        dialogCloseBtn.visibility = View.GONE

    }

    private fun clickApproveTransfer() {

        // A true result may lead to the email prompt. false goes straight to onSuccessLogin.
        if(mUserHelper.isKuraIdUser(kuraPrefs.userName)) {
            handlePromptMailRegistrationDialog()
        } else {
            onSuccessLogin()
        }
    }

    private fun handlePromptMailRegistrationDialog() {
        // Each check falls back to onSuccessLogin if its value is missing: API not alive, no
        // activity, no informationResponse, no configs. The prompt is considered only when all of
        // them are present.
        if(kuraPrefs.isApiAlive) {
            mActivity ?: run {
                onSuccessLogin()
                return
            }
            // The cast throws ClassCastException if the application object is not a
            // KuraApplication.
            val kuraApplication: KuraApplication = mActivity?.application as KuraApplication
            kuraApplication.informationResponse ?: run {
                onSuccessLogin()
                return
            }

            val configs = kuraApplication.informationResponse.configs ?: run {
                onSuccessLogin()
                return
            }

            configs?.let {
                // All three conditions must hold. For example, a non-empty text with isPublished 0
                // takes the else branch and calls onSuccessLogin.
                if (it.emailRegistrationPromptModal?.text != null && it.emailRegistrationPromptModal.text.isNotEmpty() && it.emailRegistrationPromptModal.isPublished == 1) {
                    //ここにレイアウトを追加しにきます。
                    val msg = it.emailRegistrationPromptModal.text
                    // If the fragment has lost its activity by now, neither the prompt nor
                    // onSuccessLogin runs.
                    if (activity != null) {
                        // The prompt is added over R.id.over_view under a fixed tag and put on the
                        // back stack. commitAllowingStateLoss commits even after the activity
                        // state is saved, where commit() would throw. onSuccessLogin is not called
                        // on this path.
                        val ft: FragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
                        ft.add(R.id.over_view, EmailRegistrationPromptDialogFragment(msg, true), "emailRegistrationPromptDialogFragment")
                        ft.addToBackStack(null)
                        ft.commitAllowingStateLoss()
                    }
                } else {
                    onSuccessLogin()
                }
            } ?: run {
                onSuccessLogin()
            }
        } else {
            onSuccessLogin()
        }
    }

    /**
     * The cast throws if mActivity is null or is not a MainActivity.
     */
    private fun onSuccessLogin() {
        (mActivity as MainActivity).onSuccessLogin(isFromLogin)
    }

}
