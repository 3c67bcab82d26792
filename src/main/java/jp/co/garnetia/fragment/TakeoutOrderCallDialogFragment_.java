/*
 * Wires a TakeoutOrderCallDialogFragment to its layout and to four string arguments (title,
 * message, linkUrl, additionalMessage), and binds four click areas to the base-class handlers.
 * There are no helpers, preferences or background tasks here. onCreate makes this fragment's
 * notifier current while init_ registers the listener and injects the arguments, and restores the
 * previous notifier after the base onCreate. onViewCreated then fires onViewChanged, which fills
 * four view fields, binds the clicks and calls afterViews. onDestroyView clears those fields.
 */
package jp.co.garnetia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TakeoutOrderCallDialogFragment_
    extends TakeoutOrderCallDialogFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument keys, repeated as literal strings in injectFragmentArguments_ and in the builder
     * setters.
     */
    public final static String TITLE_ARG = "title";
    public final static String MESSAGE_ARG = "message";
    public final static String LINK_URL_ARG = "linkUrl";
    public final static String ADDITIONAL_MESSAGE_ARG = "additionalMessage";
    /**
     * Root view from onCreateView. While it is null, internalFindViewById returns null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must surround init_, because init_ registers this fragment with whichever
        // notifier is current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The layout is inflated only when the base onCreateView returns null.
            contentView_ = inflater.inflate(R.layout.fragment_takeout_order_call_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears the four view fields after the base teardown. The click-only views were never
        // stored in fields, so they need no clearing.
        super.onDestroyView();
        contentView_ = null;
        mTvDialogTitle = null;
        mTvDialogMessage = null;
        mLlAdditionalMessage = null;
        mTvDialogAdditionalMessage = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Init only registers the listener and injects the arguments; nothing else is prepared
        // before the base onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings({
        "unchecked"
    })
    public<T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged once the base onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups return null for ids absent from the layout. The casts assume the widget types
        // declared in the layout.
        mTvDialogTitle = ((TextView) hasViews.internalFindViewById(R.id.takeout_order_call_dialog_title));
        mTvDialogMessage = ((TextView) hasViews.internalFindViewById(R.id.takeout_order_call_dialog_message));
        mLlAdditionalMessage = ((LinearLayout) hasViews.internalFindViewById(R.id.additional_message_layout));
        mTvDialogAdditionalMessage = ((TextView) hasViews.internalFindViewById(R.id.takeout_order_call_dialog_additional_message));
        // Four views are fetched only to attach clicks: confirm, close, the dialog contents and
        // the background wrapper.
        final View view_btn_order_confirm_modal = hasViews.internalFindViewById(R.id.btn_order_confirm_modal);
        final View view_btn_close_modal = hasViews.internalFindViewById(R.id.btn_close_modal);
        final View view_takeout_order_call_dialog_contents = hasViews.internalFindViewById(R.id.takeout_order_call_dialog_contents);
        final View view_rl_modal_bg_wrapper = hasViews.internalFindViewById(R.id.rl_modal_bg_wrapper);
        {
            View view = ((View) view_btn_order_confirm_modal);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TakeoutOrderCallDialogFragment_.this.clickOrderConfirm();
                    }

                }
                );
            }
        }
        {
            View view = ((View) view_btn_close_modal);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TakeoutOrderCallDialogFragment_.this.clickClose();
                    }

                }
                );
            }
        }
        {
            // The dialog contents get their own handler, clickForeground, separate from the
            // wrapper's clickBackground.
            View view = ((View) view_takeout_order_call_dialog_contents);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TakeoutOrderCallDialogFragment_.this.clickForeground();
                    }

                }
                );
            }
        }
        {
            View view = ((View) view_rl_modal_bg_wrapper);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TakeoutOrderCallDialogFragment_.this.clickBackground();
                    }

                }
                );
            }
        }
        // afterViews runs after every field and listener is set.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // Each key is applied only if present. A key present with a null value sets the field to
        // null, while an absent key leaves the field unchanged.
        Bundle args = this.getArguments();
        if (args!= null) {
            if (args.containsKey("title")) {
                title = args.getString("title");
            }
            if (args.containsKey("message")) {
                message = args.getString("message");
            }
            if (args.containsKey("linkUrl")) {
                linkUrl = args.getString("linkUrl");
            }
            if (args.containsKey("additionalMessage")) {
                additionalMessage = args.getString("additionalMessage");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TakeoutOrderCallDialogFragment>
    {


        @Override
        public TakeoutOrderCallDialogFragment build() {
            // Always builds this subclass, so the argument injection and view wiring above apply.
            TakeoutOrderCallDialogFragment_ fragment_ = new TakeoutOrderCallDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            // Each setter stores one string in the shared bundle and returns this for chaining; a
            // repeated call overwrites the earlier value.
            args.putString("title", title);
            return this;
        }

        public FragmentBuilder_ message(String message) {
            args.putString("message", message);
            return this;
        }

        public FragmentBuilder_ linkUrl(String linkUrl) {
            args.putString("linkUrl", linkUrl);
            return this;
        }

        public FragmentBuilder_ additionalMessage(String additionalMessage) {
            args.putString("additionalMessage", additionalMessage);
            return this;
        }

    }

}
