/*
 * Subclass of WebViewNoContentsFragment that prepares its state before the superclass's onCreate
 * runs. init_ reads client_id_value and client_secret_value from the activity's resources, copies
 * the url and isSeatTypeOrderArg arguments into fields, obtains the user, dialog and token
 * helpers, and registers this object for view events. Once the view exists, onViewChanged hands
 * control to afterViews. The fragment_webview_no_contents layout is used unless the superclass
 * returns its own view.
 */
package jp.co.garnetia.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public final class WebViewNoContentsFragment_
    extends WebViewNoContentsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    public final static String URL_ARG = "url";
    /**
     * Both keys are written by the builder methods of the same name and read in
     * injectFragmentArguments_. isSeatTypeOrderArg travels as a String, not a boolean.
     */
    public final static String IS_SEAT_TYPE_ORDER_ARG = "isSeatTypeOrderArg";

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registerOnViewChangedListener call in init_ attach to this instance's
        // notifier. Restoring the previous notifier afterwards leaves other objects untouched.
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
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_webview_no_contents, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root makes internalFindViewById return null until onCreateView supplies a
        // new view.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // The activity is attached at this point. The client id and secret are set before
        // super.onCreate, so they already hold their values if the superclass reads them there.
        Resources resources_ = getActivity().getResources();
        clientId = resources_.getString(R.string.client_id_value);
        clientSecret = resources_.getString(R.string.client_secret_value);
        injectFragmentArguments_();
        mUserHelper = UserHelper_.getInstance_(getActivity(), this);
        mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
        // Unlike the other two helpers, the token helper is obtained from the activity alone.
        mTokenHelper = KuraTokenHelper_.getInstance_(getActivity());
        // It is registered last in init_, but still while this instance's notifier is current,
        // which is all that onViewChanged delivery needs.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WebViewNoContentsFragment_.FragmentBuilder_ builder() {
        return new WebViewNoContentsFragment_.FragmentBuilder_();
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

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Each field is assigned only when its key is present, so absent keys leave the
            // superclass's defaults in place.
            if (args_.containsKey(IS_SEAT_TYPE_ORDER_ARG)) {
                isSeatTypeOrderArg = args_.getString(IS_SEAT_TYPE_ORDER_ARG);
            }
            if (args_.containsKey(URL_ARG)) {
                url = args_.getString(URL_ARG);
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // afterViews therefore runs after super.onViewCreated each time a view is created,
        // including again after onDestroyView and a new onCreateView.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<WebViewNoContentsFragment_.FragmentBuilder_, WebViewNoContentsFragment>
    {


        @Override
        public WebViewNoContentsFragment build() {
            WebViewNoContentsFragment_ fragment_ = new WebViewNoContentsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Both setters return this so calls chain, as in
         * builder().url(u).isSeatTypeOrderArg(s).build().
         */
        public WebViewNoContentsFragment_.FragmentBuilder_ isSeatTypeOrderArg(String isSeatTypeOrderArg) {
            args.putString(IS_SEAT_TYPE_ORDER_ARG, isSeatTypeOrderArg);
            return this;
        }

        public WebViewNoContentsFragment_.FragmentBuilder_ url(String url) {
            args.putString(URL_ARG, url);
            return this;
        }

    }

}
