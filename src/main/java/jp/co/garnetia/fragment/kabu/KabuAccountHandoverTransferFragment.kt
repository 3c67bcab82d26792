/*
 * Shows a handover ID and PIN passed in through the constructor, with the ID split into groups of
 * four, and lets the user copy both to the clipboard, confirmed by a snackbar. When the view is
 * created it also clears two ticket expiry values in the preference store held by the companion
 * object. Views and the context are bound in initializeAttributes during onViewCreated, so the
 * click and copy path relies on that having run first.
 */
package jp.co.garnetia.fragment.kabu

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar

import jp.co.garnetia.R
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider

class KabuAccountHandoverTransferFragment(
    private val id: String,
    private val pin: String
) : Fragment(),
    View.OnClickListener {

    private lateinit var main: CoordinatorLayout
    /**
     * Holds the application context; copyHandoverTransferInfo dereferences it with !!, so it must
     * be set by initializeAttributes before any click.
     */
    private var mContext: Context? = null
    private lateinit var ivKabuCopyInfo: Button
    private lateinit var handoverTransferId: TextView
    private lateinit var handoverTransferPin: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_kabu_account_handover_transfer, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        initializeAttributes(view)
        // ４桁ごとにスペースを空けて表示する
        val formatId = id.replace("(.{4})".toRegex(), "$1 ").trim { it <= ' ' }
        handoverTransferId.text = formatId
        handoverTransferPin.text = pin

        // チケット情報の期限を初期化する
        kuraPrefs.setKabuTicketListExpire("")
        kuraPrefs.setKabuTicketHistoryListExpire("")
    }

    private fun initializeAttributes(view: View) {
        mContext = requireActivity().applicationContext
        handoverTransferId = view.findViewById(R.id.kabu_handover_transfer_id)
        handoverTransferPin = view.findViewById(R.id.kabu_handover_transfer_pin)
        main = view.findViewById(R.id.main_view)
        ivKabuCopyInfo = view.findViewById(R.id.iv_kabu_copy_info)
        // The fragment itself is the listener, and onClick picks the action by view id.
        ivKabuCopyInfo.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Only the copy button is handled; a null view or any other id does nothing.
        when (v?.id) {
            R.id.iv_kabu_copy_info -> {
                copyHandoverTransferInfo()
            }
        }
    }

    private fun copyHandoverTransferInfo() {
        // クリップボードへのコピー処理
        val copyText =
            mContext!!.getString(R.string.kabu_handover_transfer_copy_info, id, pin)
        val clipboardManager =
            mContext!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The first argument is only the clip's label; the copied content is copyText.
        val clipData = ClipData.newPlainText("IDとPINコード", copyText)
        clipboardManager.setPrimaryClip(clipData)
        // スナックバーを出す
        val snackBar = Snackbar.make(main, R.string.kabu_handover_transfer_copy_toast, Snackbar.LENGTH_LONG)
        snackBar.show()
    }

    companion object {
        /**
         * Lives in the companion, so it is read once when the companion loads and is shared by
         * every instance.
         */
        val kuraPrefs: KuraPreference = SharedPrefsProvider.kuraPreference
    }
}
