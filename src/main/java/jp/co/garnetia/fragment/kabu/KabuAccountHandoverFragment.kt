/*
 * Shows the stock account handover screen, where the user either requests a handover code and PIN
 * from the server or opens the receive screen. The constructor stores the ticket flag and login
 * status; onViewCreated binds the views, registers click listeners, gets the helpers, and sets
 * visibility from those two values. onClick routes each button by view id: one pushes the receive
 * fragment, and the other runs handoverInfo. handoverInfo shows a loading dialog and calls the API
 * asynchronously. On success it pushes the transfer fragment with the code and PIN, and on any
 * failure it shows an error dialog.
 */
package jp.co.garnetia.fragment.kabu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.UserHelper
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.model.api.TicketHandoverResponse
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 株アカ引き継ぎ(引き継ぐ)画面
 */
class KabuAccountHandoverFragment : Fragment, MainActivity.OnBackPressedListener, View.OnClickListener {

    /**
     * Only the value 1 counts as logged in and swaps the two text blocks in onViewCreated; any
     * other value leaves both blocks as the layout inflated them.
     */
    private var loginStatus: Int = 0
    /**
     * When false, onViewCreated hides container1.
     */
    private var hasTicket: Boolean = false
    private lateinit var mDialogHelper: DialogHelper
    private lateinit var mUserHelper: UserHelper
    private lateinit var mApiHelper: KuraApiHelper
    private lateinit var loginScreenTransferText: LinearLayout
    private lateinit var logoutScreenTransferText: LinearLayout
    private lateinit var containerTransferView: LinearLayout
    private lateinit var tvKabuTransferAccountInfo: Button
    private lateinit var tvKabuReceiveAccountInfo: Button

    /**
     * These values are only stored here, because no view exists yet; onViewCreated reads them
     * later.
     */
    constructor(hasTicket1: Boolean, loginStatus1: Int) : super() {
        hasTicket = hasTicket1
        loginStatus = loginStatus1
    }

    /**
     * onCreateView
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_kabu_account_handover, container, false)
    }

    /**
     * onViewCreated
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run before the visibility checks below, because they read lateinit views;
        // reading one earlier would throw UninitializedPropertyAccessException.
        initializeAttributes(view)
        (requireActivity() as MainActivity).setTransitionSourceScreen(TAG)

        // ログイン中の場合
        if (loginStatus == 1) {
            loginScreenTransferText.visibility = View.VISIBLE
            logoutScreenTransferText.visibility = View.GONE
        }

        // This check is separate from the login check: with loginStatus 1 and hasTicket false, the
        // logged-in text shows but container1 is hidden.
        if (!hasTicket) {
            containerTransferView.visibility = View.GONE
        }
    }

    /**
     * Attribute
     */
    private fun initializeAttributes(view: View) {
        loginScreenTransferText = view.findViewById(R.id.ll_kabu_handover_is_login)
        logoutScreenTransferText = view.findViewById(R.id.ll_kabu_handover_is_logout)
        containerTransferView = view.findViewById(R.id.container1)
        tvKabuTransferAccountInfo = view.findViewById(R.id.tv_kabu_transfer_account_info)
        tvKabuReceiveAccountInfo = view.findViewById(R.id.tv_kabu_receive_account_info)
        // Both buttons share this fragment's onClick, which tells them apart by view id.
        tvKabuTransferAccountInfo.setOnClickListener(this)
        tvKabuReceiveAccountInfo.setOnClickListener(this)
        // The helpers are set here, in the same place the listeners are registered, so they exist
        // before any click can reach handoverInfo.
        mApiHelper = KuraApiHelper_.getInstance_(activity, this)
        mUserHelper = UserHelper_.getInstance_(activity, this)
        mDialogHelper = DialogHelper_.getInstance_(activity, this)
    }

    override fun onClick(v: View?) {
        // A null view or any other id does nothing.
        when(v?.id) {
            R.id.tv_kabu_transfer_account_info -> {
                clickTransferAccountInfo()
            }
            R.id.tv_kabu_receive_account_info -> {
                clickReceiveAccountInfoDialog()
            }
        }
    }

