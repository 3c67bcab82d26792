/*
 * Asks the user to confirm a call and, on "yes", fires an ACTION_VIEW intent for the number given
 * to newInstance. The number travels through the fragment's arguments Bundle under "tel_number",
 * and the "no" button only closes the dialog.
 */
package jp.co.garnetia.fragment

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import jp.co.garnetia.R

class TelDialogFragment : DialogFragment() {
    companion object {
        // TelDialogFragmentクラスのインスタンスを生成
        fun newInstance(telNumber: String): TelDialogFragment {

            // Keeping the number in arguments rather than a field lets it survive when the
            // framework re-creates the fragment.
            val fragment = TelDialogFragment()
            val args = Bundle()
            // <- 引数の設定
            args.putString("tel_number", telNumber)
            fragment.arguments = args
            // ->
            return fragment
        }
    }

    // ダイアログ生成時に呼ばれる
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder = AlertDialog.Builder(requireActivity(),R.style.MyAlertDialogStyle)
        builder.setTitle("確認")
        builder.setMessage("発信しますか?")
        // OKボタン押下時の挙動
        builder.setPositiveButton("はい") {_, _ ->
            val telNumber = requireArguments().get("tel_number") as String
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            // The string is parsed as a URI unchanged, so the scheme that decides which app
            // handles ACTION_VIEW must already be part of the value passed to newInstance.
            intent.data = Uri.parse(telNumber)
            startActivity(intent)

        }
        // NGボタン押下時の挙動
        builder.setNegativeButton("いいえ") { _, _ ->
            // NOP
        }
        // ダイアログを生成して返す
        return builder.create()
    }
}
