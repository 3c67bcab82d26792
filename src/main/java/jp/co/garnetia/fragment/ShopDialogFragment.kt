/*
 * Displays a shop notice built from the ShopDialogResponse.ShopDialog passed to the constructor: a
 * title, body text and a remote image, each hidden when its value is null or empty. Views are
 * bound first in onViewCreated and then filled. A null info object leaves the layout as inflated.
 * Tapping the image opens its tapUrl in an external browser, and the close icon pops the fragment
 * through the activity's back handling.
 */
package jp.co.garnetia.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import jp.co.garnetia.R
import jp.co.garnetia.model.api.ShopDialogResponse

class ShopDialogFragment(private val shopDialogInfo: ShopDialogResponse.ShopDialog?)
    : Fragment(), View.OnClickListener {
    
    lateinit var shopDialogTitle: TextView
    lateinit var shopDialogContent: TextView
    lateinit var shopDialogImage: ImageView
    lateinit var btnCloseModal: ImageView
    
    private var mActivity: Activity? = null
    
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_shop_dialog, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeAttributes(view)
        // The early return comes after binding, so the close button still works when no info was
        // given.
        if (shopDialogInfo == null) {
            return
        }
        
        if (shopDialogInfo.title.isNullOrEmpty()) {
            shopDialogTitle.visibility = View.GONE
        } else {
            // The text uses the literal marker <LF> for line breaks, so "Open<LF>Today" is shown
            // on two lines; the body text below gets the same treatment.
            shopDialogTitle.text = shopDialogInfo.title?.replace("<LF>", "\n")
        }
        if (shopDialogInfo.text.isNullOrEmpty()) {
            shopDialogContent.visibility = View.GONE
        } else {
            shopDialogContent.text = shopDialogInfo.text?.replace("<LF>", "\n")
        }
        
        if (shopDialogInfo.imageUrl.isNullOrEmpty()) {
            shopDialogImage.visibility = View.GONE
        } else {
            val imageUrl = shopDialogInfo.imageUrl
            // Picasso loads the image asynchronously. The view stays visible while it loads and is
            // kept on success.
            Picasso.get()
                .load(imageUrl)
                .into(shopDialogImage, object : Callback {
                    override fun onSuccess() {
                        // TODO: Not impl.
                    }
                    
                    override fun onError(e: Exception) {
                        // A failed load hides the image view, so no empty frame is left in the
                        // dialog.
                        shopDialogImage.visibility = View.GONE
                    }
                })
        }
    }
    
    private fun initializeAttributes(view: View) {
        mActivity = activity
        shopDialogTitle = view.findViewById(R.id.shop_dialog_title)
        shopDialogContent = view.findViewById(R.id.shop_dialog_content)
        shopDialogImage = view.findViewById(R.id.iv_shop_dialog_image)
        btnCloseModal = view.findViewById(R.id.btn_close_modal)
        shopDialogImage.setOnClickListener(this)
        btnCloseModal.setOnClickListener(this)
    }
    
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_shop_dialog_image -> clickImageView()
            R.id.btn_close_modal -> clickClose()
        }
    }
    
    private fun clickClose() {
        mActivity!!.onBackPressed()
    }
    
    private fun clickImageView() {
        val tapUrl = shopDialogInfo?.tapUrl
        // A null or empty tapUrl makes the image tap do nothing instead of starting an intent with
        // an empty URI.
        if (shopDialogInfo == null || tapUrl == null || tapUrl == "") {
            return
        }
        openDefaultBrowser(tapUrl)
    }
    
    private fun openDefaultBrowser(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
    
}
