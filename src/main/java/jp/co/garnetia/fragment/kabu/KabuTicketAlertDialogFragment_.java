/*
 * Subclass of KabuTicketAlertDialogFragment that inflates the dialog layout, binds its views and
 * click handlers, and builds instances carrying arguments. During onCreate, init_ registers the
 * fragment as a view-change listener on this fragment's own notifier. Later, onViewCreated fires
 * that notifier, so onViewChanged looks up the views through internalFindViewById against the
 * contentView_ saved in onCreateView. onDestroyView drops the root and every bound view reference.
 */
package jp.co.garnetia.fragment.kabu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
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

public final class KabuTicketAlertDialogFragment_ extends KabuTicketAlertDialogFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    public KabuTicketAlertDialogFragment_()
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // Route view-change registrations made during init to this fragment's notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the notifier that was active before, so registrations made after this
        // fragment's setup go back to the previous target.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id)
    {
        // Returns null before onCreateView has run or after onDestroyView has cleared the root.
        View contentView_ = this.contentView_;
        if(contentView_ == null)
            return null;
        else
            return contentView_.findViewById(id);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A view returned by the superclass takes precedence; the layout is inflated only when
        // that call returns null. Passing false keeps the inflater from attaching the view to the
        // container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if(contentView_ == null)
            contentView_ = inflater.inflate(R.layout.fragment_kabu_ticket_alert_dialog, container, false);
        return contentView_;
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        // Clearing the root makes internalFindViewById return null until a new view is created.
        contentView_ = null;
        kabuTicketAlertTitle = null;
        kabuTicketAlertContentText = null;
        kabuTicketAlertImage = null;
        kabuTicketAlertCloseImage = null;
        linearLayoutContent = null;
        checkBox = null;
    }

    private void init_(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass setup and calls onViewChanged on each registered listener,
        // this fragment included.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key)
    {
        // Returns null when no bean was stored under the key; the unchecked cast assumes putBean
        // stored a value of that class.
        return (T) beans_.get(key);
    }

    public <T> void putBean(Class<T> key, T value)
    {
        // A second put with the same key replaces the earlier value.
        beans_.put(key, value);
    }

    public void onViewChanged(HasViews hasViews)
    {
        kabuTicketAlertTitle = (TextView)hasViews.internalFindViewById(R.id.kabu_ticket_alert_title);
        kabuTicketAlertContentText = (TextView)hasViews.internalFindViewById(R.id.kabu_ticket_alert_content);
        kabuTicketAlertImage = (ImageView)hasViews.internalFindViewById(R.id.iv_kabu_ticket_alert);
        kabuTicketAlertCloseImage = (ImageView)hasViews.internalFindViewById(R.id.btn_close_modal);
        linearLayoutContent = (LinearLayout)hasViews.internalFindViewById(R.id.modal_bg_middle);
        checkBox = (CheckBox)hasViews.internalFindViewById(R.id.check_box_not_show_next_time);
        // A view id absent from the layout yields null, so the click listener is skipped instead
        // of throwing.
        if(kabuTicketAlertCloseImage != null)
            kabuTicketAlertCloseImage.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    clickClose();
                }

            });
        if(kabuTicketAlertImage != null)
            kabuTicketAlertImage.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    clickAlert();
                }

            });
        // Called last, so afterViews sees all six fields bound and both click handlers attached.
        afterViews();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, KabuTicketAlertDialogFragment>
    {

        public KabuTicketAlertDialogFragment build()
        {
            KabuTicketAlertDialogFragment_ fragment_ = new KabuTicketAlertDialogFragment_();
            // args holds whatever arguments were collected on the builder before build was called.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_()
        {
        }
    }

}
