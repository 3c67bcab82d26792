/*
 * Extends UnsubscribeDialogFragment with one helper and three bound views. onCreate registers the
 * fragment for view notifications and obtains userHelper before the base class's onCreate. The
 * view comes from the base class or from fragment_unsubscribe_dialog. onViewChanged binds the
 * disclaimer text, logout button and contents layout, then calls afterViews.
 */
package jp.co.garnetia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.UserHelper_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of UnsubscribeDialogFragment that supplies userHelper and binds three views. It
 * attaches no click listeners, so any click handling has to be done by the base class. Create it
 * through builder().
 */
public final class UnsubscribeDialogFragment_
    extends UnsubscribeDialogFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Searched by internalFindViewById. It is null outside the onCreateView to onDestroyView
     * window, which makes every lookup return null.
     */
    private View contentView_;
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The returned notifier is restored after the base onCreate, limiting this fragment's
        // notifier to its own setup.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs first, so userHelper is set before the base onCreate runs.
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
            // Inflated without attaching to the container; the fragment manager adds it.
            contentView_ = inflater.inflate(R.layout.fragment_unsubscribe_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The three bound fields are nulled with the root and rebound on the next onViewCreated.
        contentView_ = null;
        unsubscribeDialogDisclaimer2 = null;
        logoutButton = null;
        unsubscribeDialogLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Obtained with the host activity as context and this fragment as the second argument.
        userHelper = UserHelper_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static UnsubscribeDialogFragment_.FragmentBuilder_ builder() {
        return new UnsubscribeDialogFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T> T getBean(Class<T> beanClass) {
        return((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any of these ids absent from the layout leaves its field null, with no check before
        // afterViews.
        unsubscribeDialogDisclaimer2 = (TextView) hasViews.internalFindViewById(R.id.modal_tv_disclaimer);
        logoutButton = (LinearLayout) hasViews.internalFindViewById(R.id.modal_logout_dialog_button);
        unsubscribeDialogLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.unsubscribe_disclaimer_dialog_contents);
        // Runs after all three lookups, so afterViews sees the final bound values.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<UnsubscribeDialogFragment_.FragmentBuilder_, UnsubscribeDialogFragment>
    {


        @Override
        public UnsubscribeDialogFragment build() {
            // Produces this subclass carrying the builder's arguments; no argument setters are
            // offered.
            UnsubscribeDialogFragment_ fragment_ = new UnsubscribeDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