    private fun clickTransferAccountInfo() {
        handoverInfo()
    }

    private fun clickReceiveAccountInfoDialog() {
        /** 引き継ぎ受信画面へ遷移 */
        val frag = KabuAccountHandoverReceiveFragment()
        // add, not replace, keeps this fragment beneath the new one, and addToBackStack(null) lets
        // a back press pop back to this screen.
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        transaction.add(R.id.sub_contents_container, frag)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * 引き継ぎを押下時に実行
     */
    private fun handoverInfo() {
        // ローディング開始
        mDialogHelper.showLoadingDialog()

        // APIの実行
        val call = mApiHelper.ticketHandover
        // Retrofit runs the request off the main thread and delivers these callbacks on the
        // Android main thread, so the callbacks can touch dialogs and fragments directly.
        call.enqueue(object : Callback<TicketHandoverResponse> {
            // HTTP error codes also arrive here, not in onFailure. The loading dialog is hidden
            // before the isAdded check so that it closes even when the fragment is gone.
            override fun onResponse(
                call: Call<TicketHandoverResponse>,
                response: Response<TicketHandoverResponse>
            ) {
                // ローディング停止
                mDialogHelper.hideLoadingDialog()
                // The user left before the answer came: nothing is shown.
                if (!isAdded) return

                // レスポンスが成功の場合
                if (response.isSuccessful && response.body() != null) {

                    // Null fields become empty strings. For example, a body with a code but a null
                    // PIN passes the code and "" to the transfer fragment.
                    val handoverCode: String =
                        if(response.body()!!.handoverCode == null) "" else response.body()!!.handoverCode.toString()
                    val handoverPin :String=
                        if(response.body()!!.handoverPin == null) "" else response.body()!!.handoverPin.toString()

                    // 引き継ぐ画面へと遷移(IDとPINの保持)
                    val frag = KabuAccountHandoverTransferFragment(handoverCode, handoverPin)
                    // This uses the same add-and-back-stack pattern as the receive screen, so a
                    // back press returns here.
                    val transaction = requireActivity().supportFragmentManager.beginTransaction()
                    transaction.add(R.id.sub_contents_container, frag)
                    transaction.addToBackStack(null)
                    transaction.commit()

                } else {
                    // 生成失敗ダイアログの表示
                    mDialogHelper.buildAlertDialog(
                        getString(R.string.kabu_api_error_title),
                        getString(R.string.kabu_handover_api_error_description),
                        null,
                        null,
                        getString(R.string.kabu_api_error_close_button)
                    )
                    // The tag names this dialog instance; both failure paths use the same tag and
                    // texts.
                    mDialogHelper.showAlertDialog(null, "kabuHandoverGetCodeApiErrorDialog")
                }
            }

            // Called for transport or conversion failures, when no HTTP response could be read.
            override fun onFailure(call: Call<TicketHandoverResponse>, t: Throwable) {
                // ローディング停止
                mDialogHelper.hideLoadingDialog()
                // The user left before the answer came: nothing is shown.
                if (!isAdded) return

                // 生成失敗ダイアログの表示
                mDialogHelper.buildAlertDialog(
                    getString(R.string.kabu_api_error_title),
                    getString(R.string.kabu_handover_api_error_description),
                    null,
                    null,
                    getString(R.string.kabu_api_error_close_button)
                )
                mDialogHelper.showAlertDialog(null, "kabuHandoverGetCodeApiErrorDialog")
            }
        })
    }

    /**
     * MainActivityのバックキー対応
     */
    override fun onBackPressed() {
        (requireActivity() as MainActivity).gotoTab(3)
    }

    companion object {
        /**
         * Passed to setTransitionSourceScreen in onViewCreated to mark this screen as the
         * transition source.
         */
        const val TAG = "KabuAccountHandoverFragment"
    }
}
