/*
 * Shows an indeterminate spinner dialog with a loading message, and the constructor flag decides
 * whether the back key or a touch outside can cancel it. When the dialog is created, a click
 * listener is taken from the target fragment if it implements OnAlertDialogClickListener,
 * otherwise from the activity. onClick forwards the button and this fragment's tag to that
 * listener.
 */
package jp.co.garnetia.fragment

import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import jp.co.garnetia.R
import jp.co.garnetia.util.LogUtil

/**
 * ローディングダイアログフラグメント
 *
 * @param cancelable 端末のバックキーでキャンセルできるかを指定
 */
class LoadingDialogFragment(private val cancelable: Boolean) : DialogFragment(), DialogInterface.OnClickListener {

    // コンパニオンオブジェクト
    companion object {
        const val TAG = "LoadingDialogFragment"
    }

    // 変数
    /** リスナ */
    var mListener: OnAlertDialogClickListener? = null

    /**
     * @see DialogFragment.onCreateDialog
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The target fragment wins over the activity; if neither implements the interface,
        // mListener keeps its current value.
        if (targetFragment is OnAlertDialogClickListener) {
            mListener = targetFragment as OnAlertDialogClickListener?
        } else if (activity is OnAlertDialogClickListener) {
            mListener = activity as OnAlertDialogClickListener?
        }

        val dialog = ProgressDialog(activity, theme)
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelable)
        dialog.setMessage(getString(R.string.dialog_loading_msg))
        dialog.isIndeterminate = true
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        // キャンセル不可の場合はすべてのキー入力を消費する
        dialog.setOnKeyListener { dialog, keyCode, event ->
            LogUtil.e(keyCode.toString() + "")

            // When not cancelable, returning true consumes every key, back included; when
            // cancelable, false lets normal handling dismiss the dialog.
            !cancelable
        }

        return dialog
    }

    /**
     * @see DialogInterface.OnClickListener.onClick
     */
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        if (mListener == null) {
            return
        }

        // Passing the fragment's tag lets one listener tell several dialogs apart.
        mListener?.onDialogClick(which, tag)
    }

    /**
     * インタフェース：ダイアログボタンクリックリスナ
     */
    interface OnAlertDialogClickListener {
        fun onDialogClick(which: Int, tag: String?)
    }
}
