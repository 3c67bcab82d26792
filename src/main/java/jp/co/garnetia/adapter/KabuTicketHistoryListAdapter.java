/*
 * Lists ticket history entries in a RecyclerView. Each row shows the shop name, ticket title, the
 * first 16 characters of the used date and the ticket count. A status code picks the row's image
 * and date caption. refreshList swaps in a new list and rebinds every row.
 */
package jp.co.garnetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.garnetia.R;
import jp.co.garnetia.model.api.VoucherHistoryResponse;

public class KabuTicketHistoryListAdapter
        extends RecyclerView.Adapter<KabuTicketHistoryListAdapter.KabuTicketHistoryViewHolder>  {
    private final LayoutInflater mInflater;
    /**
     * Not final, because refreshList replaces the whole list rather than editing it.
     */
    private List<VoucherHistoryResponse.VoucherHistory> mItemList;

    public KabuTicketHistoryListAdapter(Context context,List<VoucherHistoryResponse.VoucherHistory> mItemList) {
        mInflater = LayoutInflater.from(context);
        this.mItemList = mItemList;
    }

    /**
     * Takes the new list by reference and redraws every row, since no finer change notices are
     * sent.
     */
    public void refreshList(List<VoucherHistoryResponse.VoucherHistory> mItemList) {
        this.mItemList = mItemList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public KabuTicketHistoryListAdapter.KabuTicketHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.view_kabu_ticket_history_item, parent, false);

        return new KabuTicketHistoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull KabuTicketHistoryViewHolder holder, int position) {
        String shopName = mItemList.get(position).getShopName();
        // A null shop name is written as empty text, so a recycled row never keeps the shop name
        // of an earlier row.
        if (shopName != null) {
            holder.store_name.setText(shopName);
        } else {
            holder.store_name.setText("");
        }
        String ticketTitle = mItemList.get(position).getTicketTitle();
        holder.ticket_title.setText(ticketTitle);
        String datetime = mItemList.get(position).getUsedDate();
        // Keeps only the first 16 characters of the used date. A date string shorter than that
        // throws StringIndexOutOfBoundsException, and a null one throws NullPointerException.
        holder.used_date.setText(datetime.substring(0,16));
       int ticketCount = mItemList.get(position).getTicketCount();
        holder.number_of_ticket.setText(holder.itemView.getResources()
                .getString(R.string.kabu_list_screen_available_ticket, ticketCount));

        // Only statuses 1 to 4 set the image and caption. Any other value leaves both as the
        // recycled holder last had them.
        switch (mItemList.get(position).getStatus()) {
            case 1:
                holder.status_image.setImageResource(R.drawable.img_kabu_history_used);
                holder.history_date_title.setText(R.string.kabu_ticket_history_status_1);
                break;
            case 2:
                holder.status_image.setImageResource(R.drawable.img_kabu_history_added);
                holder.history_date_title.setText(R.string.kabu_ticket_history_status_2);
                break;
            case 3:
                holder.status_image.setImageResource(R.drawable.img_kabu_history_transfered);
                holder.history_date_title.setText(R.string.kabu_ticket_history_status_3);
                break;
            case 4:
                holder.status_image.setImageResource(R.drawable.img_kabu_history_expired);
                holder.history_date_title.setText(R.string.kabu_ticket_history_status_4);
                break;
        }


    }

    @Override
    public int getItemCount(){
        return mItemList.size();
    }

    /**
     * Caches the six row views, found once by id when the row is inflated.
     */
    static class KabuTicketHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView store_name;
        TextView ticket_title;
        TextView used_date;
        TextView number_of_ticket;
        TextView history_date_title;
        ImageView status_image;


        public KabuTicketHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            store_name       = itemView.findViewById(R.id.kabu_history_store);
            ticket_title     = itemView.findViewById(R.id.kabu_history_title);
            used_date        = itemView.findViewById(R.id.kabu_history_date);
            number_of_ticket = itemView.findViewById(R.id.kabu_history_number);
            history_date_title = itemView.findViewById(R.id.kabu_history_date_title);
            status_image     = itemView.findViewById(R.id.kabu_history_status_picture);
        }
    }

}
