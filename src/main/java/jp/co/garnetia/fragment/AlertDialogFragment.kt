/*
 * Shows an AlertDialog whose title, message and up to three buttons each come from a resource ID
 * or a string, with the ID winning when both are given. onCreateDialog looks up the click
 * listener, builds the dialog and makes this fragment the handler for every button. onClick then
 * passes the pressed button and this fragment's tag to that listener, so callers can tell dialogs
 * apart by tag.
 */
package jp.co.garnetia.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import jp.co.garnetia.R

class AlertDialogFragment(
    private val title: String?, // タイトル
    private val titleId: Int?,  // タイトル
    private val message: String?, // 本文
    private val messageId: Int?, // 本文
    private val positiveButtonText: String?, // ボタン(Positive)
    private val positiveButtonTextId: Int?, // ボタン(Positive)
    private val neutralButtonText: String?, // ボタン(Neutra)
    private val neutralButtonTextId: Int?, // ボタン(Neutra)
    private val negativeButtonText: String?, // ボタン(Negative)
    private val negativeButtonTextId: Int?, // ボタン(Negative)
    private val cancelable: Boolean? // キャンセル可否
) : DialogFragment(), DialogInterface.OnClickListener {

    /**
     * アラートダイアログ用リスナー
     * Fragment/Activity から OnAlertDialogClickListener をインプリメント可能
     */
    interface OnAlertDialogClickListener {
        fun onDialogClick(which: Int, tag: String?)
    }

    /**
     * Stays null when nothing is set and neither the target fragment nor the activity implements
     * the interface, and clicks are then dropped in onClick.
     */
    var mListener: OnAlertDialogClickListener? = null

    companion object {
        const val TAG = "AlertDialogFragment"
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // リスナー取得
        if (mListener == null) {
            // This lookup runs on every dialog creation but only while no listener is set, so a
            // listener given through setOnClickListener takes precedence.
            if (targetFragment is OnAlertDialogClickListener) {
                // タッチリスナーが未設定かつ targetFragment が OnAlertDialogClickListener をインプリメントしている場合
                mListener = targetFragment as? OnAlertDialogClickListener
            } else if (activity is OnAlertDialogClickListener) {
                // タッチリスナーが未設定かつ Activity が OnAlertDialogClickListener をインプリメントしている場合
                mListener = activity as? OnAlertDialogClickListener
            }
        }

        // ダイアログ初期処理
        val builder = AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)

        // タイトル
        titleId?.run {
            // The ID is tried first, and the elvis falls through to the string only when titleId
            // is null, since run returns the non-null builder otherwise; with titleId set and
            // title "x", only the ID is shown.
            builder.setTitle(this)
        } ?: title?.run {
            builder.setTitle(this)
        }

        // メッセージ
        messageId?.run {
            builder.setMessage(this)
        } ?: message?.run {
            builder.setMessage(this)
        }

        // ボタン(Positive)
        positiveButtonTextId?.run {
            // Passing this fragment routes the press to onClick below, and a button whose ID and
            // text are both null is never added.
            builder.setPositiveButton(this, this@AlertDialogFragment)
        } ?: positiveButtonText?.run {
            builder.setPositiveButton(this, this@AlertDialogFragment)
        }

        // ボタン(Neutral)
        neutralButtonTextId?.run {
            builder.setNeutralButton(this, this@AlertDialogFragment)
        } ?: neutralButtonText?.run {
            builder.setNeutralButton(this, this@AlertDialogFragment)
        }

        // ボタン(Negative)
        negativeButtonTextId?.run {
            builder.setNegativeButton(this, this@AlertDialogFragment)
        } ?: negativeButtonText?.run {
            builder.setNegativeButton(this, this@AlertDialogFragment)
        }

        // キャンセル可否
        isCancelable = (cancelable == true)

        // ダイアログ生成
        return builder.create()
    }

    /**
     * OnAlertDialogClickListener をセットする
     */
    fun setOnClickListener(listener: OnAlertDialogClickListener?) {
        mListener = listener
    }

    /**
     * DialogInterface.OnClickListener#onClick をインプリメントする
     */
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        val listener = mListener ?: return
        // which is a DialogInterface button constant such as BUTTON_POSITIVE (-1), and tag is the
        // one used when showing the fragment, possibly null.
        listener.onDialogClick(which, tag)
    }
}
