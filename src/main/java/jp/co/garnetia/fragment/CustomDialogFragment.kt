/*
 * Shows a modal dialog as a plain Fragment whose title, body and up to three buttons come from
 * constructor arguments. onCreateView inflates the layout, and onViewCreated binds the views
 * through initializeAttributes before filling in the text. Null positive or neutral labels hide
 * those rows. All four tappable areas share one onClick that dispatches by view id. The positive
 * action opens the shop address in a map app, and the neutral action copies it to the clipboard.
 * Each handler then dismisses through the activity's onBackPressed.
 */
package jp.co.garnetia.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.co.garnetia.R

/**
 * The arguments live in constructor properties rather than a Bundle, and this annotation silences
 * the lint check that flags such fragments.
 */
@SuppressLint("ValidFragment")
class CustomDialogFragment(
    private val dialogTitle: String,
    private val dialogText: String,
    private val dialogPositive: String?,
    private val dialogNeutral: String?,
    private val dialogNegative: String,
    private val shopAddress: String?
) : Fragment(), View.OnClickListener {

    private lateinit var tvCustomDialogTitle: TextView
    private lateinit var tvCustomDialogText: TextView
    private lateinit var llCustomDialogPositiveWrapper: LinearLayout
    private lateinit var tvCustomDialogPositive: TextView
    private lateinit var llCustomDialogNeutralWrapper: LinearLayout
    private lateinit var tvCustomDialogNeutral: TextView
    private lateinit var llCustomDialogNegativeWrapper: LinearLayout
    private lateinit var tvCustomDialogNegative: TextView
    private lateinit var rlModalWrapper: RelativeLayout

    /**
     * This is captured in initializeAttributes, and every click handler dereferences it with !!,
     * so clicks rely on the view having been created while attached to an activity.
     */
    private var mActivity: Activity? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_custom_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeAttributes(view)


        // 渡された引数を元に画面を設定
        tvCustomDialogTitle.text = dialogTitle
        tvCustomDialogText.text = dialogText
        tvCustomDialogNegative.text = dialogNegative
        // A null label hides the whole wrapper row, so that button can neither be seen nor tapped;
        // the negative row is always shown.
        if (dialogPositive != null)
        {
            llCustomDialogPositiveWrapper.visibility = View.VISIBLE
            tvCustomDialogPositive.text = dialogPositive
        }
        else
            llCustomDialogPositiveWrapper.visibility = View.GONE

        if (dialogNeutral != null)
        {
            llCustomDialogNeutralWrapper.visibility = View.VISIBLE
            tvCustomDialogNeutral.text = dialogNeutral
        }
        else
            llCustomDialogNeutralWrapper.visibility = View.GONE
    }

    /**
     * This must run before any lateinit view is touched, which is why onViewCreated calls it
     * first.
     */
    private fun initializeAttributes(view: View){
        mActivity = activity

        tvCustomDialogTitle = view.findViewById(R.id.tv_custom_dialog_title)
        tvCustomDialogText = view.findViewById(R.id.tv_custom_dialog_text)
        llCustomDialogPositiveWrapper = view.findViewById(R.id.ll_custom_dialog_positive_wrapper)
        tvCustomDialogPositive = view.findViewById(R.id.tv_custom_dialog_positive)
        llCustomDialogNeutralWrapper = view.findViewById(R.id.ll_custom_dialog_neutral_wrapper)
        tvCustomDialogNeutral = view.findViewById(R.id.tv_custom_dialog_neutral)
        llCustomDialogNegativeWrapper = view.findViewById(R.id.ll_custom_dialog_negative_wrapper)
        tvCustomDialogNegative = view.findViewById(R.id.tv_custom_dialog_negative)
        rlModalWrapper = view.findViewById(R.id.rl_modal_wrapper)

        llCustomDialogPositiveWrapper.setOnClickListener(this)
        llCustomDialogNeutralWrapper.setOnClickListener(this)
        llCustomDialogNegativeWrapper.setOnClickListener(this)
        // The background is registered too, so tapping outside the buttons dismisses the dialog
        // like the negative button does.
        rlModalWrapper.setOnClickListener(this)
    }

    override fun onClick(v: View?)
    {
        // A null view yields a null id, which matches no branch, so nothing happens.
        when(v?.id)
        {
            R.id.ll_custom_dialog_positive_wrapper -> clickPositiveButton()
            R.id.ll_custom_dialog_neutral_wrapper -> clickNeutralButton()
            R.id.ll_custom_dialog_negative_wrapper -> clickNegativeButton()
            R.id.rl_modal_wrapper -> clickBackground()
        }
    }

    private fun clickPositiveButton()
    {
        // GoogleMapを開く
        // 開けなければGooglePlayを開く
        if (shopAddress != null) {
          // The address is URI-encoded so spaces and symbols survive in the query; for example
          // "1-2 Main St" becomes "1-2%20Main%20St". geo:0,0?q= asks a map app to search for that
          // text. If the launch throws, the handlers below open a store listing instead.
          try {
              startActivity(
                  Intent(
                      Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(shopAddress))
                  )
              )
          } catch (e: PackageManager.NameNotFoundException){
              startActivity(
                  Intent(
                      Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps")
                  )
              )
          } catch (e: Exception){
              startActivity(
                  Intent(
                      Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps")
                  )
              )

          }
        }
        // Dismissal runs whether the address was null or the launch fell back to the store.
        mActivity!!.onBackPressed()
    }

    private fun clickNeutralButton()
    {
        // クリップボードに店舗の住所をコピー
        if (shopAddress != null) {
            val clipboard = mActivity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip is plain text with the label "address"; a null address skips the copy but
            // still dismisses.
            val clip = ClipData.newPlainText("address", shopAddress)
            clipboard.setPrimaryClip(clip)
        }
        mActivity!!.onBackPressed()
    }

    private fun clickNegativeButton()
    {
        // Negative and background taps only dismiss, with no other side effect.
        mActivity!!.onBackPressed()
    }

    private fun clickBackground()
    {
        mActivity!!.onBackPressed()
    }
}
