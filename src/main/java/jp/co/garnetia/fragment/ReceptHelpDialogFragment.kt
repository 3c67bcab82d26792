/*
 * Shows the help layout in a plain Dialog that has no title, runs full screen and has a
 * transparent window background. One view in the layout dismisses it.
 */
package jp.co.garnetia.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.fragment.app.DialogFragment

import jp.co.garnetia.R

class ReceptHelpDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())

        // requestFeature must come before setContentView; called later, it throws.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        dialog.setContentView(R.layout.fragment_recept_help_dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // If the layout lacks this id, findViewById returns null and this line throws.
        dialog.findViewById<View>(R.id.ll_history_status_dialog_negative_wrapper).setOnClickListener {
            dismiss()
        }

        return dialog
    }

}
