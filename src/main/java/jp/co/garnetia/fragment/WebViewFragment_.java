/*
 * Subclass of WebViewFragment that fills its fields and wires its buttons. onCreate calls init_,
 * which registers this object as a view listener, copies the url argument into the url field and
 * fetches the dialog, user and navigation helpers. onCreateView provides the fragment_webview
 * layout, and onViewCreated leads to onViewChanged, which looks up buttonPreview and buttonNext
 * and attaches handlers for close, back, forward and share. onDestroyView drops those references
 * again, and callers build instances with builder().url(...).build().
 */
package jp.co.garnetia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.helper.NavigationHelper_;
import jp.co.garnetia.helper.UserHelper_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebViewFragment_
    extends WebViewFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * This Bundle key is shared by FragmentBuilder_.url and injectFragmentArguments_. Both must
     * use the same string or the url never reaches the fragment.
     */
    public final static String URL_ARG = "url";

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered in init_ attach to this instance's notifier only while it is the
        // current one; the previous notifier is restored after super.onCreate.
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
        // A view returned by the superclass wins; otherwise fragment_webview is inflated without
        // attaching, since the framework adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_webview, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The button fields are cleared with the view so they never point into a destroyed tree.
        // onViewChanged looks them up again when a new view is created.
        buttonPreview = null;
        buttonNext = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registration has to happen while onCreate has this instance's notifier installed,
        // otherwise onViewCreated would never reach onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // getActivity() is non-null here because onCreate runs after the fragment is attached to
        // its activity.
        mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
        mUserHelper = UserHelper_.getInstance_(getActivity(), this);
        mNavigationHelper = NavigationHelper_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WebViewFragment_.FragmentBuilder_ builder() {
        return new WebViewFragment_.FragmentBuilder_();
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
        // The casts assume these ids are ImageViews in the layout. A missing id leaves the field
        // null, and its click binding is skipped below.
        buttonPreview = ((ImageView) hasViews.internalFindViewById(R.id.btn_preview));
        buttonNext = ((ImageView) hasViews.internalFindViewById(R.id.btn_next));
        {
            View view = hasViews.internalFindViewById(R.id.tv_close);
            View view_btn_share = hasViews.internalFindViewById(R.id.btn_share);
            // Every binding is guarded, so a layout without tv_close or btn_share simply gets no
            // handler instead of throwing.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        webViewClose();
                    }

                }
                );
            }
            class OnClickListener_
                implements View.OnClickListener
            {


                @Override
                public void onClick(View view) {
                    clickGoBack();
                }

            }
            ;
            // A tap on buttonPreview calls clickGoBack, and a tap on buttonNext calls
            // clickGoForward.
            if (buttonPreview!= null) {
                buttonPreview.setOnClickListener(new OnClickListener_());
            }
            class OnClickListener__
                implements View.OnClickListener
            {


                @Override
                public void onClick(View view) {
                    clickGoForward();
                }

            }
            ;
            if (buttonNext!= null) {
                buttonNext.setOnClickListener(new OnClickListener__());
            }
            if (view_btn_share!= null) {
                view_btn_share.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        clickShare();
                    }

                }
                );
            }
        }
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // url is overwritten only when the key exists, so without it the field keeps the
            // superclass's value. A key stored with a null value sets url to null.
            if (args_.containsKey(URL_ARG)) {
                url = args_.getString(URL_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<WebViewFragment_.FragmentBuilder_, WebViewFragment>
    {


        @Override
        public WebViewFragment build() {
            WebViewFragment_ fragment_ = new WebViewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * This stores the value in the builder's Bundle. build() then sets that Bundle as the
         * fragment's arguments, where injectFragmentArguments_ reads it during onCreate.
         */
        public WebViewFragment_.FragmentBuilder_ url(String url) {
            args.putString(URL_ARG, url);
            return this;
        }

    }

}
