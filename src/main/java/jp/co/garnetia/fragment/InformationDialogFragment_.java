/*
 * Binds the information dialog's views and click handlers once its view is ready. During onCreate,
 * init_ registers the fragment as a listener on its own notifier. onViewCreated's notification
 * then calls back into onViewChanged, which looks up the title, image layout and scroll view,
 * wires the close, contents and background clicks, and finally calls afterViews. onDestroyView
 * drops every bound view so none outlives its layout.
 */
package jp.co.garnetia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.view.MaxHeightScrollView;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InformationDialogFragment_
    extends InformationDialogFragment
    implements HasViews, OnViewChangedListener, BeanHolder
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run while the swap is active, since its registration goes to whichever
        // notifier is current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the layout exists or after it is destroyed. In that case
        // onViewChanged would bind null fields and attach no listeners.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to fragment_information_dialog whenever the superclass supplies no view,
        // whether or not the fragment is shown as a dialog.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_information_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing these fields keeps no references to the old layout. The next onViewChanged
        // binds them afresh against the new view.
        mDialogTitle = null;
        mImageLayout = null;
        mScrollView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged through the listener registered in init_, after the superclass
        // has handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static InformationDialogFragment_ .FragmentBuilder_ builder() {
        return new InformationDialogFragment_ .FragmentBuilder_();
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
        mDialogTitle = ((TextView) hasViews.internalFindViewById(R.id.information_dialog_title));
        mImageLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.modal_image_contents));
        mScrollView = ((MaxHeightScrollView) hasViews.internalFindViewById(R.id.modal_scroll_view));
        // These three views are needed only for their click listeners, so they are kept in locals
        // rather than fields.
        View view_btn_close_modal = hasViews.internalFindViewById(R.id.btn_close_modal);
        View view_information_dialog_contents = hasViews.internalFindViewById(R.id.information_dialog_contents);
        View view_rl_modal_bg_wrapper = hasViews.internalFindViewById(R.id.rl_modal_bg_wrapper);
        // Each listener is set only when its id exists in the inflated layout. A missing view is
        // skipped without error.
        if (view_btn_close_modal!= null) {
            view_btn_close_modal.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    InformationDialogFragment_.this.clickClose();
                }

            }
            );
        }
        // Clicks on the contents area go to clickForeground, separately from the background
        // wrapper's clickBackground.
        if (view_information_dialog_contents!= null) {
            view_information_dialog_contents.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    InformationDialogFragment_.this.clickForeground();
                }

            }
            );
        }
        if (view_rl_modal_bg_wrapper!= null) {
            view_rl_modal_bg_wrapper.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    InformationDialogFragment_.this.clickBackground();
                }

            }
            );
        }
        // Runs last, so afterViews can rely on the bound fields and the click listeners.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<InformationDialogFragment_ .FragmentBuilder_, InformationDialogFragment>
    {


        @Override
        public InformationDialogFragment build() {
            InformationDialogFragment_ fragment_ = new InformationDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
