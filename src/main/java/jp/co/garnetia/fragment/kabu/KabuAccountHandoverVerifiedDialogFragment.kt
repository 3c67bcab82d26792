/*
 * Shows a completion dialog on a shared dialog layout. Its third text line is picked from the two
 * constructor flags, and the other texts and the close button are hidden. On view creation the
 * views are looked up first, then the activity is given this screen's tag, then the texts are
 * filled. The lookup must come first because the filling writes into the lateinit view fields.
 * Tapping the OK text or pressing back both run the same step, which moves the host activity to
 * tab 3.
 */
package jp.co.garnetia.fragment.kabu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R

/**
 * 引継完了後に遷移するダイアログ画面
 */
class KabuAccountHandoverVerifiedDialogFragment(private val hasTicket:Boolean, private val hasMealTicket:Boolean): Fragment(), MainActivity.OnBackPressedListener, View.OnClickListener{

    /**
     * These views are assigned in initializeAttributes. Reading one before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dialogTitle: TextView
    private lateinit var dialogOkBtnTxt: TextView
    private lateinit var dialogContent: TextView
    private lateinit var dialogContent2: TextView
    private lateinit var dialogContent3: TextView
    private lateinit var dialogCloseBtn: LinearLayout

    companion object {
        /**
         * This value is passed to setTransitionSourceScreen when the view is created.
         */
        const val TAG = "KabuAccountHandoverVerifiedDialogFragment"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_kabu_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeAttributes(view)
        // requireActivity throws if the fragment is not attached, and the cast fails unless the
        // host is a MainActivity.
        val activity = requireActivity() as MainActivity
        activity.setTransitionSourceScreen(TAG)
        initDialogLayout()
    }

    private fun initializeAttributes(view: View) {
        dialogTitle = view.findViewById(R.id.tv_kabu_dialog_title) as TextView
        dialogContent = view.findViewById(R.id.tv_kabu_dialog_content_1) as TextView
        dialogContent2 = view.findViewById(R.id.tv_kabu_dialog_content_2) as TextView
        dialogContent3 = view.findViewById(R.id.tv_kabu_dialog_content_3) as TextView
        dialogCloseBtn = view.findViewById(R.id.btn_kabu_dialog_no_btn) as LinearLayout
        dialogOkBtnTxt = view.findViewById(R.id.btn_kabu_dialog_ok_btn_txt) as TextView
        dialogOkBtnTxt.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_kabu_dialog_ok_btn, R.id.btn_kabu_dialog_ok_btn_txt -> {
                clickCloseInfoVerifiedDialog()
            }
        }
    }

    private fun initDialogLayout() {
        dialogTitle.text = resources.getString(R.string.kabu_account_info_verified_dialog_title)
        // Each of the four flag combinations picks its own string. For example, hasTicket true
        // with hasMealTicket false gives ticket_only, and both false give no_data.
        if( hasTicket ){
            if( hasMealTicket ){
                dialogContent3.text = resources.getString(R.string.kabu_account_info_verified_dialog_text_all_ticket)
            }else{
                dialogContent3.text = resources.getString(R.string.kabu_account_info_verified_dialog_text_ticket_only)
            }
        }else{
            if( hasMealTicket ){
                dialogContent3.text = resources.getString(R.string.kabu_account_info_verified_dialog_text_meal_only)
            }else{
                dialogContent3.text = resources.getString(R.string.kabu_account_info_verified_dialog_text_no_data)
            }
        }

        dialogOkBtnTxt.text = resources.getString(R.string.kabu_code_verified_dialog_btn)
        // GONE rather than INVISIBLE, so the hidden views take no space in the layout.
        dialogContent.visibility = View.GONE
        dialogContent2.visibility = View.GONE
        dialogCloseBtn.visibility = View.GONE
    }

    /**
     * The OK tap and back press both end here. The only action is gotoTab(3) on the host, with no
     * back-stack pop in this class.
     */
    private fun clickCloseInfoVerifiedDialog() {
        val activity = requireActivity() as MainActivity
        activity.gotoTab(3)
    }

    override fun onBackPressed() {
        clickCloseInfoVerifiedDialog()
    }

}
