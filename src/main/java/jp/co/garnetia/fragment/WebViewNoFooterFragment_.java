/*
 * Subclass of WebViewNoFooterFragment that only supplies arguments and a view. init_ copies
 * mScreenNameValue, url and title from the argument Bundle into fields before super.onCreate.
 * onCreateView inflates fragment_webview_no_footer when the superclass returns none. No view
 * lookups or click bindings are made here, though onViewCreated still notifies this instance's
 * notifier after super.onViewCreated.
 */
package jp.co.garnetia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebViewNoFooterFragment_
    extends WebViewNoFooterFragment
    implements BeanHolder, HasViews
{

    /**
     * These are keys for three String arguments; each builder setter and injectFragmentArguments_
     * use the same constant.
     */
    public final static String M_SCREEN_NAME_VALUE_ARG = "mScreenNameValue";
    public final static String URL_ARG = "url";
    public final static String TITLE_ARG = "title";

    /**
     * This is held only for internalFindViewById and is cleared in onDestroyView, so lookups
     * return null until a new view is created.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this instance's notifier around init_ and super.onCreate routes any listener
        // registration to it; the previous notifier is put back after.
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
            // attachToRoot is false because the fragment framework attaches the returned view to
            // the container itself.
            contentView_ = inflater.inflate(R.layout.fragment_webview_no_footer, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // This runs before super.onCreate, so mScreenNameValue, url and title already hold their
        // argument values if the superclass's onCreate reads them.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WebViewNoFooterFragment_.FragmentBuilder_ builder() {
        return new WebViewNoFooterFragment_.FragmentBuilder_();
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
            // A missing key leaves the field unchanged, so building without title, for example,
            // keeps the superclass's title value.
            if (args_.containsKey(M_SCREEN_NAME_VALUE_ARG)) {
                mScreenNameValue = args_.getString(M_SCREEN_NAME_VALUE_ARG);
            }
            if (args_.containsKey(URL_ARG)) {
                url = args_.getString(URL_ARG);
            }
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<WebViewNoFooterFragment_.FragmentBuilder_, WebViewNoFooterFragment>
    {


        @Override
        public WebViewNoFooterFragment build() {
            WebViewNoFooterFragment_ fragment_ = new WebViewNoFooterFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Setters may be called in any order, and calling the same setter twice replaces the
         * earlier value in the Bundle.
         */
        public WebViewNoFooterFragment_.FragmentBuilder_ mScreenNameValue(String mScreenNameValue) {
            args.putString(M_SCREEN_NAME_VALUE_ARG, mScreenNameValue);
            return this;
        }

        public WebViewNoFooterFragment_.FragmentBuilder_ url(String url) {
            args.putString(URL_ARG, url);
            return this;
        }

        public WebViewNoFooterFragment_.FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
