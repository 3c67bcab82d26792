/*
 * Shows a modal form where an employee number and name are typed in, checks both, and either shows
 * an error dialog or moves on to a confirmation screen. Views and helpers are bound once in
 * onCreateView through initializeAttributes. Taps reach onClick, which either closes the modal or
 * runs registerConfirm. Each error dialog is shown with one of the companion tags, and the
 * dialog's button press comes back through onDialogClick carrying that same tag.
 */
package jp.co.garnetia.fragment

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import java.util.regex.Pattern
import jp.co.garnetia.R
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.KuraGAHelper
import jp.co.garnetia.helper.NavigationHelper
import jp.co.garnetia.helper.NavigationHelper_
import jp.co.garnetia.helper.RegisterPushSdkHelper
import jp.co.garnetia.helper.RegisterPushSdkHelper_
import jp.co.garnetia.helper.UserHelper
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.service.KuraApiErrorHelper
import jp.co.garnetia.service.KuraApiErrorHelper_
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.ValidationUtil

/**
 * Implements both click callbacks so that this fragment can be passed as the listener to its own
 * buttons and as the target of the alert dialogs it opens.
 */
class EmployeeRegistrationFragment : Fragment(), AlertDialogFragment.OnAlertDialogClickListener, View.OnClickListener {
    // View
    lateinit var etEmployeeNumber: EditText

    lateinit var etEmployeeName: EditText

    lateinit var mBtnClose: ImageView

    lateinit var mBtnRegisterConfirm: FrameLayout

    /**
     * Holds the host activity captured when the view is created, and is null until then.
     */
    private var mActivity: Activity? = null

    // Helpers
    lateinit var mApiHelper: KuraApiHelper

    lateinit var mErrorHelper: KuraApiErrorHelper<*>

    lateinit var mUserHelper: UserHelper

    lateinit var mNavigationHelper: NavigationHelper

    lateinit var mDialogHelper: DialogHelper

