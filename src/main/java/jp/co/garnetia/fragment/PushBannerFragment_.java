/*
 * Shows a push notification banner. The builder packs the tab index and the fb-prefixed strings
 * into the argument bundle. During onCreate, init_ creates the KuraPreference_ instance, registers
 * the fragment with its own notifier and copies those arguments into fields. onViewCreated then
 * triggers onViewChanged, which binds the banner views, routes the wrapper and close-button clicks
 * to the methods of the same names, and calls afterViews. autoCloseBanner defers the superclass
 * close to the UI thread.
 */
package jp.co.garnetia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.util.KuraPreference_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PushBannerFragment_
    extends PushBannerFragment
    implements HasViews, OnViewChangedListener, BeanHolder
{

    /**
     * These are the argument keys; the builder and the injection use the same literals.
     */
    public final static String CURRENT_TAB_ARG = "currentTab";
    public final static String FB_PUSH_TITLE_ARG = "fbPushTitle";
    public final static String FB_PUSH_BODY_ARG = "fbPushBody";
    public final static String FB_PUSH_ID_ARG = "fbPushId";
    public final static String FB_SHOP_ID_ARG = "fbShopId";
    public final static String FB_CLICK_ACTION_ARG = "fbClickAction";
    public final static String FB_KBN_TYPE_ARG = "fbKbnType";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so kuraPrefs and the injected values already exist
        // when the superclass onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to fragment_push_banner when the superclass returns no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_push_banner, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the bound views leaves kuraPrefs and the argument fields in place.
        // onViewChanged rebinds the views on the next onViewCreated.
        super.onDestroyView();
        contentView_ = null;
        banner_wrapper = null;
        banner_logo = null;
        banner_text_title = null;
        banner_text_message = null;
        banner_btn_close = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Built from getActivity(), which is available in onCreate because the fragment is
        // attached by then.
        kuraPrefs = new KuraPreference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PushBannerFragment_ .FragmentBuilder_ builder() {
        return new PushBannerFragment_ .FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when nothing is stored for the class.
        return ((T)(beans_.get(beanClass)));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        banner_wrapper = ((RelativeLayout) hasViews.internalFindViewById(R.id.banner_wrapper));
        banner_logo = ((ImageView) hasViews.internalFindViewById(R.id.banner_logo));
        banner_text_title = ((TextView) hasViews.internalFindViewById(R.id.banner_text_title));
        banner_text_message = ((TextView) hasViews.internalFindViewById(R.id.banner_text_message));
        banner_btn_close = ((ImageView) hasViews.internalFindViewById(R.id.banner_btn_close));
        // The wrapper click calls banner_wrapper() and the close icon calls banner_btn_close().
        // Each is wired only if its view was found.
        if (banner_wrapper!= null) {
            banner_wrapper.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PushBannerFragment_.this.banner_wrapper();
                }

            }
            );
        }
        if (banner_btn_close!= null) {
            banner_btn_close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PushBannerFragment_.this.banner_btn_close();
                }

            }
            );
        }
        // Runs after binding, so afterViews sees the bound banner views.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("currentTab")) {
                // getInt is used because the builder stores currentTab with putInt. A missing key
                // leaves the field's existing value.
                currentTab = args_.getInt("currentTab");
            }
            if (args_.containsKey("fbPushTitle")) {
                fbPushTitle = args_.getString("fbPushTitle");
            }
            if (args_.containsKey("fbPushBody")) {
                fbPushBody = args_.getString("fbPushBody");
            }
            if (args_.containsKey("fbPushId")) {
                fbPushId = args_.getString("fbPushId");
            }
            if (args_.containsKey("fbShopId")) {
                fbShopId = args_.getString("fbShopId");
            }
            if (args_.containsKey("fbClickAction")) {
                fbClickAction = args_.getString("fbClickAction");
            }
            if (args_.containsKey("fbKbnType")) {
                fbKbnType = args_.getString("fbKbnType");
            }
        }
    }

    @Override
    void autoCloseBanner() {
        // Returns at once; the superclass close runs on the UI thread after a 5000 ms delay. A
        // call at time t therefore closes the banner at about t plus 5 seconds. Each call
        // schedules a separate delayed close.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Calling super here runs the real close instead of re-entering this override,
                // which would only schedule another delay.
                PushBannerFragment_.super.autoCloseBanner();
            }

        }
, 5000);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PushBannerFragment_ .FragmentBuilder_, PushBannerFragment>
    {


        @Override
        public PushBannerFragment build() {
            PushBannerFragment_ fragment_ = new PushBannerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * currentTab is stored as a primitive int, so unlike the string arguments it can never be
         * null.
         */
        public PushBannerFragment_ .FragmentBuilder_ currentTab(int currentTab) {
            args.putInt("currentTab", currentTab);
            return this;
        }

        public PushBannerFragment_ .FragmentBuilder_ fbPushTitle(String fbPushTitle) {
            // String setters accept null; the key is still added, and injection then copies null
            // into the field.
            args.putString("fbPushTitle", fbPushTitle);
            return this;
        }

        public PushBannerFragment_ .FragmentBuilder_ fbPushBody(String fbPushBody) {
            args.putString("fbPushBody", fbPushBody);
            return this;
        }

        public PushBannerFragment_ .FragmentBuilder_ fbPushId(String fbPushId) {
            args.putString("fbPushId", fbPushId);
            return this;
        }

        public PushBannerFragment_ .FragmentBuilder_ fbShopId(String fbShopId) {
            args.putString("fbShopId", fbShopId);
            return this;
        }

        public PushBannerFragment_ .FragmentBuilder_ fbClickAction(String fbClickAction) {
            args.putString("fbClickAction", fbClickAction);
            return this;
        }

        public PushBannerFragment_ .FragmentBuilder_ fbKbnType(String fbKbnType) {
            args.putString("fbKbnType", fbKbnType);
            return this;
        }

    }

}
