/*
 * Binds the user's usable tickets to RecyclerView rows. Each row has a Spinner to choose how many
 * tickets to use, a picture, a title, the expiry date and hint texts that follow the choice. The
 * Spinner's entries run from 0 to the ticket's maximum count, and index 0 means nothing is chosen,
 * which disables the row's use button. For type 2 tickets the picture comes from a URL through
 * Glide. Its cache signature is a stored expiry string that is renewed once it has passed, which
 * makes Glide reload the pictures. Row clicks go from the view holder to this adapter's listener
 * together with the chosen count.
 */
package jp.co.garnetia.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.garnetia.R;
import jp.co.garnetia.data.KuraPreference;
import jp.co.garnetia.model.api.AllVoucherListResponse;
import jp.co.garnetia.util.CommonUtil;
import jp.co.garnetia.view.KabuTicketListViewHolder;

public class KabuTicketListAdapter extends RecyclerView.Adapter<KabuTicketListViewHolder>  {
    /**
     * Holds the shared picture expiry string. Every type 2 row uses it as its Glide signature, so
     * renewing it affects all of them.
     */
    private KuraPreference kuraPrefs;
    private final LayoutInflater mInflater;
    private List<AllVoucherListResponse.AllVoucherList> mItemList;
    /**
     * Called without a null check when a holder reports a click, so it must be set before rows can
     * be clicked.
     */
    private AdapterClickListener mAdapterClickListener;
    private final Context mContext;

    public interface AdapterClickListener {
        void onItemClick(View view,int position,String token,int numberOfTicketSelected);
    }

    public KabuTicketListAdapter(Context context,
                                 List<AllVoucherListResponse.AllVoucherList> mItemList,
                                 KuraPreference kuraPrefs) {
        this.mInflater = LayoutInflater.from(context);
        this.mItemList = mItemList;
        this.mContext = context;
        this.kuraPrefs = kuraPrefs;
    }

    public void refreshList(List<AllVoucherListResponse.AllVoucherList> mItemList) {
        this.mItemList = mItemList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public KabuTicketListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.view_kabu_ticket_list_item, parent, false);