    lateinit var mRegiPushHelper : RegisterPushSdkHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Records a screen-open analytics event as soon as the fragment is created, before any
        // view exists.
        KuraGAHelper.sendGAEvent(this.activity, "view_open_employee_regist")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_employee_registration, container, false)
        this.initializeAttributes(view)
        return view
    }

    private fun initializeAttributes(view : View) {
        mActivity = this.activity
        etEmployeeNumber = view.findViewById(R.id.et_employee_number)
        etEmployeeName = view.findViewById(R.id.et_employee_name)
        mBtnClose = view.findViewById(R.id.close_modal_fragment)
        mBtnRegisterConfirm = view.findViewById(R.id.fl_btn_employee_regi_confirm)
        // Draws the close button above its siblings so that overlapping views in the layout cannot
        // hide it or take its taps.
        mBtnClose.bringToFront()
        mBtnClose.setOnClickListener(this)
        mBtnRegisterConfirm.setOnClickListener(this)
        // Every helper gets both the context and this fragment, so they are built again each time
        // the view is created.
        mApiHelper = KuraApiHelper_.getInstance_(this.context, this)
        mErrorHelper = KuraApiErrorHelper_.getInstance_(this.activity, this)
        mUserHelper = UserHelper_.getInstance_(this.context, this)
        mNavigationHelper = NavigationHelper_.getInstance_(this.context, this)
        mDialogHelper = DialogHelper_.getInstance_(this.context, this)
        mRegiPushHelper =RegisterPushSdkHelper_.getInstance_(this.context,this)
    }

    /**
     * Receives the pressed button and the tag that was given to showAlertDialog. Only
     * BUTTON_POSITIVE is matched, so presses on other buttons are ignored here.
     */
    override fun onDialogClick(which: Int, tag: String?) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                when (tag) {
                    ERROR_VALIDATION_DIALOG_TYPE_A -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                        }
                    }
                    ERROR_VALIDATION_DIALOG_TYPE_B -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                        }
                    }
                    ERROR_VALIDATION_STAFF_NAME -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                        }
                    }
                    ERROR_VALIDATION_STAFF_NUMBER_WIDTH -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                        }
                    }
                    ERROR_VALIDATION_STAFF_NUMBER -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                        }
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // A null view or any id not listed falls through without effect.
        when (v?.id) {
            R.id.close_modal_fragment -> {
                closeLoginFragment()
            }
            R.id.fl_btn_employee_regi_confirm -> {
                registerConfirm()
            }
        }

    }

    /**
     * Removes this fragment with the slide animations and then clears the back stack through the
     * navigation helper, so the modal cannot be reached again with Back.
     */
    private fun closeLoginFragment() {
        val fragmentManager = requireActivity().supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.modal_slide_up, R.anim.modal_slide_down, R.anim.modal_slide_up, R.anim.modal_slide_down)
                .remove(this)
                .commit()
        mNavigationHelper.clearBackStack()
    }
    /**
     * Exactly one outcome happens per tap, chosen by the name length first and then the number. A
     * name of 1 to 100 characters counts as valid; an empty name or one of 101 characters takes
     * the else branch.
     */
    private fun registerConfirm(){

        CommonUtil.hideKeybord(this.activity)
        val employeeNumber = etEmployeeNumber.text.toString()
        val employeeName = etEmployeeName.text.toString()
        val employeeNameLength = employeeName.length

        if (employeeNameLength in 1..100) {
            // An empty number, or one that fails isAllHankaku, gets the width error before the
            // digit pattern is checked.
            if (employeeNumber == "" || !ValidationUtil.isAllHankaku(employeeNumber)) {
                mDialogHelper.buildAlertDialogFromId("ERROR_VALIDATION_STAFF_NUMBER_WIDTH")
                mDialogHelper.showAlertDialog(this, ERROR_VALIDATION_STAFF_NUMBER_WIDTH)
            } else {
                // The pattern is anchored at both ends, so find only succeeds when the whole text
                // is 1 to 7 digits. For example, "1234567" passes, while "12345678" and "12a"
                // fail.
                if(!Pattern.compile("^\\d{1,7}$").matcher(etEmployeeNumber.text.toString()).find()) {
                    mDialogHelper.buildAlertDialogFromId("ERROR_VALIDATION_STAFF_NUMBER")
                    mDialogHelper.showAlertDialog(this, ERROR_VALIDATION_STAFF_NUMBER)
                }else{
                    gotoRegistrationEmployeeConfirm(employeeNumber,employeeName)
                }
            }
        } else {
            // With a bad name, the number still chooses the dialog. A valid number gives the name
            // error, a number that passes isAllHankaku but is not 1 to 7 digits gives dialog B,
            // and any other number gives dialog A.
            if(ValidationUtil.isAllHankaku(employeeNumber)) {
                if(Pattern.compile("^\\d{1,7}$").matcher(etEmployeeNumber.text.toString()).find()){
                    mDialogHelper.buildAlertDialogFromId("ERROR_VALIDATION_STAFF_NAME")
                    mDialogHelper.showAlertDialog(this, ERROR_VALIDATION_STAFF_NAME)
                }else {
                    // Dialog B is built from string resources, with only a title, text and
                    // negative label; both middle arguments are null.
                    mDialogHelper.buildAlertDialog(getString(R.string.employeeDialogTypeBTitle),
                            getString(R.string.employeeDialogTypeBText),
                            null,
                            null,
                            getString(R.string.employeeDialogTypeBNegative))
                    mDialogHelper.showAlertDialog(this, ERROR_VALIDATION_DIALOG_TYPE_B)
                }
            }else{
                mDialogHelper.buildAlertDialog(getString(R.string.employeeDialogTypeATitle),
                        getString(R.string.employeeDialogTypeAText),
                        null,
                        null,
                        getString(R.string.employeeDialogTypeANegative))
                mDialogHelper.showAlertDialog(this, ERROR_VALIDATION_DIALOG_TYPE_A)

            }
        }
    }
    /**
     * Replaces the over_view container with the confirmation fragment and adds the step to the
     * back stack, so Back returns to this form.
     */
    private fun gotoRegistrationEmployeeConfirm(employeeNumber:String,
                                              employeeName:String) {
        val fragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.over_view, EmployeeRegistrationConfirmFragment(employeeNumber,employeeName))
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }
    /**
     * Tags passed to showAlertDialog; onDialogClick uses them to tell which dialog answered.
     */
    companion object {
        private const val ERROR_VALIDATION_DIALOG_TYPE_A = "errorValidationDialogTypeA"
        private const val ERROR_VALIDATION_DIALOG_TYPE_B = "errorValidationDialogTypeB"
        private const val ERROR_VALIDATION_STAFF_NUMBER = "errorValidationStaffNumber"
        private const val ERROR_VALIDATION_STAFF_NUMBER_WIDTH = "errorValidationStaffNumberWidth"
        private const val ERROR_VALIDATION_STAFF_NAME = "errorValidationStaffName"
    }
}
