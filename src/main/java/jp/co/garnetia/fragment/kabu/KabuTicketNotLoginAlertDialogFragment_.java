/*
 * Extends the not-logged-in alert dialog fragment with lifecycle wiring and argument injection.
 * onCreate assigns the preferences wrapper, registers this fragment with its own view-change
 * notifier and copies isExternalRoute from the arguments, all before the superclass's onCreate.
 * onViewCreated fires the notifier, so onViewChanged binds the title, content, checkbox and button
 * views, attaches click handlers and calls afterViews. The builder stores isExternalRoute under
 * the same key that the injection step reads, and onDestroyView clears the bound views.
 */
package jp.co.garnetia.fragment.kabu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.util.KuraPreference_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KabuTicketNotLoginAlertDialogFragment_
    extends KabuTicketNotLoginAlertDialogFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The builder setter writes this key and injectFragmentArguments_ reads it, so both must keep
     * using this same constant.
     */
    public static final String IS_EXTERNAL_ROUTE_ARG = "isExternalRoute";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only init_'s registration runs with this fragment's notifier current, and the prior
        // notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ injects the arguments before super.onCreate, so isExternalRoute is already set
        // when the superclass's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Every lookup returns null before onCreateView stores a root or after onDestroyView
        // clears it.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The alert layout is inflated only when the superclass returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(jp.co.garnetia.R.layout.fragment_kabu_ticket_not_login_alert_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root and the seven bound views so the destroyed hierarchy is no longer
        // referenced.
        contentView_ = null;
        linearLayoutContent = null;
        kabuTicketAlertTitle = null;
        btnLogin = null;
        btnRegistration = null;
        kabuTicketAlertContentText = null;
        checkBox = null;
        kabuTicketAlertCloseImage = null;
    }

    private void init_(Bundle savedInstanceState) {
        kuraPrefs = new KuraPreference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static KabuTicketNotLoginAlertDialogFragment_.FragmentBuilder_ builder() {
        return new KabuTicketNotLoginAlertDialogFragment_.FragmentBuilder_();
    }

    @Override
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        linearLayoutContent = hasViews.internalFindViewById(jp.co.garnetia.R.id.modal_bg_middle);
        kabuTicketAlertTitle = hasViews.internalFindViewById(jp.co.garnetia.R.id.kabu_ticket_alert_title);
        btnLogin = hasViews.internalFindViewById(jp.co.garnetia.R.id.iv_kabu_ticket_login);
        btnRegistration = hasViews.internalFindViewById(jp.co.garnetia.R.id.iv_kabu_ticket_registration);
        kabuTicketAlertContentText = hasViews.internalFindViewById(jp.co.garnetia.R.id.kabu_ticket_alert_content);
        checkBox = hasViews.internalFindViewById(jp.co.garnetia.R.id.check_box_not_show_next_time);
        kabuTicketAlertCloseImage = hasViews.internalFindViewById(jp.co.garnetia.R.id.btn_close_modal);
        // Four views get click handlers: login, registration, the checkbox and the close image.
        // Each handler is attached only when its view was found.
        if (btnLogin!= null) {
            btnLogin.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickLoginButton();
                }

            }
            );
        }
        if (btnRegistration!= null) {
            btnRegistration.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickRegistrationButton();
                }

            }
            );
        }
        if (checkBox!= null) {
            checkBox.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickCheckBox();
                }

            }
            );
        }
        if (kabuTicketAlertCloseImage!= null) {
            kabuTicketAlertCloseImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickClose();
                }

            }
            );
        }
        // afterViews runs once all views are bound and all handlers are attached.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // Reads the arguments that build() set through setArguments.
        Bundle args = this.getArguments();
        // Arguments are null when the fragment was created without arguments. In that case
        // isExternalRoute keeps the value it already has.
        if (args!= null) {
            // Only a present key overwrites the field. For example, builder().build() stores no
            // entry and leaves isExternalRoute unchanged, while
            // builder().isExternalRoute(true).build() stores true, which is assigned here.
            if (args.containsKey(IS_EXTERNAL_ROUTE_ARG)) {
                isExternalRoute = args.getBoolean(IS_EXTERNAL_ROUTE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<KabuTicketNotLoginAlertDialogFragment_.FragmentBuilder_, KabuTicketNotLoginAlertDialogFragment>
    {


        @Override
        public KabuTicketNotLoginAlertDialogFragment build() {
            // Instantiates this subclass so argument injection and view wiring take effect, then
            // attaches the collected arguments.
            KabuTicketNotLoginAlertDialogFragment_ fragment_ = new KabuTicketNotLoginAlertDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public KabuTicketNotLoginAlertDialogFragment_.FragmentBuilder_ isExternalRoute(boolean isExternalRoute) {
            // Returns this so the call can be chained before build(), as in
            // builder().isExternalRoute(false).build().
            args.putBoolean(IS_EXTERNAL_ROUTE_ARG, isExternalRoute);
            return this;
        }

    }

}
