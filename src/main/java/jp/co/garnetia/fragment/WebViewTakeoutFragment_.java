/*
 * Subclass of WebViewTakeoutFragment that injects its state in onCreate and wires its footer after
 * the view is built. init_ registers this object for view events, reads the client id and secret
 * from resources, copies four String arguments into fields and obtains the user, dialog and token
 * helpers, all before super.onCreate. After onViewCreated, onViewChanged finds rlFooter, binds
 * tv_back to webViewBack and tv_close to webViewClose, and only then calls afterViews.
 * onDestroyView clears the root view and rlFooter.
 */
package jp.co.garnetia.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.helper.UserHelper_;
import jp.co.garnetia.service.KuraTokenHelper_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebViewTakeoutFragment_
    extends WebViewTakeoutFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * All four arguments, including the flag-like isShopDialog and isReturnSchedule, are stored
     * and read as Strings. Each key is shared by a builder setter and injectFragmentArguments_.
     */
    public final static String IS_SEAT_TYPE_ORDER_ARG = "isSeatTypeOrderArg";
    public final static String URL_ARG = "url";
    public final static String IS_SHOP_DIALOG_ARG = "isShopDialog";
    public final static String IS_RETURN_SCHEDULE_ARG = "isReturnSchedule";

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only while this notifier is current does the registration in init_ attach to this
        // instance; the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view;
        if (contentView_ == null) {
            view = null;
        } else {
            view = contentView_.findViewById(id);
        }
        return ((T) view);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // fragment_webview_takeout is used only when the superclass returns no view, and it is not
        // attached because the framework adds it.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_webview_takeout, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // rlFooter is dropped with the view so it never refers to a destroyed tree; onViewChanged
        // finds it again for the next view.
        rlFooter = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        // Registration can come first or last in init_; it only has to happen before onCreate
        // restores the previous notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() is attached by now, and these values are set before super.onCreate runs.
        clientId = resources_.getString(R.string.client_id_value);
        clientSecret = resources_.getString(R.string.client_secret_value);
        injectFragmentArguments_();
        mUserHelper = UserHelper_.getInstance_(getActivity(), this);
        mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
        mTokenHelper = KuraTokenHelper_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WebViewTakeoutFragment_.FragmentBuilder_ builder() {
        return new WebViewTakeoutFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings({
        "unchecked",
        "SuspiciousMethodCalls"
    })
    public<T extends Object >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T extends Object >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The cast assumes footer_wrapper is a RelativeLayout in the layout. A missing id leaves
        // rlFooter null.
        rlFooter = ((RelativeLayout) hasViews.internalFindViewById(R.id.footer_wrapper));
        {
            View view = hasViews.internalFindViewById(R.id.tv_back);
            View view_tv_close = hasViews.internalFindViewById(R.id.tv_close);
            // Each handler is attached only if its view exists, so a layout without tv_back or
            // tv_close gets no handler for it rather than a NullPointerException.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        webViewBack();
                    }

                }
                );
            }
            if (view_tv_close!= null) {
                view_tv_close.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        webViewClose();
                    }

                }
                );
            }
        }
        // afterViews is called last, so rlFooter and both click handlers are already set when it
        // runs.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Each field is overwritten only when its key is present. A key stored with null sets
            // that field to null.
            if (args_.containsKey(IS_SEAT_TYPE_ORDER_ARG)) {
                isSeatTypeOrderArg = args_.getString(IS_SEAT_TYPE_ORDER_ARG);
            }
            if (args_.containsKey(URL_ARG)) {
                url = args_.getString(URL_ARG);
            }
            if (args_.containsKey(IS_SHOP_DIALOG_ARG)) {
                isShopDialog = args_.getString(IS_SHOP_DIALOG_ARG);
            }
            if (args_.containsKey(IS_RETURN_SCHEDULE_ARG)) {
                isReturnSchedule = args_.getString(IS_RETURN_SCHEDULE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<WebViewTakeoutFragment_.FragmentBuilder_, WebViewTakeoutFragment>
    {


        @Override
        public WebViewTakeoutFragment build() {
            WebViewTakeoutFragment_ fragment_ = new WebViewTakeoutFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Setters return this to allow chaining, for example
         * builder().url(u).isShopDialog(s).build(), with the values kept in the builder's Bundle.
         */
        public WebViewTakeoutFragment_.FragmentBuilder_ isSeatTypeOrderArg(String isSeatTypeOrderArg) {
            args.putString(IS_SEAT_TYPE_ORDER_ARG, isSeatTypeOrderArg);
            return this;
        }

        public WebViewTakeoutFragment_.FragmentBuilder_ url(String url) {
            args.putString(URL_ARG, url);
            return this;
        }

        public WebViewTakeoutFragment_.FragmentBuilder_ isShopDialog(String isShopDialog) {
            args.putString(IS_SHOP_DIALOG_ARG, isShopDialog);
            return this;
        }

        public WebViewTakeoutFragment_.FragmentBuilder_ isReturnSchedule(String isReturnSchedule) {
            args.putString(IS_RETURN_SCHEDULE_ARG, isReturnSchedule);
            return this;
        }

    }

}
