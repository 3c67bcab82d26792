/*
 * Wraps the error dialog fragment with view lookup, a bean map keyed by class, and a builder.
 * onCreate makes this instance's OnViewChangedNotifier the current one while init_ and the
 * superclass onCreate run, then restores the previous one. onViewCreated later tells that notifier
 * the views exist. onCreateView stores the root view so internalFindViewById can search it until
 * onDestroyView clears it.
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

public final class ErrorDialogFragment_
    extends ErrorDialogFragment
    implements HasViews, BeanHolder
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap covers both init_ and super.onCreate, so any listener registered during them
        // attaches to this fragment's notifier. Restoring it afterwards leaves the static current
        // notifier as it was for whatever runs next.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, because the lookup needs the
        // stored root.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null && !getShowsDialog()) {
            // Only used when the superclass returns no view and the fragment is not shown as a
            // dialog. attachToRoot is false because the fragment manager adds the view itself.
            contentView_ = inflater.inflate(R.layout.fragment_error_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ErrorDialogFragment_ .FragmentBuilder_ builder() {
        return new ErrorDialogFragment_ .FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when no bean is stored for the class. The unchecked cast holds because
        // putBean ties the key type to the value type.
        return ((T)(beans_.get(beanClass)));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        // A second put for the same class replaces the first bean.
        beans_.put(beanClass, bean);
    }

    private void init_(Bundle savedInstanceState) {
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ErrorDialogFragment_ .FragmentBuilder_, ErrorDialogFragment>
    {


        @Override
        public ErrorDialogFragment build() {
            // The builder's args bundle becomes the fragment arguments. No argument setters are
            // declared in this builder.
            ErrorDialogFragment_ fragment_ = new ErrorDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
