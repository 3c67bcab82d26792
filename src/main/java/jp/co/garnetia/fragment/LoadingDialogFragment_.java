/*
 * Adds argument injection and a builder to the loading dialog fragment. The builder stores an
 * optional cancelable flag in the argument bundle, and build attaches that bundle. During
 * onCreate, init_ copies the flag into the cancelable field before the superclass onCreate runs.
 * The root view comes only from the superclass onCreateView and is kept for internalFindViewById
 * until onDestroyView.
 */
package jp.co.garnetia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoadingDialogFragment_
    extends LoadingDialogFragment
    implements HasViews, BeanHolder
{

    /**
     * This is the same key string that the builder and the injection use as literals.
     */
    public final static String CANCELABLE_ARG = "cancelable";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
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
        // There is no fallback layout here. If the superclass returns null, contentView_ stays
        // null and every lookup returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the superclass already sees the injected flag.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LoadingDialogFragment_ .FragmentBuilder_ builder() {
        return new LoadingDialogFragment_ .FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when no bean was put for the class.
        return ((T)(beans_.get(beanClass)));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments, or no cancelable key, the field keeps its prior value. A key stored
        // with null sets the field to null.
        if (args_!= null) {
            if (args_.containsKey("cancelable")) {
                // getSerializable is used because the builder writes a boxed Boolean with
                // putSerializable. The cast matches that.
                cancelable = ((Boolean) args_.getSerializable("cancelable"));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<LoadingDialogFragment_ .FragmentBuilder_, LoadingDialogFragment>
    {


        @Override
        public LoadingDialogFragment build() {
            LoadingDialogFragment_ fragment_ = new LoadingDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public LoadingDialogFragment_ .FragmentBuilder_ cancelable(Boolean cancelable) {
            // Passing null still adds the key, which injection later copies as null.
            args.putSerializable("cancelable", cancelable);
            return this;
        }

    }

}
