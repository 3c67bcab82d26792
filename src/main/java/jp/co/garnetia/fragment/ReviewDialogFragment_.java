/*
 * Extends ReviewDialogFragment with view binding, click wiring and a builder. onCreate registers
 * the fragment with its own OnViewChangedNotifier. onCreateView keeps the root view in
 * contentView_. onViewCreated then fires the notifier, so onViewChanged looks up the buttons,
 * attaches listeners that call the base class's handlers, and finally runs afterViews.
 * onDestroyView drops the view references, and builder().build() creates instances with their
 * arguments attached.
 */
package jp.co.garnetia.fragment;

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

public final class ReviewDialogFragment_
    extends ReviewDialogFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * This fragment's own notifier. onCreate makes it the current one while init_ registers, so
     * notifications fired from onViewCreated reach this instance's onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the live view hierarchy, set in onCreateView and cleared in onDestroyView. While it
     * is null, every internalFindViewById lookup yields null.
     */
    private View contentView_;
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this notifier as the current one and returns the previous one.
        // That previous notifier is restored at the end, so later registrations elsewhere are not
        // redirected here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so registration is already done when the base class's
        // onCreate executes.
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
        // The base class gets the first chance to supply a view. Only when it returns null is
        // fragment_review_dialog inflated, with attachToRoot false because the fragment manager
        // attaches the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_review_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, lookups return null until the next onCreateView. Nulling the fields releases
        // the old views until the next onViewCreated binds fresh ones.
        contentView_ = null;
        review_btn_review = null;
        review_btn_reservation = null;
        review_btn_service = null;
        review_btn_close = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super, so the base class's onViewCreated has already run before binding
        // starts.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ReviewDialogFragment_.FragmentBuilder_ builder() {
        return new ReviewDialogFragment_.FragmentBuilder_();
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
        // Each id missing from the layout yields null, and the null checks below then leave that
        // view without a listener.
        review_btn_review = (TextView) hasViews.internalFindViewById(R.id.review_btn_review);
        review_btn_reservation = (TextView) hasViews.internalFindViewById(R.id.review_btn_reservation);
        review_btn_service = (TextView) hasViews.internalFindViewById(R.id.review_btn_service);
        review_btn_close = (ImageView) hasViews.internalFindViewById(R.id.review_btn_close);
        // These two views get listeners but are not kept in fields, so onDestroyView has nothing
        // to clear for them.
        View view_review_btn_review_wellevex = hasViews.internalFindViewById(R.id.review_btn_wellevex);
        View rll_wrapper = hasViews.internalFindViewById(R.id.rl_modal_wrapper);
        if (review_btn_review!= null) {
            review_btn_review.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ReviewDialogFragment_.this.review_btn_review();
                }
            });
        }
        if (review_btn_reservation!= null) {
            review_btn_reservation.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ReviewDialogFragment_.this.review_btn_reservation();
                }
            });
        }
        if (view_review_btn_review_wellevex!= null) {
            view_review_btn_review_wellevex.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ReviewDialogFragment_.this.review_btn_wellevex();
                }
            });
        }
        if (review_btn_service!= null) {
            review_btn_service.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ReviewDialogFragment_.this.review_btn_service();
                }
            });
        }
        if (review_btn_close!= null) {
            review_btn_close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ReviewDialogFragment_.this.review_btn_close();
                }
            });
        }
        // Taps on the wrapper go to clickBackground. A tap on a button inside it is consumed by
        // that button's own listener instead.
        if (rll_wrapper!= null) {
            rll_wrapper.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ReviewDialogFragment_.this.clickBackground();
                }
            });
        }
        // Runs last, so afterViews sees every field bound and every listener attached.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ReviewDialogFragment_.FragmentBuilder_, ReviewDialogFragment>
    {


        @Override
        public ReviewDialogFragment build() {
            // Returns this subclass even though the declared type is the base class. The builder's
            // args bundle becomes the fragment's arguments.
            ReviewDialogFragment_ fragment_ = new ReviewDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
