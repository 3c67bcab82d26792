/*
 * Extends TutorialFragment with helper injection, view binding and a builder. During onCreate,
 * init_ registers the fragment for view notifications and fetches the API, error and dialog
 * helpers before the base class's onCreate runs. Once the view exists, onViewChanged binds the
 * pager, indicator, text and close image, wires the two close actions, and calls afterViews.
 * onDestroyView clears the bound views again.
 */
package jp.co.garnetia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.service.KuraApiErrorHelper_;
import jp.co.garnetia.service.KuraApiHelper_;
import jp.co.garnetia.view.CircleIndicator;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TutorialFragment_
    extends TutorialFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Made current only for the duration of onCreate, so the registration in init_ lands on this
     * instance's notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept so it can be restored once init_ and the base onCreate
        // have finished.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so mApiHelper, mErrorHelper and mDialogHelper are already
        // assigned when the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (T)contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when the base class's onCreateView returns null.
            contentView_ = inflater.inflate(R.layout.fragment_tutorial, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the old hierarchy. Bound fields stay null until onViewCreated binds the next
        // one.
        contentView_ = null;
        mBannerViewPager = null;
        mBannerIndicator = null;
        mDialogText = null;
        mDialogCloseButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each helper is fetched with the host activity as context and this fragment as the second
        // argument. The activity is read while onCreate runs.
        mApiHelper = KuraApiHelper_.getInstance_(getActivity(), this);
        mErrorHelper = KuraApiErrorHelper_.getInstance_(getActivity(), this);
        mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which is the point where the fields below are assigned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TutorialFragment_.FragmentBuilder_ builder() {
        return new TutorialFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never put, and the unchecked cast is not verified
        // here.
        return((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mBannerViewPager = (ViewPager) hasViews.internalFindViewById(R.id.viewPager);
        // mBannerIndicator is bound to the view with id indicator_unselected_background.
        mBannerIndicator = (CircleIndicator) hasViews.internalFindViewById(R.id.indicator_unselected_background);
        mDialogText = (TextView) hasViews.internalFindViewById(R.id.tv_dialog_text);
        mDialogCloseButton = (ImageView) hasViews.internalFindViewById(R.id.iv_btn_finish);
        // The closeTutorial view is only wired to a listener, not stored in a field.
        View view_closeTutorial = hasViews.internalFindViewById(R.id.closeTutorial);
        if (view_closeTutorial!= null) {
            view_closeTutorial.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    TutorialFragment_.this.closeTutorial();
                }
            });
        }
        // The stored close image calls closeTutorialButton, a different handler from closeTutorial
        // above.
        if (mDialogCloseButton!= null) {
            mDialogCloseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    TutorialFragment_.this.closeTutorialButton();
                }
            });
        }
        // Called after every lookup and listener, so afterViews can use the bound pager and
        // indicator.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<TutorialFragment_.FragmentBuilder_, TutorialFragment>
    {


        @Override
        public TutorialFragment build() {
            // The returned fragment carries whatever the builder's args bundle holds.
            TutorialFragment_ fragment_ = new TutorialFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
