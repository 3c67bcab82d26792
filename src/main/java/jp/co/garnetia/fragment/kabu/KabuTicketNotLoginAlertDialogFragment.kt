/*
 * Shows a not-logged-in alert screen whose title and body come from the app-wide information
 * response held by the application. The constructor flag picks which of two config blocks supplies
 * that text and which controls are shown. All clicks go through one dispatcher. Login and
 * registration first pop this screen with a back press, then put the matching fragment into the
 * over_view container on the back stack. Close clears the serial number before popping, and the
 * checkbox writes a shared preference.
 */
package jp.co.garnetia.fragment.kabu

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.fragment.LoginFragment
import jp.co.garnetia.fragment.RegistrationFragment
import jp.co.garnetia.model.api.AppInformationResponse
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.KuraApplication

/**
 * isExternalRoute chooses both the config block read for title and text and whether the login and
 * registration buttons replace the checkbox.
 */
class KabuTicketNotLoginAlertDialogFragment(private val isExternalRoute: Boolean) : Fragment(),
    View.OnClickListener {

    companion object {
        /**
         * The preference object is resolved once, when the companion initializes, and is shared by
         * every instance.
         */
        val kuraPrefs: KuraPreference = SharedPrefsProvider.getKuraPreference()

        // Maximum share of the screen height the content area may take
        private const val CONTENT_HEIGHT_RATIO = 0.65F
    }

    /**
     * Set from activity in initializeAttributes; when it is null, onViewCreated returns before
     * filling any text.
     */
    private var mActivity: Activity? = null

    private lateinit var linearLayoutContent: LinearLayout
    private lateinit var kabuTicketAlertTitle: TextView
    private lateinit var btnLogin: ImageView
    private lateinit var btnRegistration: ImageView
    private lateinit var kabuTicketAlertContentText: TextView
    private lateinit var checkBox: CheckBox
    private lateinit var kabuTicketAlertCloseImage: ImageView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View?  {

        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_kabu_ticket_not_login_alert_dialog, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // Must run first, because every lateinit view field below is read after it.
        initializeAttributes(view)

        // Visibility is set before the config checks, so it holds even when an early return below
        // skips the text.
        if (isExternalRoute) {
            btnLogin.visibility = View.VISIBLE
            btnRegistration.visibility = View.VISIBLE
            checkBox.visibility = View.GONE
        }

        // The non-null local shadows the field so the posted lambda below can use it.
        val mActivity: Activity = this.mActivity ?: return
        val application = mActivity.application as KuraApplication
        val informationResponse: AppInformationResponse? =
            application.informationResponse
        // If configs or the block for this route is missing, title and text keep whatever the
        // layout defines. getTitle and getText rely on this check having passed.
        if (informationResponse?.configs == null) return
        if (isExternalRoute) {
            if (informationResponse.configs.kabuTicketNotLoginAlertModalExternalRoute == null) return
        } else {
            if (informationResponse.configs.kabuTicketNotLoginAlertModal == null) return
        }

        val title: String = getTitle(informationResponse, isExternalRoute)
        // An empty title hides its view instead of leaving a blank line.
        if (title.isNotEmpty()) {
            kabuTicketAlertTitle.text = HtmlCompat.fromHtml(
                title, HtmlCompat.FROM_HTML_MODE_COMPACT)
        } else {
            kabuTicketAlertTitle.visibility = View.GONE
        }

        val text: String = getText(informationResponse, isExternalRoute)
        if (text.isNotEmpty()) {
            kabuTicketAlertContentText.text = HtmlCompat.fromHtml(
                text, HtmlCompat.FROM_HTML_MODE_COMPACT)
        } else {
            kabuTicketAlertContentText.visibility = View.GONE
        }

        // Posting defers the check until layout has measured the content. For example, with a 2000
        // px screen the cap is 1300, so a content height of 1500 is reset to 1300, and 1200 is
        // left unchanged.
        linearLayoutContent.post {
            if (linearLayoutContent.height > (CommonUtil.getHeightScreen(mActivity) * CONTENT_HEIGHT_RATIO).toInt()) {
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (CommonUtil.getHeightScreen(mActivity) * CONTENT_HEIGHT_RATIO).toInt())
                linearLayoutContent.layoutParams = params
            }
        }

    }

    /**
     * One listener, this fragment, serves all four clickable views, and onClick tells them apart
     * by id.
     */
    private fun initializeAttributes(view: View) {
        mActivity = activity
        linearLayoutContent = view.findViewById(R.id.modal_bg_middle)
        kabuTicketAlertTitle = view.findViewById(R.id.kabu_ticket_alert_title)
        btnLogin = view.findViewById(R.id.iv_kabu_ticket_login)
        btnRegistration = view.findViewById(R.id.iv_kabu_ticket_registration)
        kabuTicketAlertContentText = view.findViewById(R.id.kabu_ticket_alert_content)
        checkBox = view.findViewById(R.id.check_box_not_show_next_time)
        kabuTicketAlertCloseImage = view.findViewById(R.id.btn_close_modal)
        btnLogin.setOnClickListener(this)
        btnRegistration.setOnClickListener(this)
        checkBox.setOnClickListener(this)
        kabuTicketAlertCloseImage.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_kabu_ticket_login -> clickLoginButton()
            R.id.iv_kabu_ticket_registration -> clickRegistrationButton()
            R.id.check_box_not_show_next_time -> clickCheckBox()
            R.id.btn_close_modal -> clickClose()
        }
    }

    private fun clickLoginButton() {
        // The back press removes this alert before the login screen is added, so the alert is not
        // left beneath it. Tab index 0 is passed to the activity before the transaction.
        requireActivity().onBackPressed()
        (mActivity as MainActivity).setLoginSuccessTargetTab(0)
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.modal_slide_up, R.anim.modal_slide_down)
        transaction.replace(R.id.over_view, LoginFragment())
        transaction.addToBackStack(null).commit()
    }

    private fun clickRegistrationButton() {
        requireActivity().onBackPressed()
        (mActivity as MainActivity).setLoginSuccessTargetTab(0)
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.modal_slide_up, R.anim.modal_slide_down)
        transaction.replace(R.id.over_view, RegistrationFragment.newInstance(null))
        transaction.addToBackStack(null).commit()
    }

    private fun clickCheckBox() {
        // The stored flag is the inverse of the checkbox: checking stores false so the alert is
        // suppressed, and unchecking restores true.
        kuraPrefs.shouldShowKabuTicketNotLoginAlert = if (checkBox.isChecked) false else true
    }

    /**
     * clearSerialNo runs before the back press, while this fragment is still attached.
     */
    private fun clickClose() {
        (mActivity as MainActivity).clearSerialNo()
        requireActivity().onBackPressed()
    }

    /**
     * Reads the title from the block matching the route; the title must be non-null or the
     * non-null assertion throws.
     */
    private fun getTitle(info: AppInformationResponse, isExternalRoute: Boolean): String {
        return if (isExternalRoute) {
            info.configs.kabuTicketNotLoginAlertModalExternalRoute.title!!
        } else {
            info.configs.kabuTicketNotLoginAlertModal.title!!
        }
    }

    /**
     * Same route choice as getTitle, reading the body text under the same non-null requirement.
     */
    private fun getText(info: AppInformationResponse, isExternalRoute: Boolean): String {
        return if (isExternalRoute) {
            info.configs.kabuTicketNotLoginAlertModalExternalRoute.text!!
        } else {
            info.configs.kabuTicketNotLoginAlertModal.text!!
        }
    }

}
