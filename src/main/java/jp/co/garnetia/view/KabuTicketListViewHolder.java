/*
 * Holds the views of one ticket row and sends three kinds of tap to a KabuHolderClickListener.
 * Each tap carries the row position, an action string and numberOfTicketSelected. The count is not
 * read from the spinner here; it is only as current as the last value written to the field.
 */
package jp.co.garnetia.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.garnetia.R;

/**
 * One ticket row of view_kabu_ticket_list_item. A tap reports the row position, an action
 * ("guide", "termsOfUse" or "useTicket") and the ticket count chosen in the row.
 */
public class KabuTicketListViewHolder extends RecyclerView.ViewHolder {

    public interface KabuHolderClickListener {
        void onItemClick(View view, int position, String action, int count);
    }

    public final View guide;
    public final Spinner selectNumberTickets;
    public final TextView availableTickets;
    public final TextView ticketNumber;
    public final TextView ticketTitle;
    public final TextView expireDate;
    public final TextView selectedNumberTicketTextAll;
    public final TextView selectedNumberTicketText1;
    public final TextView selectedNumberTicketText2;
    public final ImageView ticketPicture;
    public final View useTicket;
    /**
     * Set by the adapter when a count above zero is chosen in the spinner.
     */
    public int numberOfTicketSelected;

    /**
     * This is null until setOnItemClickListener is called, and taps made before then are dropped.
     */
    private KabuHolderClickListener mListener;

    public KabuTicketListViewHolder(View itemView) {
        super(itemView);
        guide = itemView.findViewById(R.id.guide);
        selectNumberTickets = itemView.findViewById(R.id.selectNumberTickets);
        availableTickets = itemView.findViewById(R.id.availableTickets);
        ticketNumber = itemView.findViewById(R.id.ticketNumber);
        ticketTitle = itemView.findViewById(R.id.ticketTitle);
        expireDate = itemView.findViewById(R.id.expireDate);
        selectedNumberTicketTextAll = itemView.findViewById(R.id.selectedNumberTicketTextAll);
        selectedNumberTicketText1 = itemView.findViewById(R.id.selectedNumberTicketText1);
        selectedNumberTicketText2 = itemView.findViewById(R.id.selectedNumberTicketText2);
        ticketPicture = itemView.findViewById(R.id.ticketPicture);
        useTicket = itemView.findViewById(R.id.useTicket);

        wire(guide, "guide");
        // The terms-of-use view has no field; only its click is wired.
        wire(itemView.findViewById(R.id.termsOfUse), "termsOfUse");
        wire(useTicket, "useTicket");
    }

    private void wire(View view, String action) {
        view.setOnClickListener(v -> {
            // Taps made while the holder is unbound give NO_POSITION and are ignored.
            int position = getBindingAdapterPosition();
            if (mListener != null && position != RecyclerView.NO_POSITION) {
                // The count passed is the field as it stands at tap time. It starts at 0 and,
                // because holders are reused, keeps a value from an earlier row unless binding
                // code resets it.
                mListener.onItemClick(v, position, action, numberOfTicketSelected);
            }
        });
    }

    public void setOnItemClickListener(KabuHolderClickListener listener) {
        mListener = listener;
    }
}
