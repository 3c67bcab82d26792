/*
 * Shows a modal listing the delivery tracking entries passed to it, with a count, a close button,
 * a history link and an optional notice from the loaded app configuration. After the first layout,
 * posted callbacks compare measured heights against fractions of the screen height. They shrink
 * oversized views so the content scrolls: the order list is capped at 35%, the notice at 8% and
 * the whole modal at 65%. Tapping an entry opens its tracking URL and sends an analytics event.
 * The RecyclerView reference is held only while the view exists and is released in onDestroyView.
 */
package jp.co.garnetia.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.garnetia.R
import jp.co.garnetia.adapter.DeliveryNoticeAdapter
import jp.co.garnetia.helper.KuraGAHelper
import jp.co.garnetia.model.api.OrderCountResponse
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.KuraApplication

/**
 * 配送状況を表示するモーダル
 */

class DeliveryNoticeDialogFragment(private val list: List<OrderCountResponse.WoltTrackingInfo>) :
    Fragment(){

    /**
     * This is nullable so onDestroyView can drop it while the fragment instance itself may still
     * live on the back stack.
     */
    private var recyclerView: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_delivery_notice_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The count is the list size passed as a string to the format resource, so an empty list
        // shows 0.
        view.findViewById<TextView>(R.id.count_view).text =
            getString(R.string.delivery_notice_dialog_count, list.size.toString())

        view.findViewById<ImageView>(R.id.btn_close_modal).setOnClickListener {
            // When the fragment is detached, activity is null and the tap does nothing.
            activity?.onBackPressed()
        }
        // The history page is added on top of the over_view container rather than replacing it, so
        // this modal stays underneath. addToBackStack lets Back remove the page again.
        view.findViewById<TextView>(R.id.tv_history_link).setOnClickListener {
            val url = getString(R.string.delivery_history_buy_url)
            val fragmentManager = requireActivity().supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            val fragment = WebViewTakeoutFragment.newInstance(url)
            fragmentTransaction.add(R.id.over_view, fragment)
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
        }

        recyclerView = view.findViewById(R.id.delivery_notice_recycler_view)
        recyclerView?.apply {
            // 各アイテムのサイズが同一であることを通知
            setHasFixedSize(true)

            // LayoutManagerを初期化して、レイアウトに紐付け
            layoutManager = LinearLayoutManager(context)

            // The adapter's callback is forwarded to the fragment's private onClickItem.
            adapter = DeliveryNoticeAdapter(list, object : DeliveryNoticeAdapter.ListListener {
                override fun onClickItem(view: View, item: OrderCountResponse.WoltTrackingInfo) {
                    this@DeliveryNoticeDialogFragment.onClickItem(view, item)
                }
            })

            // Calculate the new height
            post {
                // post defers the check until after layout, when height is measured. For example,
                // on a 2000 px screen the cap is 700 px, so a 900 px list is fixed at 700 px and
                // scrolls.
                if (height > (CommonUtil.getHeightScreen(activity)*CONTENT_ORDER_HEIGHT_RATIO).toInt()) {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (CommonUtil.getHeightScreen(activity)*CONTENT_ORDER_HEIGHT_RATIO).toInt()
                    )
                    requestLayout()
                    invalidate()
                }
            }
        }

        /**
         * 配送状況の下部に入っているS3の文言をセット
         * ・画面の高さの8%を超える場合は高さを固定
         * ・それ以上は、スクロール
         * */
        val scrollS3NoticeView: NestedScrollView = view.findViewById(R.id.scroll_s3_notice)
        val textView: TextView = view.findViewById(R.id.tv_s3_notice)
        // informationResponse may be null before loading, which the branches below handle.
        val informationResponse = (requireActivity().application!! as KuraApplication).informationResponse
        // When the response or its configs are not loaded, the S3 notice is left as the layout
        // defines it; the height caps below still apply.
        val configs = informationResponse?.configs
        val modal = configs?.deliveryOrderModal
        // There are three outcomes. With no configs, the notice is left as laid out. With configs
        // but no modal entry, it is hidden. With non-empty text, it is shown as HTML. A modal
        // entry with null or empty text also leaves the layout untouched.
        if (modal == null) {
            if (configs != null) textView.visibility = View.GONE
        } else {
            val s3Text = modal.text
            if (!s3Text.isNullOrEmpty()) {
                // COMPACT mode separates block elements with single line breaks.
                val spannedText: Spanned = HtmlCompat.fromHtml(
                    s3Text,
                    HtmlCompat.FROM_HTML_MODE_COMPACT
                )
                textView.visibility = View.VISIBLE
                textView.text = spannedText

                textView.post {
                    // On a 2000 px screen the limit is 160 px. Both the text view and its scroll
                    // wrapper are fixed to that height, so longer text scrolls inside the wrapper.
                    if (textView.height > (CommonUtil.getHeightScreen(
                            activity
                        ) * CONTENT_S3_NOTICE_HEIGHT_RATIO).toInt()
                    ) {
                        textView.layoutParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            (CommonUtil.getHeightScreen(activity) * CONTENT_S3_NOTICE_HEIGHT_RATIO).toInt()
                        )
                        scrollS3NoticeView.layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            (CommonUtil.getHeightScreen(activity) * CONTENT_S3_NOTICE_HEIGHT_RATIO).toInt()
                        )
                        textView.requestLayout()
                        textView.invalidate()

                        scrollS3NoticeView.requestLayout()
                        scrollS3NoticeView.invalidate()
                    }
                }
            }
        }

        /**
         * 注文情報のRecyclerViewのサイズ制限対応
         * ・高さMaxは画面の35%までに拡張可能
         * ・それ以上は、スクロール
         * */
        val linearLayout: LinearLayout = view.findViewById(R.id.recycler_view_wrapper)
        linearLayout.post {
            // The wrapper around the list gets the same 35% cap as the RecyclerView itself, using
            // the same measure-then-shrink pattern.
            if (linearLayout.height > (CommonUtil.getHeightScreen(activity)*CONTENT_ORDER_HEIGHT_RATIO).toInt()) {
                linearLayout.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (CommonUtil.getHeightScreen(activity) * CONTENT_ORDER_HEIGHT_RATIO).toInt()
                )
                linearLayout.requestLayout()
                linearLayout.invalidate()
            }
        }

        /**
         * モーダル全体ののサイズ制限対応
         * ・高さMaxは画面の65%までに拡張可能
         * ・それ以上は、スクロール
         * */
        val linearLayoutModalBg: LinearLayout = view.findViewById(R.id.modal_bg_middle)
        val nestedScrollView: NestedScrollView = view.findViewById(R.id.scroll)
        linearLayoutModalBg.post {
            // On a 2000 px screen the modal body is capped at 1300 px. The NestedScrollView inside
            // is set to the same height so the whole content scrolls.
            if (linearLayoutModalBg.height > (CommonUtil.getHeightScreen(activity)*CONTENT_HEIGHT_RATIO).toInt()) {
                linearLayoutModalBg.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    (CommonUtil.getHeightScreen(activity)*CONTENT_HEIGHT_RATIO).toInt()
                )
                nestedScrollView.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (CommonUtil.getHeightScreen(activity)*CONTENT_HEIGHT_RATIO).toInt()
                )
                linearLayoutModalBg.requestLayout()
                linearLayoutModalBg.invalidate()


                nestedScrollView.requestLayout()
                nestedScrollView.invalidate()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Detaching the adapter drops its listener, which references this fragment, once the view
        // is gone.
        recyclerView?.adapter = null
        recyclerView = null
    }

    private fun onClickItem(view: View, item: OrderCountResponse.WoltTrackingInfo) {
        // The tracking URL is parsed as is. If the launch throws, the analytics event below is not
        // sent.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.trackingUrl)))

        KuraGAHelper.sendGAEvent(
            activity, "user_action_homeDelivery", "Reservation",
            "kuraApp.homeDelivery", null, null)
    }

    companion object{
        /**
         * Each ratio is a fraction of the screen height from CommonUtil.getHeightScreen and is
         * converted to pixels with toInt, which truncates.
         */
        const val CONTENT_HEIGHT_RATIO = 0.65f
        const val CONTENT_ORDER_HEIGHT_RATIO = 0.35f
        const val CONTENT_S3_NOTICE_HEIGHT_RATIO = 0.08f
    }

}
