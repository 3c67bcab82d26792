/*
 * Shows a small ticket options panel. For a NOTLOGIN user it hides the add button and shows a
 * login button and two alert texts. Each action first pops this panel through the activity's
 * onBackPressed. It then opens a screen in sub_contents_container or lays LoginFragment over
 * over_view. The handover action calls getUuidSyncInfo asynchronously behind a loading dialog and
 * picks a result from the status code and the parsed error message. Views and helpers are set in
 * onViewCreated, so every click handler relies on that having run first.
 */
package jp.co.garnetia.fragment.kabu

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.fragment.AlertDialogFragment
import jp.co.garnetia.fragment.LoginFragment
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.UserHelper
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.helper.UserType
import jp.co.garnetia.model.api.KuraApiError
import jp.co.garnetia.model.api.UuidSyncInfoResponse
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.LogUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class KabuTicketOptionsDialogFragment : Fragment(), View.OnClickListener {

    /**
     * Set in initializeAttributes. The handlers dereference it with !! and cast it to
     * MainActivity, so they assume the fragment is attached to a MainActivity.
     */
    var mActivity: Activity? = null

    private lateinit var ticketAddButton: Button
    private lateinit var ticketLoginButton: Button
    private lateinit var tvNotLoginAlert1: TextView
    private lateinit var tvNotLoginAlert2: TextView
    private lateinit var ticketHandover: Button
    private lateinit var ivKabuCloseOptionsDialog: ImageView

    private lateinit var mApiHelper: KuraApiHelper
    private lateinit var mUserHelper: UserHelper
    private lateinit var mDialogHelper: DialogHelper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The container is passed only for layout parameters; attachToRoot is false because the
        // fragment manager attaches the view itself.
        return inflater.inflate(R.layout.fragment_kabu_ticket_options_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeAttributes(view)
        // Only NOTLOGIN changes visibility here; every other user type keeps the visibilities set
        // in the layout.
        if (mUserHelper.getUserType() == UserType.NOTLOGIN) {
            ticketAddButton.visibility = View.GONE
            ticketLoginButton.visibility = View.VISIBLE
            tvNotLoginAlert1.visibility = View.VISIBLE
            tvNotLoginAlert2.visibility = View.VISIBLE
        }
    }

    /**
     * Must run before the user-type check in onViewCreated: the helpers are lateinit, so reading
     * mUserHelper earlier would throw UninitializedPropertyAccessException.
     */
    private fun initializeAttributes(view: View) {
        mActivity = getActivity()
        ticketAddButton = view.findViewById(R.id.tv_kabu_ticket_add) as Button
        ticketLoginButton = view.findViewById(R.id.tv_kabu_ticket_login) as Button
        tvNotLoginAlert1 = view.findViewById(R.id.tv_not_login_alert1) as TextView
        tvNotLoginAlert2 = view.findViewById(R.id.tv_not_login_alert2) as TextView
        ticketHandover = view.findViewById(R.id.tv_kabu_ticket_handover) as Button
        ivKabuCloseOptionsDialog = view.findViewById(R.id.iv_kabu_close_options_dialog) as ImageView
        ticketAddButton.setOnClickListener(this)
        ticketLoginButton.setOnClickListener(this)
        ticketHandover.setOnClickListener(this)
        ivKabuCloseOptionsDialog.setOnClickListener(this)
        mApiHelper = KuraApiHelper_.getInstance_(mActivity, this)
        mUserHelper = UserHelper_.getInstance_(mActivity, this)
        mDialogHelper = DialogHelper_.getInstance_(mActivity, this)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, and unknown ids match no branch, so both are ignored.
        when (v?.id) {
            R.id.tv_kabu_ticket_add -> addTicket()
            R.id.tv_kabu_ticket_login -> login()
            R.id.tv_kabu_ticket_handover -> handoverTicket()
            R.id.iv_kabu_close_options_dialog -> clickCloseTermsDialog()
        }
    }

    private fun addTicket() {
        // Pops this panel before the transaction, so the add screen replaces what is under the
        // panel, not the panel itself. The named back stack entry lets back return from it.
        mActivity!!.onBackPressed()
        val fragmentManager = requireActivity().supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.sub_contents_container, KabuTicketAddFragment())
        fragmentTransaction.addToBackStack("KabuTicketAddFragment")
        fragmentTransaction.commit()
    }

    private fun login() {
        mActivity!!.onBackPressed()
        (mActivity as MainActivity).setLoginSuccessTargetTab(3)
        // MainActivity receives the target tab before LoginFragment is added, so the value is
        // already stored when the login screen opens.
        val fragmentManager = requireActivity().supportFragmentManager
        fragmentManager.beginTransaction().run {
            setCustomAnimations(R.anim.modal_slide_up, R.anim.modal_slide_down,
                    R.anim.modal_slide_up, R.anim.modal_slide_down)
            // add, not replace, keeps the current screen under the login overlay. The fourth
            // animation, modal_slide_down, plays when back pops the unnamed entry.
            add(R.id.over_view, LoginFragment())
            addToBackStack(null)
            commit()
        }
    }

    private fun handoverTicket() {
        // Every path hides this loading dialog again: onResponse at its end and onFailure at its
        // start.
        mDialogHelper.showLoadingDialog()
        mApiHelper.getUuidSyncInfo().enqueue(object : Callback<UuidSyncInfoResponse> {
            override fun onResponse(call: Call<UuidSyncInfoResponse>, response: Response<UuidSyncInfoResponse>) {
                // エラー時のメッセージ
                val errorMessage = if (response.errorBody() != null) {
                    // The error body is parsed before the success check so the 401 branch can
                    // compare its message. If reading or parsing it fails, the message is
                    // empty and a 401 is treated as the plain 401 case.
                    val gson = Gson()
                    try {
                        // string() reads the error body stream. It is read only once, here, and
                        // the result is kept in errorMessage for the 401 check below.
                        val errorResponse: KuraApiError? = gson.fromJson(response.errorBody()!!.string(), KuraApiError::class.java)
                        errorResponse?.error?.message ?: ""
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }
                } else {
                    ""
                }
                // A successful response with a null body falls to the else branch. Its code is not
                // 401, so it ends in the generic error dialog.
                if (response.isSuccessful && response.body() != null) {
                    val body: UuidSyncInfoResponse = response.body()!!
                    // アカウント引き継ぎブラウザーへ遷移
                    mActivity!!.onBackPressed()
                    // Either status equal to 1 is enough. For example, ticketStatus 0 and
                    // mealTicketStatus 1 give true.
                    val isTicket = (body.ticketStatus == 1)
                            || (body.mealTicketStatus == 1)
                    val fragmentManager = requireActivity().supportFragmentManager
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    // loginStatus from the body is passed through unchanged; the tag lets the
                    // fragment be found later by name.
                    fragmentTransaction.replace(R.id.sub_contents_container, KabuAccountHandoverFragment(
                            isTicket, body.loginStatus), "KabuAccountHandoverFragment")
                    fragmentTransaction.addToBackStack("KabuAccountHandoverFragment")
                    fragmentTransaction.commit()
                } else {
                    // code=401 Unauthorized/The uuid is already soft deleted.
                    if (response.code() == 401 && errorMessage == "The uuid is already soft deleted.") {
                        // アカウント引き継ぎが実行済みのメッセージ
                        mDialogHelper.buildAlertDialog(
                                getString(R.string.kabu_api_error_title),
                                getString(R.string.kabu_api_account_invalid),
                                null,
                                null,
                                getString(R.string.kabu_api_error_close_button)
                        )
                        // Registered after buildAlertDialog and before showAlertDialog. Any
                        // button, whatever which is, sends the user to tab 0.
                        mDialogHelper.setOnClickListener(object: AlertDialogFragment.OnAlertDialogClickListener {
                            override fun onDialogClick(which: Int, tag: String?) {
                                // クラ友TOP画面へ遷移
                                (mActivity as MainActivity).gotoTab(0)
                            }
                        })
                        // Shown with a null tag, unlike the generic error dialogs, which use
                        // kabuGetUuidSyncInfoApiErrorDialog.
                        mDialogHelper.showAlertDialog(null, null)
                    }
                    // code=401 Unauthorized
                    else if (response.code() == 401) {
                        // アカウント引き継ぎブラウザに遷移する
                        mActivity!!.onBackPressed()
                        val fragmentManager = requireActivity().supportFragmentManager
                        val fragmentTransaction = fragmentManager.beginTransaction()
                        // Without a success body, fixed arguments false and 2 are used in place of
                        // ticket and login status from the response.
                        fragmentTransaction.replace(R.id.sub_contents_container, KabuAccountHandoverFragment(
                                false, 2), "KabuAccountHandoverFragment")
                        fragmentTransaction.addToBackStack("KabuAccountHandoverFragment")
                        fragmentTransaction.commit()
                    } else {
                        // エラーメッセージ
                        mDialogHelper.buildAlertDialog(
                                getString(R.string.kabu_api_error_title),
                                getString(R.string.kabu_api_common_error_description),
                                null,
                                null,
                                getString(R.string.kabu_api_error_close_button)
                        )
                        // Reached for any non-success code other than 401, and for a success with
                        // no body.
                        mDialogHelper.showAlertDialog(null, "kabuGetUuidSyncInfoApiErrorDialog")
                    }
                }
                // Runs after whichever branch ran, so in the navigation branches the loading
                // dialog is hidden only after the transaction is committed.
                mDialogHelper.hideLoadingDialog()
            }

            // Called when no HTTP response was received or it could not be converted. The loading
            // dialog is hidden before the same generic error dialog and tag as above are used.
            override fun onFailure(call: Call<UuidSyncInfoResponse>, t: Throwable) {
                mDialogHelper.hideLoadingDialog()
                LogUtil.i(t.toString())
                // エラーメッセージ
                mDialogHelper.buildAlertDialog(
                        getString(R.string.kabu_api_error_title),
                        getString(R.string.kabu_api_common_error_description),
                        null,
                        null,
                        getString(R.string.kabu_api_error_close_button)
                )
                mDialogHelper.showAlertDialog(null, "kabuGetUuidSyncInfoApiErrorDialog")
            }
        })
    }

    private fun clickCloseTermsDialog() {
        // The close icon only pops this panel and opens nothing else.
        mActivity!!.onBackPressed()
    }
}
