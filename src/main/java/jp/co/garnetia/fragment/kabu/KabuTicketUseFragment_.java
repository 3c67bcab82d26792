/*
 * Extends KabuTicketUseFragment by passing ticket data in through fragment arguments and binding
 * the ticket-use screen's views. FragmentBuilder_ writes the ticket name, meal flag, count,
 * amounts, list info text and QR string into a Bundle under the key constants, and build attaches
 * that Bundle to a new instance. During onCreate, init_ copies every key present into the matching
 * base-class field before the base onCreate runs. After the view exists, onViewChanged binds the
 * QR image and text views and calls afterViews, and onDestroyView clears those references.
 */
package jp.co.garnetia.fragment.kabu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KabuTicketUseFragment_
    extends KabuTicketUseFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Each key is shared by a builder setter and injectFragmentArguments_, so both sides must use
     * the same constant for a value to arrive.
     */
    public final static String TICKET_NAME_ARG = "ticketName";
    public final static String IS_MEAL_TICKET_ARG = "isMealTicket";
    public final static String TICKET_COUNT_ARG = "ticketCount";
    public final static String TICKET_AMOUNT_ARG = "ticketAmount";
    public final static String TICKET_LIST_INFO_AMOUNT_ARG = "ticketListInfoAmount";
    public final static String TICKET_LIST_INFO_TEXT_ARG = "ticketListInfoText";
    public final static String TICKET_QR_ARG = "ticketQr";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registration in init_ attach here; the
        // previous notifier is restored once the base onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate, so the base onCreate already sees the
        // ticket fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Null until onCreateView stores a view and again after onDestroyView.
     */
    public<T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // The ticket-use layout is inflated only when the base onCreateView returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_kabu_ticket_use, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view fields lets the old hierarchy be released; onViewChanged reassigns
        // them for the next view.
        contentView_ = null;
        ivQrCode = null;
        header = null;
        userName = null;
        useCountText = null;
        useDiscountText = null;
        useDiscountText2 = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged with this fragment as the view source, now that contentView_ is set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static KabuTicketUseFragment_.FragmentBuilder_ builder() {
        return new KabuTicketUseFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> key) {
        return ((T) beans_.get(key));
    }

    @Override
    public<T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the corresponding field null, which afterViews must tolerate.
        ivQrCode = ((ImageView) hasViews.internalFindViewById(R.id.iv_qr_code));
        header = ((TextView) hasViews.internalFindViewById(R.id.kabu_ticket_use_header));
        userName = ((TextView) hasViews.internalFindViewById(R.id.use_name));
        useCountText = ((TextView) hasViews.internalFindViewById(R.id.use_count_text));
        useDiscountText = ((TextView) hasViews.internalFindViewById(R.id.use_discount_text_1));
        useDiscountText2 = ((TextView) hasViews.internalFindViewById(R.id.use_discount_text_2));
        afterViews();
    }

    private void injectFragmentArguments_() {
        // A fragment created without arguments returns null here, leaving every ticket field at
        // its initial value.
        Bundle args = getArguments();
        if (args!= null) {
            // The containsKey checks mean only keys the builder actually set overwrite fields; for
            // example a builder given only ticketCount(3) sets ticketCount to 3 while ticketAmount
            // keeps its initial value instead of becoming 0.
            if (args.containsKey(TICKET_NAME_ARG)) {
                ticketName = args.getString(TICKET_NAME_ARG);
            }
            if (args.containsKey(IS_MEAL_TICKET_ARG)) {
                isMealTicket = args.getBoolean(IS_MEAL_TICKET_ARG);
            }
            if (args.containsKey(TICKET_COUNT_ARG)) {
                // The int reads match the putInt calls in the builder; a key stored with another
                // type would not be read as the stored value.
                ticketCount = args.getInt(TICKET_COUNT_ARG);
            }
            if (args.containsKey(TICKET_AMOUNT_ARG)) {
                ticketAmount = args.getInt(TICKET_AMOUNT_ARG);
            }
            if (args.containsKey(TICKET_LIST_INFO_AMOUNT_ARG)) {
                ticketListInfoAmount = args.getInt(TICKET_LIST_INFO_AMOUNT_ARG);
            }
            if (args.containsKey(TICKET_LIST_INFO_TEXT_ARG)) {
                ticketListInfoText = args.getString(TICKET_LIST_INFO_TEXT_ARG);
            }
            if (args.containsKey(TICKET_QR_ARG)) {
                ticketQr = args.getString(TICKET_QR_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<KabuTicketUseFragment_.FragmentBuilder_, KabuTicketUseFragment>
    {


        @Override
        public KabuTicketUseFragment build() {
            KabuTicketUseFragment_ fragment_ = new KabuTicketUseFragment_();
            // The bundle holds whatever setters were called beforehand, so
            // builder().ticketName("A").ticketCount(2).build() yields a fragment whose ticketName
            // becomes "A" and ticketCount 2 once onCreate runs.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter returns the builder for chaining; calling the same setter twice overwrites
         * the earlier value under that key.
         */
        public KabuTicketUseFragment_.FragmentBuilder_ ticketName(String ticketName) {
            args.putString(TICKET_NAME_ARG, ticketName);
            return this;
        }

        public KabuTicketUseFragment_.FragmentBuilder_ isMealTicket(boolean isMealTicket) {
            args.putBoolean(IS_MEAL_TICKET_ARG, isMealTicket);
            return this;
        }

        public KabuTicketUseFragment_.FragmentBuilder_ ticketCount(int ticketCount) {
            args.putInt(TICKET_COUNT_ARG, ticketCount);
            return this;
        }

        public KabuTicketUseFragment_.FragmentBuilder_ ticketAmount(int ticketAmount) {
            args.putInt(TICKET_AMOUNT_ARG, ticketAmount);
            return this;
        }

        public KabuTicketUseFragment_.FragmentBuilder_ ticketListInfoAmount(int ticketListInfoAmount) {
            args.putInt(TICKET_LIST_INFO_AMOUNT_ARG, ticketListInfoAmount);
            return this;
        }

        public KabuTicketUseFragment_.FragmentBuilder_ ticketListInfoText(String ticketListInfoText) {
            args.putString(TICKET_LIST_INFO_TEXT_ARG, ticketListInfoText);
            return this;
        }

        public KabuTicketUseFragment_.FragmentBuilder_ ticketQr(String ticketQr) {
            args.putString(TICKET_QR_ARG, ticketQr);
            return this;
        }

    }

}
