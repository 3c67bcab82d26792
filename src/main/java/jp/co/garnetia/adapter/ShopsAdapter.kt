/*
 * Lists shop search results, showing each shop's name and prefecture. refreshList only swaps the
 * list reference and does not itself notify RecyclerView of the change.
 */
package jp.co.garnetia.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jp.co.garnetia.R
import jp.co.garnetia.model.api.Shop
import jp.co.garnetia.view.ShopViewHolder

class ShopsAdapter() : RecyclerView.Adapter<ShopViewHolder>() {
    var mItemList: List<Shop> = mutableListOf()

    fun refreshList(itemList: List<Shop>) {
        this.mItemList = itemList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.view_search_result_item, parent, false)
        return ShopViewHolder(view)
    }

    override fun onBindViewHolder(holder: ShopViewHolder, position: Int) {
        // For a position past the end of the list, getShopItem returns null, and both text views
        // are then set to null, which leaves them empty.
        val currentItem = getShopItem(position)

        holder.tvName.text = currentItem?.name
        holder.tvPrefecture.text = currentItem?.prefecture
    }

    override fun getItemCount(): Int {
        return mItemList.size
    }

    fun getShopItem(position: Int): Shop? {
        if (mItemList.size > position) {
            return mItemList[position]
        }
        return null
    }
}
