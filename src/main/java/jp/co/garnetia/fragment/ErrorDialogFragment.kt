/*
 * Shows a full-screen, untitled dialog with a message and positive and negative controls. The
 * positive controls notify a listener and then dismiss; the negative ones only dismiss. The
 * listener is first looked up in onAttach, from the target fragment or else the activity, and
 * onCreateDialog looks it up again from the target fragment. The message is read only when the
 * dialog is built, so setMessage has to be called before it is shown. newInstance attaches the
 * arguments and the target fragment.
 */
package jp.co.garnetia.fragment

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import jp.co.garnetia.R

open class ErrorDialogFragment : DialogFragment() {
    interface OnErrorDialogClickListener {
        fun onErrorDialogClick(which: Int, tag: String?)
    }

    var mMessage: String? = null
    /**
     * Receives positive clicks; it stays null when nothing implements the interface at creation
     * time.
     */
    var mListener: OnErrorDialogClickListener? = null

    fun setMessage(message: String?) {
        mMessage = message
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val targetFragment = targetFragment

        // アラートダイアログのリスナーをActivity/Fragmentから取得
        if (targetFragment is OnErrorDialogClickListener) {
            mListener = targetFragment
        } else {
            if (this.activity is AlertDialogFragment.OnAlertDialogClickListener) {
            }
        }

        val dialog = Dialog(this.requireActivity())
        // The no-title feature has to be requested before setContentView; Android rejects
        // requestFeature after content is added.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN)
        dialog.setContentView(R.layout.fragment_error_dialog)
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        (dialog.findViewById<View>(R.id.tv_error_dialog_text) as TextView).text = mMessage
        // The positive text and its wrapper share the same handler, so a tap on either reports
        // which=0 with TAG, not a DialogInterface button constant.
        dialog.findViewById<View>(R.id.tv_error_dialog_positive).setOnClickListener { v: View? ->
            if (mListener != null) {
                mListener!!.onErrorDialogClick(0, TAG)
            }
            dismiss()
        }
        dialog.findViewById<View>(R.id.ll_error_dialog_positive_wrapper).setOnClickListener { v: View? ->
            if (mListener != null) {
                mListener!!.onErrorDialogClick(0, TAG)
            }
            dismiss()
        }

        dialog.findViewById<View>(R.id.tv_error_dialog_negative).setOnClickListener { v: View? ->
            dismiss()
        }
        dialog.findViewById<View>(R.id.ll_error_dialog_negative_wrapper).setOnClickListener { v: View? ->
            dismiss()
        }

        return dialog
    }

    // アラートダイアログのリスナーをActivity/Fragmentに設定
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        val targetFragment = targetFragment
        // A non-null target fragment must implement the interface, and without one the activity
        // must. If the one checked does not, attaching fails with ClassCastException.
        mListener = try {
            if (targetFragment != null) {
                targetFragment as OnErrorDialogClickListener
            } else {
                activity as OnErrorDialogClickListener
            }
        } catch (e: ClassCastException) {
            // インターフェイスが実装されていない場合、例外を発生させる
            throw ClassCastException("Don't implement OnErrorDialogClickListener.")
        }
    }

    companion object {
        const val TAG = "ErrorDialogFragment"

        /**
         * Request code 0 is given with the target fragment, and the bundle becomes the dialog's
         * arguments unchanged.
         */
        fun newInstance(bundle: Bundle?, targetFragment: Fragment?): ErrorDialogFragment {
            val dialog = ErrorDialogFragment()
            dialog.arguments = bundle
            dialog.setTargetFragment(targetFragment, 0)
            return dialog
        }
    }
}
