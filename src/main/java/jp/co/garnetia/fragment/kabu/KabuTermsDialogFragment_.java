/*
 * Connects KabuTermsDialogFragment to the AndroidAnnotations runtime. onCreate registers this
 * object as a view listener on its own notifier, then the parent's onCreate runs. onCreateView
 * inflates the terms dialog layout when the parent supplies no view, and onViewCreated triggers
 * onViewChanged, which sends clicks on the close icon to clickCloseTermsDialog and then calls
 * afterViews. The fragment takes no arguments and holds no bound view fields, so onDestroyView
 * only drops the root view.
 */
package jp.co.garnetia.fragment.kabu;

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
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KabuTermsDialogFragment_
    extends KabuTermsDialogFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    /**
     * This notifier is owned by this instance and receives the listener registered in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for BeanHolder; a class that was never put maps to null.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration happens while this instance's notifier is current, and the earlier notifier
        // is reinstated after the parent's onCreate.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // There is no root before onCreateView or after onDestroyView, so every lookup returns
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // fragment_kabu_terms_use_dialog is inflated only when the parent's onCreateView
            // returns null; attachToRoot is false because the fragment manager attaches the view.
            contentView_ = inflater.inflate(R.layout.fragment_kabu_terms_use_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the root is cleared because the fragment keeps no other view fields.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged runs only after the parent's onViewCreated has completed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static KabuTermsDialogFragment_ .FragmentBuilder_ builder() {
        return new KabuTermsDialogFragment_ .FragmentBuilder_();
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
        {
            View view = hasViews.internalFindViewById(R.id.iv_kabu_close_terms_dialog);
            // The close handler is attached only when the close icon is present in the layout.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        KabuTermsDialogFragment_ .this.clickCloseTermsDialog();
                    }

                }
                );
            }
        }
        // afterViews runs after the close listener is attached.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<KabuTermsDialogFragment_ .FragmentBuilder_, KabuTermsDialogFragment>
    {


        @Override
        public KabuTermsDialogFragment build() {
            // The subclass is created so that view wiring happens; the builder's Bundle, empty
            // here because there are no setters, becomes the arguments.
            KabuTermsDialogFragment_ fragment_ = new KabuTermsDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
