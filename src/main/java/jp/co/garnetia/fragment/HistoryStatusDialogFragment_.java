/*
 * Subclass of HistoryStatusDialogFragment that supplies its view and lifecycle wiring. onCreate
 * runs init_ while this instance's OnViewChangedNotifier is the current one. onCreateView inflates
 * fragment_history_status_dialog unless the superclass returns a view, and onViewCreated then
 * notifies registered listeners. Instances come from builder(), whose Bundle becomes the new
 * fragment's arguments.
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

public final class HistoryStatusDialogFragment_
    extends HistoryStatusDialogFragment
    implements BeanHolder, HasViews
{

    /**
     * Root of the current view tree; it is null before onCreateView and after onDestroyView, and
     * internalFindViewById returns null in both cases.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This makes this instance's notifier the current one, so any listener registered during
        // init_ or super.onCreate attaches here. The previous notifier is restored afterwards so
        // other objects keep their own.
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
        // The cast is unchecked, so asking for the wrong view type fails only where the caller
        // assigns the result.
        return ((T) view);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_history_status_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after super.onViewCreated, so listeners find the new tree through
        // internalFindViewById. This class registers no listener of its own.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static HistoryStatusDialogFragment_.FragmentBuilder_ builder() {
        return new HistoryStatusDialogFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings({
        "unchecked",
        "SuspiciousMethodCalls"
    })
    public<T extends Object >T getBean(Class<T> beanClass) {
        // This returns null for any class that was never stored with putBean.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T extends Object >void putBean(Class<T> beanClass, T bean) {
        // A HashMap keeps one bean per class, so storing a second bean for the same class replaces
        // the first.
        beans_.put(beanClass, bean);
    }

    private void init_(Bundle savedInstanceState) {
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<HistoryStatusDialogFragment_.FragmentBuilder_, HistoryStatusDialogFragment>
    {


        @Override
        public HistoryStatusDialogFragment build() {
            HistoryStatusDialogFragment_ fragment_ = new HistoryStatusDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
