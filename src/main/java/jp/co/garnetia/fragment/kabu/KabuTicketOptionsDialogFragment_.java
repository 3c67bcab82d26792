/*
 * Extends KabuTicketOptionsDialogFragment by binding its dialog views, click handlers and helper
 * objects. onCreate installs this fragment's own notifier, and init_ registers the fragment as its
 * listener and fetches the API, dialog and user helpers before the base onCreate runs.
 * onCreateView uses the base view or inflates the options dialog layout. onViewCreated then fires
 * the notifier, which calls onViewChanged to look up the buttons and alert texts, route clicks to
 * addTicket, login, handoverTicket and clickCloseTermsDialog, and finally call afterViews.
 */
package jp.co.garnetia.fragment.kabu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.helper.UserHelper_;
import jp.co.garnetia.service.KuraApiHelper_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KabuTicketOptionsDialogFragment_
    extends KabuTicketOptionsDialogFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the shared current notifier, so the registration inside init_
        // lands on this fragment's notifier; the previous one is put back after super.onCreate so
        // later components do not register here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so the helper fields are already set when the base
        // onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView has stored a view or after onDestroyView cleared it;
     * otherwise it searches only this fragment's hierarchy.
     */
    public<T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // The layout is inflated only when the base returns null; attachToRoot is false because
        // the fragment framework adds the view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_kabu_ticket_options_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references keeps the destroyed hierarchy from being held; onViewChanged
        // assigns them again when a new view is created.
        contentView_ = null;
        ticketAddButton = null;
        ticketLoginButton = null;
        tvNotLoginAlert1 = null;
        tvNotLoginAlert2 = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each helper is obtained with the hosting activity and this fragment, which implements
        // BeanHolder, as arguments.
        mApiHelper = KuraApiHelper_.getInstance_(getActivity(), this);
        mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
        mUserHelper = UserHelper_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // At this point contentView_ is set, so the lookups in onViewChanged can find views
        // through internalFindViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static KabuTicketOptionsDialogFragment_.FragmentBuilder_ builder() {
        return new KabuTicketOptionsDialogFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> key) {
        // Returns null when no bean was stored for the key; the cast is unchecked, so a value
        // stored under a mismatched class fails only where it is used.
        return ((T) beans_.get(key));
    }

    @Override
    public<T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup yields null if the id is absent from the layout, which is why each listener
        // below is attached only after a null check.
        ticketAddButton = ((Button) hasViews.internalFindViewById(R.id.tv_kabu_ticket_add));
        ticketLoginButton = ((Button) hasViews.internalFindViewById(R.id.tv_kabu_ticket_login));
        tvNotLoginAlert1 = ((TextView) hasViews.internalFindViewById(R.id.tv_not_login_alert1));
        tvNotLoginAlert2 = ((TextView) hasViews.internalFindViewById(R.id.tv_not_login_alert2));
        // The handover and close views stay local because only their click handlers are needed,
        // not a field reference.
        View view_kabu_ticket_handover = hasViews.internalFindViewById(R.id.tv_kabu_ticket_handover);
        View view_close_view = hasViews.internalFindViewById(R.id.iv_kabu_close_options_dialog);
        if (ticketAddButton!= null) {
            ticketAddButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    KabuTicketOptionsDialogFragment_.this.addTicket();
                }

            });
        }
        if (ticketLoginButton != null) {
            ticketLoginButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    KabuTicketOptionsDialogFragment_.this.login();
                }

            });
        }
        if (view_kabu_ticket_handover != null) {
            view_kabu_ticket_handover.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    KabuTicketOptionsDialogFragment_.this.handoverTicket();
                }

            });
        }
        if (view_close_view != null) {
            view_close_view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    KabuTicketOptionsDialogFragment_.this.clickCloseTermsDialog();
                }

            });
        }
        // Called last so afterViews sees every view field assigned and every listener attached,
        // though a field is still null if its id was not found.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<KabuTicketOptionsDialogFragment_.FragmentBuilder_, KabuTicketOptionsDialogFragment>
    {


        @Override
        public KabuTicketOptionsDialogFragment build() {
            KabuTicketOptionsDialogFragment_ fragment_ = new KabuTicketOptionsDialogFragment_();
            // args is the bundle held by the base FragmentBuilder; this builder adds no keys of
            // its own.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
