/*
 * Shows a custom-laid-out dialog inside an ordinary Fragment. Its title, body and up to three
 * button labels come from strings passed to newInstance and stored in the arguments Bundle.
 * onViewCreated binds the views and helpers, then reveals only the parts whose string is
 * non-empty, and the shared onClick dispatches each button wrapper by view id. The positive button
 * sends an email verification request when an access token is stored and then goes back at once,
 * the neutral button opens EmailAuthFragment, and the negative button just goes back. A successful
 * verification response shows a completion alert tagged with
 * INFO_COMPLETE_SEND_WELLEVEX_EMAIL_AUTH.
 */
package jp.co.garnetia.fragment

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.JsonObject
import jp.co.garnetia.R
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.NavigationHelper
import jp.co.garnetia.helper.NavigationHelper_
import jp.co.garnetia.service.KuraApiErrorHelper
import jp.co.garnetia.service.KuraApiErrorHelper_
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.LogUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UnauthEmailDialogFragment : Fragment(), AlertDialogFragment.OnAlertDialogClickListener, View.OnClickListener {
    companion object {
        /**
         * Read once when the companion is initialized and shared by all instances, so
         * checkEmailVerify reads the access token from this one object.
         */
        var kuraPrefs: KuraPreference = SharedPrefsProvider.getKuraPreference()
        private const val ARG_DIALOG_TITLE = "dialog_title"
        private const val ARG_DIALOG_TEXT = "dialog_text"
        private const val ARG_DIALOG_POSITIVE = "dialog_positive"
        private const val ARG_DIALOG_NEUTRAL = "dialog_neutral"
        private const val ARG_DIALOG_NEGATIVE = "dialog_negative"
        /**
         * Tag passed to showAlertDialog for the completion alert and compared again in
         * onDialogClick.
         */
        private const val INFO_COMPLETE_SEND_WELLEVEX_EMAIL_AUTH = "infoCompleteSendWellevexEmailAuth"

        /**
         * @param dialogTitle    タイトルが必要な場合は指定
         * @param dialogText     本文
         * @param dialogPositive ポジティブボタン
         * @param dialogNeutral  ニュートラルボタン
         * @param dialogNegative ネガティブボタン
         * @return UnauthEmailDialogFragment
         */
        fun newInstance(dialogTitle: String,
                        dialogText: String,
                        dialogPositive: String,
                        dialogNeutral: String,
                        dialogNegative: String): UnauthEmailDialogFragment {
            // The strings go into the arguments Bundle rather than fields, so the getters below
            // can still read them after the framework recreates the fragment.
            val fragment = UnauthEmailDialogFragment()
            val bundle = Bundle()
            bundle.putString(ARG_DIALOG_TITLE, dialogTitle)
            bundle.putString(ARG_DIALOG_TEXT, dialogText)
            bundle.putString(ARG_DIALOG_POSITIVE, dialogPositive)
            bundle.putString(ARG_DIALOG_NEUTRAL, dialogNeutral)
            bundle.putString(ARG_DIALOG_NEGATIVE, dialogNegative)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Set from activity in initializeAttributes; the click handlers dereference it with !!, so
     * they depend on onViewCreated having run while the fragment was attached.
     */
    private var mActivity: Activity? = null
    private lateinit var mNavigationHelper: NavigationHelper
    private lateinit var mApiHelper: KuraApiHelper
    private lateinit var mErrorHelper: KuraApiErrorHelper<*>
    private lateinit var mDialogHelper: DialogHelper

    private lateinit var tvCustomDialogTitle: TextView
    private lateinit var tvCustomDialogText: TextView
    private lateinit var llCustomDialogPositiveWrapper: LinearLayout
    private lateinit var tvCustomDialogPositive: TextView
    private lateinit var llCustomDialogNeutralWrapper: LinearLayout
    private lateinit var tvCustomDialogNeutral: TextView
    private lateinit var llCustomDialogNegativeWrapper: LinearLayout
    private lateinit var tvCustomDialogNegative: TextView


    /**
     * Each getter reads arguments on every access and yields null when no Bundle was set or the
     * key is absent, which onViewCreated treats like an empty string.
     */
    private val dialogTitle: String?
        get() = arguments?.getString(ARG_DIALOG_TITLE)

    private val dialogText: String?
        get() = arguments?.getString(ARG_DIALOG_TEXT)

    private val dialogPositive: String?
        get() = arguments?.getString(ARG_DIALOG_POSITIVE)

    private val dialogNeutral: String?
        get() = arguments?.getString(ARG_DIALOG_NEUTRAL)

    private val dialogNegative: String?
        get() = arguments?.getString(ARG_DIALOG_NEGATIVE)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false, so the inflated layout is returned and the framework adds it to
        // container itself.
        return inflater.inflate(R.layout.fragment_custom_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeAttributes(view)

        // Each section becomes visible only when its string is non-null and non-empty; otherwise
        // its visibility stays as the layout defines it. For example, passing "" as dialogNeutral
        // leaves the neutral button in its layout state.
        if (!dialogTitle.isNullOrEmpty()) {
            tvCustomDialogTitle.visibility = View.VISIBLE
            tvCustomDialogTitle.text = dialogTitle
        }

        if (!dialogText.isNullOrEmpty()) {
            tvCustomDialogText.visibility = View.VISIBLE
            tvCustomDialogText.text = dialogText
        }

        if (!dialogPositive.isNullOrEmpty()) {
            llCustomDialogPositiveWrapper.visibility = View.VISIBLE
            tvCustomDialogPositive.text = dialogPositive
        }

        if (!dialogNeutral.isNullOrEmpty()) {
            llCustomDialogNeutralWrapper.visibility = View.VISIBLE
            tvCustomDialogNeutral.text = dialogNeutral
        }

        if (!dialogNegative.isNullOrEmpty()) {
            llCustomDialogNegativeWrapper.visibility = View.VISIBLE
            tvCustomDialogNegative.text = dialogNegative
        }
    }

    private fun initializeAttributes(view: View) {
        mActivity = activity

        tvCustomDialogTitle = view.findViewById(R.id.tv_custom_dialog_title)
        tvCustomDialogText = view.findViewById(R.id.tv_custom_dialog_text)

        // The wrappers, not the inner TextViews, get the click listener, and onClick matches on
        // their ids.
        llCustomDialogPositiveWrapper = view.findViewById<View>(R.id.ll_custom_dialog_positive_wrapper) as LinearLayout
        tvCustomDialogPositive = view.findViewById(R.id.tv_custom_dialog_positive)

        llCustomDialogNeutralWrapper = view.findViewById<View>(R.id.ll_custom_dialog_neutral_wrapper) as LinearLayout
        tvCustomDialogNeutral = view.findViewById(R.id.tv_custom_dialog_neutral)

        llCustomDialogNegativeWrapper = view.findViewById<View>(R.id.ll_custom_dialog_negative_wrapper) as LinearLayout
        tvCustomDialogNegative = view.findViewById(R.id.tv_custom_dialog_negative)
        llCustomDialogPositiveWrapper.setOnClickListener(this)
        llCustomDialogNeutralWrapper.setOnClickListener(this)
        llCustomDialogNegativeWrapper.setOnClickListener(this)

        // The helpers are created here and not in onCreate, so they exist only once the view is
        // set up; checkEmailVerify and the click handlers use them.
        mNavigationHelper = NavigationHelper_.getInstance_(activity, this)
        mApiHelper = KuraApiHelper_.getInstance_(activity, this)
        mErrorHelper = KuraApiErrorHelper_.getInstance_(activity, this)
        mDialogHelper = DialogHelper_.getInstance_(activity, this)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_custom_dialog_positive_wrapper -> clickPositiveButton()
            R.id.ll_custom_dialog_neutral_wrapper -> clickNeutralButton()
            R.id.ll_custom_dialog_negative_wrapper -> clickNegativeButton()
        }
    }


    private fun clickPositiveButton() {
        // checkEmailVerify only enqueues the request, so the back press on the next line runs
        // before any response arrives, and the response callback runs afterwards.
        checkEmailVerify()
        mActivity!!.onBackPressed()
    }


    private fun clickNeutralButton() {
        // The navigation view is closed first, then EmailAuthFragment is added with false as its
        // argument.
        mNavigationHelper.closeNavigationView()
        mNavigationHelper.addSubContents(EmailAuthFragment.newInstance(false))
    }


    private fun clickNegativeButton() {
        mActivity!!.onBackPressed()
    }

    private fun checkEmailVerify() {
        // Without a non-empty access token, no request is sent and nothing is shown.
        if (kuraPrefs.getAccessToken().isNotEmpty()) {
            val resCall : Call<JsonObject> = mApiHelper.getEmailVerify()
            resCall.enqueue( object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject?>,
                    response: Response<JsonObject?>,
                ) {
                    // Success needs both a 2xx status and a non-null body, so a 2xx response with
                    // no body also goes to the error helper.
                    if (response.isSuccessful && response.body() != null) {
                        // The alert is built from this identifier string, then shown with null as
                        // its first argument and the tag constant as its second, which is the
                        // value onDialogClick compares against.
                        mDialogHelper.buildAlertDialogFromId("INFO_COMPLETE_SEND_WELLEVEX_EMAIL_AUTH")
                        mDialogHelper.showAlertDialog(null, INFO_COMPLETE_SEND_WELLEVEX_EMAIL_AUTH)
                    } else {
                        // The response, the original call and this callback are all handed to the
                        // error helper together.
                        mErrorHelper.errorCheckForKotlin(response, resCall, this)
                    }
                }

                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    // Network failures are only logged at info level, and the user gets no
                    // message.
                    LogUtil.i(t.toString())
                }
            })
        }
    }

    /**
     * Only a positive click carrying the completion tag is matched, and it returns with no further
     * action; every other button or tag falls through and likewise does nothing.
     */
    override fun onDialogClick(which: Int, tag: String?) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                if (INFO_COMPLETE_SEND_WELLEVEX_EMAIL_AUTH == tag) {
                    return
                }
            }
        }
    }
}
