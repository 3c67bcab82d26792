/*
 * Shows a full-screen, untitled dialog using the history status layout, with a single negative
 * wrapper that closes it. Safe calls on the window mean that if there is no window, the title,
 * fullscreen and background setup is skipped and only the content view and close handler are
 * applied.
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

open class HistoryStatusDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(this.requireActivity())
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window
                ?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN)

        dialog.setContentView(R.layout.fragment_history_status_dialog)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.findViewById<View>(R.id.ll_history_status_dialog_negative_wrapper).setOnClickListener {
            dismiss()
        }

        return dialog
    }
}
