/*
 * Shows an alert dialog whose title, message and up to three buttons are described by values
 * packed into the fragment arguments. newInstance writes those values into a Bundle, onCreate
 * copies them into the fields, and onCreateDialog builds the dialog from the fields. For each
 * part, a resource id above 0 is preferred over plain text. Every button reports back through
 * onClick, which passes the button code and the fragment tag to the listener given to
 * setOnClickListener. That listener lives only in a field, so each new fragment instance needs it
 * set again.
 */
package jp.co.garnetia.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import jp.co.garnetia.R

class LogoutDialogFragment : DialogFragment(), DialogInterface.OnClickListener {

    // attribute
    var title: String? = null
    /**
     * Resource id for the title. 0 means none, and it is also what onCreate reads when the key is
     * absent. The other Id fields follow the same rule.
     */
    var titleId = 0
    var message: String? = null
    var messageId = 0
    var positiveButtonText: String? = null
    var positiveButtonTextId = 0
    var neutralButtonText: String? = null
    var neutralButtonTextId = 0
    var negativeButtonText: String? = null
    var negativeButtonTextId = 0
    /**
     * Stays null only when the fragment has no arguments. onCreateDialog unwraps it with !!, so
     * the fragment must be created with arguments, as newInstance does.
     */
    var cancelable: Boolean? = null

    var mListener: OnAlertDialogClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle getters supply defaults for keys that newInstance left out: 0 for ids, null for
        // strings and false for cancelable.
        val args = arguments
        if (args != null) {
            title = args.getString(ARG_TITLE)
            titleId = args.getInt(ARG_TITLE_ID)
            message = args.getString(ARG_MESSAGE)
            messageId = args.getInt(ARG_MESSAGE_ID)
            positiveButtonText = args.getString(ARG_POSITIVE_BUTTON_TEXT)
            positiveButtonTextId = args.getInt(ARG_POSITIVE_BUTTON_TEXT_ID)
            neutralButtonText = args.getString(ARG_NEUTRAL_BUTTON_TEXT)
            neutralButtonTextId = args.getInt(ARG_NEUTRAL_BUTTON_TEXT_ID)
            negativeButtonText = args.getString(ARG_NEGATIVE_BUTTON_TEXT)
            negativeButtonTextId = args.getInt(ARG_NEGATIVE_BUTTON_TEXT_ID)
            cancelable = args.getBoolean(ARG_CANCELABLE)
        }
    }

    @Suppress("DEPRECATION")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val alertDialogBuilder = AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
        // A positive id wins over the string. For example, titleId 0 with a non-null title sets
        // that text, while titleId 0 with title null leaves the dialog without a title.
        if (titleId > 0) {
            alertDialogBuilder.setTitle(titleId)
        } else if (title != null) {
            alertDialogBuilder.setTitle(title)
        }

        if (messageId > 0) {
            alertDialogBuilder.setMessage(messageId)
        } else if (message != null) {
            alertDialogBuilder.setMessage(message)
        }

        // Each button gets this fragment as its click listener. A button with neither an id above
        // 0 nor text is not added at all, so a dialog can have no buttons.
        if (positiveButtonTextId > 0) {
            alertDialogBuilder.setPositiveButton(positiveButtonTextId, this)
        } else if (positiveButtonText != null) {
            alertDialogBuilder.setPositiveButton(positiveButtonText, this)
        }

        if (neutralButtonTextId > 0) {
            alertDialogBuilder.setNeutralButton(neutralButtonTextId, this)
        } else if (neutralButtonText != null) {
            alertDialogBuilder.setNeutralButton(neutralButtonText, this)
        }

        if (negativeButtonTextId > 0) {
            alertDialogBuilder.setNegativeButton(negativeButtonTextId, this)
        } else if (negativeButtonText != null) {
            alertDialogBuilder.setNegativeButton(negativeButtonText, this)
        }

        // Applied through the DialogFragment, which controls whether back press or an outside
        // touch cancels the shown dialog. A cancelable key missing from the arguments has already
        // become false here.
        isCancelable = cancelable!!

        return alertDialogBuilder.create()
    }

    fun setOnClickListener(listener: OnAlertDialogClickListener?) {
        mListener = listener
    }

    /**
     * which is the DialogInterface button code, such as BUTTON_POSITIVE, and the tag lets one
     * listener tell several dialogs apart. With no listener the click is ignored, although
     * AlertDialog buttons still dismiss the dialog.
     */
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        if (mListener == null) {
            return
        }
        mListener!!.onDialogClick(which, tag)
    }

    interface OnAlertDialogClickListener {
        fun onDialogClick(which: Int, tag: String?)
    }

    companion object {
        const val TAG: String = "LogoutDialogFragment"

        private const val ARG_TITLE: String = "title"
        private const val ARG_TITLE_ID: String = "titleId"
        private const val ARG_MESSAGE: String = "message"
        private const val ARG_MESSAGE_ID: String = "messageId"
        private const val ARG_POSITIVE_BUTTON_TEXT: String = "positiveButtonText"
        private const val ARG_POSITIVE_BUTTON_TEXT_ID: String = "positiveButtonTextId"
        private const val ARG_NEUTRAL_BUTTON_TEXT: String = "neutralButtonText"
        private const val ARG_NEUTRAL_BUTTON_TEXT_ID: String = "neutralButtonTextId"
        private const val ARG_NEGATIVE_BUTTON_TEXT: String = "negativeButtonText"
        private const val ARG_NEGATIVE_BUTTON_TEXT_ID: String = "negativeButtonTextId"
        private const val ARG_CANCELABLE: String = "cancelable"

        @JvmStatic
        fun newInstance(
            title: String?,
            titleId: Int?,
            message: String?,
            messageId: Int?,
            positiveButtonText: String?,
            positiveButtonTextId: Int?,
            neutralButtonText: String?,
            neutralButtonTextId: Int?,
            negativeButtonText: String?,
            negativeButtonTextId: Int?,
            cancelable: Boolean?
        ): LogoutDialogFragment {
            // Null ids and a null cancelable are left out of the Bundle, so onCreate reads them
            // back as 0 and false. Strings are always stored, including null ones.
            val f = LogoutDialogFragment()
            val args = Bundle()
            args.putString(ARG_TITLE, title)
            if (titleId != null) {
                args.putInt(ARG_TITLE_ID, titleId)
            }
            args.putString(ARG_MESSAGE, message)

            if (messageId != null) {
                args.putInt(ARG_MESSAGE_ID, messageId)
            }
            args.putString(ARG_POSITIVE_BUTTON_TEXT, positiveButtonText)

            if (positiveButtonTextId != null) {
                args.putInt(ARG_POSITIVE_BUTTON_TEXT_ID, positiveButtonTextId)
            }
            args.putString(ARG_NEUTRAL_BUTTON_TEXT, neutralButtonText)

            if (neutralButtonTextId != null) {
                args.putInt(ARG_NEUTRAL_BUTTON_TEXT_ID, neutralButtonTextId)
            }
            args.putString(ARG_NEGATIVE_BUTTON_TEXT, negativeButtonText)

            if (negativeButtonTextId != null) {
                args.putInt(ARG_NEGATIVE_BUTTON_TEXT_ID, negativeButtonTextId)
            }

            if (cancelable != null) {
                args.putBoolean(ARG_CANCELABLE, cancelable)
            }

            f.arguments = args
            return f
        }
    }
}
