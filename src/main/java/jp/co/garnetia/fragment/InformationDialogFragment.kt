/*
 * Shows a modal built from the home modal settings held in the application's informationResponse:
 * an optional title above a scrollable list of images. onViewCreated binds the views first,
 * because mActivity and every view field are assigned in initializeAttributes and are read right
 * afterwards. The scroll area's maximum height is fitted to the screen before the images are
 * added, and each image is loaded by Picasso into its own inflated item. Tapping the close button
 * or the background both hand off to the activity's back handling.
 */
package jp.co.garnetia.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso
import jp.co.garnetia.R
import jp.co.garnetia.model.api.AppInformationResponse
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.KuraApplication
import jp.co.garnetia.view.MaxHeightScrollView
import kotlin.math.roundToInt

/**
 * インフォメーションのモーダルダイアログ画面フラグメント
 */
class InformationDialogFragment :Fragment(), View.OnClickListener {
    //=============================================================================================
    // Variables
    //=============================================================================================
    /** Activity */
    private lateinit var mActivity: Activity

    /** ダイアログタイトル */
    lateinit var mDialogTitle: TextView

    /** 画像エリア */
    lateinit var mImageLayout: LinearLayout

    /** スクロールビュー */
    lateinit var mScrollView: MaxHeightScrollView

    /** ダイアログ閉じるボタン */
    lateinit var btnCloseModal: ImageView

    /** ダイアログ背景領域 */
    lateinit var rlModalBgWrapper: RelativeLayout
    /**
     * @see Fragment.onCreateView
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_information_dialog, container, false)
    }

    /**
     * @see Fragment.onViewCreated
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run first: mActivity and the view fields used below are all set in this call.
        initializeAttributes(view)

        // 設定した情報をダイアログに展開する
        val application = mActivity.application as KuraApplication
        // The content is read from the application object, not from fragment arguments.
        val res: AppInformationResponse = application.informationResponse
        // A null or empty title hides the title view with GONE, so it takes no space; otherwise
        // the text is shown as given.
        if (res.configs.homeModal.title != null) {
            if (res.configs.homeModal.title.isNotEmpty()) {
                mDialogTitle.text = res.configs.homeModal.title
            } else {
                mDialogTitle.visibility = View.GONE
            }
        } else {
            mDialogTitle.visibility = View.GONE
        }

        // Set before images are added, so the scroll view is already capped when the content
        // arrives.
        setScrollViewMaxHeight()

        val inflater = mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Items are added in list order; an empty list leaves the image area empty.
        for (imageData in res.configs.homeModal.imageUrlList) {
            // Inflated without a parent; the item joins the layout only through addView below.
            val imageLayout = inflater.inflate(R.layout.parts_info_image_item, null, false)
            val image = imageLayout.findViewById<View>(R.id.info_image_view) as ImageView
            // Entries with a null or empty imageUrl are skipped entirely, with no placeholder
            // item.
            if (imageData.imageUrl != null) {
                if (imageData.imageUrl.isNotEmpty()) {
                    // Picasso loads in the background, so the item is added at once and the
                    // picture appears when loading finishes.
                    Picasso.get().load(imageData.imageUrl).into(image)
                    mImageLayout.addView(imageLayout)
                }
            }
        }
    }

    /**
     * 初期化。
     *
     * @param view
     */
    private fun initializeAttributes(view: View) {
        // The cast relies on the fragment being attached, which holds when this is called from
        // onViewCreated.
        mActivity = activity as Activity
        mDialogTitle = view.findViewById(R.id.information_dialog_title)
        mImageLayout = view.findViewById(R.id.modal_image_contents)
        mScrollView = view.findViewById(R.id.modal_scroll_view)
        btnCloseModal = view.findViewById(R.id.btn_close_modal)
        rlModalBgWrapper = view.findViewById(R.id.rl_modal_bg_wrapper)
        btnCloseModal.setOnClickListener(this)
        rlModalBgWrapper.setOnClickListener(this)
    }

    /**
     * 押下処理
     *
     * @param v
     */
    override fun onClick(v: View?) {
        // A null view or an unlisted id does nothing.
        when(v?.id){
            // 閉じるボタン押下
            R.id.btn_close_modal -> clickClose()

            // ダイアログ背景領域タップ
            R.id.rl_modal_bg_wrapper -> clickBackground()
        }
    }

    /**
     * 閉じるボタンをタップ - 前画面へ戻る
     */
    fun clickClose() {
        // Close and background taps behave the same: the activity's back handling decides what is
        // removed.
        mActivity.onBackPressed()
    }

    /**
     * ダイアログ外領域タップ - 前画面へ戻る
     */
    fun clickBackground(){
        mActivity.onBackPressed()
    }

    /**
     * スクロールビュー最大高さを設定。
     */
    private fun setScrollViewMaxHeight() {
        // The scroll view gets what remains after 88, 42 and 84 dp (214 dp in all) are reserved,
        // each rounded to whole pixels separately. For example, if they convert to 176, 84 and 168
        // px on a 1920 px screen, the maximum is 1920 - 428 = 1492 px.
        val screenHeight = CommonUtil.getHeightScreen(mActivity)
        val headerHeight = CommonUtil.convertDpToPixel(88f, mActivity)
        val footerHeight = CommonUtil.convertDpToPixel(42f, mActivity)
        val bottonHeight = CommonUtil.convertDpToPixel(84f, mActivity)
        mScrollView.maxHeight =
            screenHeight - (headerHeight.roundToInt() + footerHeight.roundToInt() + bottonHeight.roundToInt())
    }

}
