/*
 * Shows the tickets being handed over in a RecyclerView. Each row displays the ticket title and a
 * formatted string built from the ticket's maximum count. The adapter has no refresh method and
 * keeps the caller's list as given.
 */
package jp.co.garnetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.garnetia.R;
import jp.co.garnetia.model.api.TicketHandoverInfoResponse;

public class KabuHandoverReceiveTicketListAdapter
        extends RecyclerView.Adapter<KabuHandoverReceiveTicketListAdapter.TicketHandoverReceiveViewHolder> {
    private final LayoutInflater mInflater;
    /**
     * This is the caller's own list, not a copy. If the caller changes its contents, the rows
     * update only after the owner notifies this adapter.
     */
    private final List<TicketHandoverInfoResponse.TicketList> mItemList;

    public KabuHandoverReceiveTicketListAdapter(Context context,
                                                List<TicketHandoverInfoResponse.TicketList> mItemList) {
        mInflater = LayoutInflater.from(context);
        this.mItemList = mItemList;
    }

    @NonNull
    @Override
    public TicketHandoverReceiveViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.view_kabu_handover_item, parent, false);

        return new TicketHandoverReceiveViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull TicketHandoverReceiveViewHolder holder, int position) {
        String ticketTitle = mItemList.get(position).getTicketTitle();
        holder.ticketTitle.setText(ticketTitle);
        int ticketCount = mItemList.get(position).getTicketMaxCount();
        // The maximum count is passed as the format argument of the same resource the history list
        // uses for its counts.
        holder.ticketNumber.setText(holder.itemView.getResources()
                .getString(R.string.kabu_list_screen_available_ticket, ticketCount));
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * Looks up the title and count views once per inflated row, so binding only sets their text.
     */
    static class TicketHandoverReceiveViewHolder extends RecyclerView.ViewHolder {
        TextView ticketTitle;
        TextView ticketNumber;

        public TicketHandoverReceiveViewHolder(@NonNull View itemView) {
            super(itemView);
            ticketTitle = itemView.findViewById(R.id.kabu_handover_receive_ticket_title);
            ticketNumber = itemView.findViewById(R.id.kabu_handover_receive_ticket_number);
        }

    }
}