        return new KabuTicketListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull KabuTicketListViewHolder holder, int position) {
        // The guide is hidden first and then shown only for the first row, so a recycled holder
        // never keeps it.
        holder.guide.setVisibility(View.GONE);
        if (position == 0) {
            holder.guide.setVisibility(View.VISIBLE);
        }
        int ticketMaxCount = mItemList.get(position).getTicketMaxCount();

        // Each entry's index equals the number of tickets it stands for. A maximum of 3 gives "0",
        // "1", "2", "3", and a maximum of 0 leaves only "0".
        List<String> selectTicketList = new ArrayList<>();
        selectTicketList.add("0");

        for(int i = 1 ; i < ticketMaxCount + 1 ; i++) {
            selectTicketList.add(String.valueOf(i));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                mContext,R.layout.fixed_text_size_kabu_selected_spinner,selectTicketList);
        adapter.setDropDownViewResource(R.layout.fixed_text_size_kabu_dropdown_spinner);
        holder.selectNumberTickets.setAdapter(adapter);
        // With exactly one ticket, the Spinner is fixed at 1 and disabled. In every other case it
        // starts at 0, so the user has to choose a count.
        if (ticketMaxCount == 1) {
            holder.selectNumberTickets.setSelection(1); // スピナーを固定
            holder.selectNumberTickets.setBackground(ContextCompat.getDrawable(mContext,R.drawable.bg_edit_text1));
            holder.selectNumberTickets.setEnabled(false); // スピナーを無効

        } else {
            holder.selectNumberTickets.setSelection(0);
            holder.selectNumberTickets.setBackground(ContextCompat.getDrawable(mContext,R.drawable.spinner_background));
            holder.selectNumberTickets.setEnabled(true); // スピナーを有効
        }


        holder.availableTickets.setText(holder.itemView.getResources()
                .getString(R.string.kabu_list_screen_ticket_number, ticketMaxCount));
        // Rows are numbered from 1 for display, so position 0 shows "1".
        holder.ticketNumber.setText(String.valueOf(position + 1));
        holder.ticketTitle.setText(mItemList.get(position).getTicketTitle());

        if (mItemList.get(position).getType() == 2){
            // When the stored expiry has passed, a new one is derived from the current time and
            // the value 120, then saved. The changed signature makes Glide fetch the picture again
            // instead of using its cache. The first type 2 row bound after expiry renews it for
            // every other row.
            boolean isExpired = CommonUtil.isCacheExpired(kuraPrefs.getMeaTicketPictureExpire());
            if (isExpired) {
                // SimpleDateFormat here uses the device's default locale and time zone.
                String registerDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
                String expires = CommonUtil.getDateExpires(120,registerDate);
                kuraPrefs.setMeaTicketPictureExpire(expires);
            }

            Glide.with(mContext)
                    .load(mItemList.get(position).getTicketImageUrl())
                    .placeholder(R.drawable.kabu_ticket_no_image)
                    .signature(new ObjectKey(kuraPrefs.getMeaTicketPictureExpire()))
                    .into(holder.ticketPicture);
        } else {
            holder.ticketPicture.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.yutaiken));
        }

        String datetime = mItemList.get(position).getExpireDate();
        // Like the history list, this needs an expire date string of at least 16 characters.
        holder.expireDate.setText(datetime.substring(0,16));

        // Set on every bind. The holder decides the action and the count, and this adapter only
        // forwards them.
        holder.setOnItemClickListener(new KabuTicketListViewHolder.KabuHolderClickListener() {
            @Override
            public void onItemClick(View v, int clickedPosition, String action, int numberOfTicketSelected) {
                mAdapterClickListener.onItemClick(v, clickedPosition, action, numberOfTicketSelected);
            }
        });

        // Replaced on every bind, so a recycled holder reacts only to the ticket it now shows.
        holder.selectNumberTickets.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int selectedCount, long id) {
                // Index 0 means nothing is chosen. The use button is disabled and the not selected
                // hint appears. Type 2 tickets show amount and info text hints when present, and
                // other types show a fixed hint.
                if (selectedCount == 0) {
                    holder.useTicket.setEnabled(false);
                    Resources res = selectedView.getResources();
                    holder.selectedNumberTicketTextAll.setVisibility(View.VISIBLE);
                    holder.selectedNumberTicketTextAll.setText(res.getString( R.string.kabu_list_screen_ticket_number_not_selected_all));
                    // Reads the holder's current adapter position rather than the bind-time
                    // position, so the hints follow the row if items have moved. If the holder is
                    // detached that position is NO_POSITION (-1), and the list lookup would throw.
                    if (mItemList.get(holder.getAbsoluteAdapterPosition()).getType() == 2) {
                        if (mItemList.get(holder.getAbsoluteAdapterPosition()).getTicketListInfoAmount() != 0) {
                            holder.selectedNumberTicketText1.setVisibility(View.VISIBLE);
                            holder.selectedNumberTicketText1.setText(String.format(mContext.getString(R.string.kabu_list_screen_ticket_number_not_selected_meal_1),
                                    mItemList.get(holder.getAbsoluteAdapterPosition()).getTicketListInfoAmount(),
                                    mItemList.get(holder.getAbsoluteAdapterPosition()).getTicketAmount()));

                        } else {
                            holder.selectedNumberTicketText1.setVisibility(View.GONE);
                        }
                        // The info text must not be null, because isEmpty is called on it
                        // directly.
                        if (!mItemList.get(holder.getAbsoluteAdapterPosition()).getTicketListInfoText().isEmpty()) {
                            holder.selectedNumberTicketText2.setVisibility(View.VISIBLE);
                            holder.selectedNumberTicketText2.setText(mItemList.get(holder.getAbsoluteAdapterPosition()).getTicketListInfoText());
                        } else {
                            holder.selectedNumberTicketText2.setVisibility(View.GONE);
                        }
                    } else {
                        holder.selectedNumberTicketText2.setVisibility(View.GONE);
                        holder.selectedNumberTicketText1.setVisibility(View.VISIBLE);
                        holder.selectedNumberTicketText1.setText(res.getString( R.string.kabu_list_screen_ticket_number_not_selected_kabu));
                    }

                } else {
                    // The count is stored on the holder only when it is above 0, so the click path
                    // reads the latest nonzero choice. After going back to 0, the old count stays
                    // but the use button is disabled.
                    holder.useTicket.setEnabled(true);
                    holder.numberOfTicketSelected = selectedCount;
                    holder.selectedNumberTicketTextAll.setVisibility(View.GONE);
                    if (mItemList.get(holder.getAbsoluteAdapterPosition()).getType() == 2) {
                        if (mItemList.get(holder.getAbsoluteAdapterPosition()).getTicketListInfoAmount() != 0) {
                            holder.selectedNumberTicketText1.setVisibility(View.VISIBLE);
                            // The second format argument is the chosen count times the info
                            // amount. Choosing 3 with an info amount of 500 gives 3 and 1500.
                            holder.selectedNumberTicketText1.setText(String.format(mContext.getString(R.string.kabu_list_screen_ticket_warning_meal_ticket_1),
                                    holder.numberOfTicketSelected,
                                    holder.numberOfTicketSelected * mItemList.get(holder.getAbsoluteAdapterPosition()).getTicketListInfoAmount()));

                        } else {
                            holder.selectedNumberTicketText1.setVisibility(View.GONE);
                        }
                        if (!mItemList.get(holder.getAbsoluteAdapterPosition()).getTicketListInfoText().isEmpty()) {
                            holder.selectedNumberTicketText2.setVisibility(View.VISIBLE);
                            holder.selectedNumberTicketText2.setText(mItemList.get(holder.getAbsoluteAdapterPosition()).getTicketListInfoText());
                        } else {
                            holder.selectedNumberTicketText2.setVisibility(View.GONE);
                        }
                    } else {
                        holder.selectedNumberTicketText2.setVisibility(View.GONE);
                        holder.selectedNumberTicketText1.setVisibility(View.VISIBLE);
                        holder.selectedNumberTicketText1.setText(selectedView.getResources()
                                .getString(R.string.kabu_list_screen_ticket_warning1, holder.numberOfTicketSelected));
                    }

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
    }

    @Override
    public int getItemCount() {
            // Follows whichever list refreshList last set.
            return mItemList.size();
    }

    public void setOnItemClickListener(AdapterClickListener listener) {
        mAdapterClickListener = listener;
    }



    }
