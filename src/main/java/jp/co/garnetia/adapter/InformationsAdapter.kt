/*
 * Binds a list of information items into RecyclerView rows, each showing a status badge, title,
 * display start text and sender label. The list, mRealmHelper, mContext and infoUtil are lateinit,
 * so the list must be set through initAdapter or refreshList, and the helpers must be assigned,
 * before RecyclerView asks for a count or binds a row; otherwise
 * UninitializedPropertyAccessException is thrown. refreshList replaces the whole list and redraws
 * every row. Read status and shop names are looked up afresh on each bind rather than cached.
 */
package jp.co.garnetia.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jp.co.garnetia.R
import jp.co.garnetia.helper.RealmHelper
import jp.co.garnetia.model.api.InfomationsResponse
import jp.co.garnetia.util.InformationUtil
import jp.co.garnetia.view.InformationViewHolder

open class InformationsAdapter : RecyclerView.Adapter<InformationViewHolder>() {

    lateinit var mItemList: List<InfomationsResponse.Information>

    lateinit var mRealmHelper: RealmHelper
    lateinit var mContext: Context
    lateinit var infoUtil: InformationUtil

    fun initAdapter() {
        this.mItemList = arrayListOf()
    }

    open fun refreshList(itemList: List<InfomationsResponse.Information>) {
        this.mItemList = itemList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InformationViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.view_information_item, parent, false)
        return InformationViewHolder(view)
    }

    override fun onBindViewHolder(holder: InformationViewHolder, position: Int) {
        val item = mItemList[position]
        // Unread items get the "new" badge, while read ones hide it with INVISIBLE so the badge's
        // space stays reserved and titles stay aligned.
        if (!infoUtil.getReadInfoIds().contains(item.id)) {
            holder.informationStatus.visibility = View.VISIBLE
            holder.informationStatus.setImageResource(R.drawable.news_new)
        } else {
            holder.informationStatus.visibility = View.INVISIBLE
        }
        // This check runs after the read check so that it wins: an item with emergency == 1 always
        // shows the important badge, even once read.
        if(item.emergency == 1){
            holder.informationStatus.visibility = View.VISIBLE
            holder.informationStatus.setImageResource(R.drawable.news_important)
        }

        holder.informationTitle.text = item.title
        holder.informationCreateDate.text = item.start_display_at

        // Shop 15765 is shown with a fixed sender label instead of a shop name
        val shopName = if (item.shop_id.toString().equals("15765")) {
            "サンプル社からのお知らせ"
        } else {
            // The !! throws NullPointerException if the helper returns null for this shop_id.
            mRealmHelper.getShopName(item.shop_id)!!
        }
        // An empty name hides the label with GONE, collapsing its space in the row.
        if (shopName != "") {
            holder.informationShopName.visibility = View.VISIBLE
            holder.informationShopName.text = shopName
        } else {
            holder.informationShopName.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return mItemList.size
    }

}
