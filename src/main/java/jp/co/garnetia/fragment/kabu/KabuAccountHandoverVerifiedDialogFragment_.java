/*
 * Connects KabuAccountHandoverVerifiedDialogFragment to the AndroidAnnotations runtime. It copies
 * the hasTicket and hasMealTicket flags from the fragment arguments into parent fields, inflates
 * the shared kabu dialog layout when the parent supplies no view, binds the dialog's text views
 * and close button, and sends OK button clicks to clickCloseInfoVerifiedDialog. The lifecycle
 * fixes the order: onCreate registers this object and injects the arguments, onCreateView keeps
 * the root view, and onViewCreated fires the notifier so that onViewChanged finds views in that
 * root and then calls afterViews. FragmentBuilder_ writes the flags into the arguments Bundle that
 * injectFragmentArguments_ later reads.
 */
package jp.co.garnetia.fragment.kabu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

public final class KabuAccountHandoverVerifiedDialogFragment_
    extends KabuAccountHandoverVerifiedDialogFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These Bundle keys are shared by FragmentBuilder_, which writes them, and
     * injectFragmentArguments_, which reads them, so both sides must use the same strings.
     */
    public final static String HAS_MEAL_TICKET_ARG = "hasMealTicket";
    public final static String HAS_TICKET_ARG = "hasTicket";
    private View contentView_;
    /**
     * This notifier belongs to this instance and collects the listeners registered while it is the
     * current notifier during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for BeanHolder, keyed by class; getBean returns null for any class that was
     * never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is swapped in so that init_ registers the listener on it, and
        // the previous notifier is restored afterwards. init_ runs before super.onCreate, so the
        // parent already sees the injected flags.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no root, so every lookup returns
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may build its own view; fragment_kabu_dialog is inflated only when the parent
        // returns null. attachToRoot is false because the fragment manager attaches the view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_kabu_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are cleared so that the destroyed hierarchy is not kept alive while the
        // fragment instance outlives its view.
        contentView_ = null;
        this.dialogTitle = null;
        this.dialogContent = null;
        this.dialogContent2 = null;
        this.dialogContent3 = null;
        this.dialogCloseBtn = null;
        this.dialogOkBtnTxt = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after the parent's onViewCreated and triggers onViewChanged, because init_
        // registered this object as a listener.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static KabuAccountHandoverVerifiedDialogFragment_ .FragmentBuilder_ builder() {
        return new KabuAccountHandoverVerifiedDialogFragment_ .FragmentBuilder_();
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
        // Each cast assumes the widget type in the layout; an id absent from the layout leaves the
        // field null.
        dialogTitle = ((TextView) hasViews.internalFindViewById(R.id.tv_kabu_dialog_title));
        dialogContent = ((TextView) hasViews.internalFindViewById(R.id.tv_kabu_dialog_content_1));
        dialogContent2 = ((TextView) hasViews.internalFindViewById(R.id.tv_kabu_dialog_content_2));
        dialogContent3 = ((TextView) hasViews.internalFindViewById(R.id.tv_kabu_dialog_content_3));
        dialogCloseBtn = ((LinearLayout) hasViews.internalFindViewById(R.id.btn_kabu_dialog_no_btn));
        dialogOkBtnTxt = ((TextView) hasViews.internalFindViewById(R.id.btn_kabu_dialog_ok_btn_txt));
        {
            View view = hasViews.internalFindViewById(R.id.btn_kabu_dialog_ok_btn);
            // The click handler is attached only when the layout contains the OK button.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        KabuAccountHandoverVerifiedDialogFragment_ .this.clickCloseInfoVerifiedDialog();
                    }

                }
                );
            }
        }
        // afterViews runs only after every field is bound and the listener is attached, so it can
        // rely on them.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // A missing key leaves the field at the default declared in the parent class.
        if (args!= null) {
            if (args.containsKey(HAS_TICKET_ARG)) {
                hasTicket = args.getBoolean(HAS_TICKET_ARG);
            }
            if (args.containsKey(HAS_MEAL_TICKET_ARG)) {
                hasMealTicket = args.getBoolean(HAS_MEAL_TICKET_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<KabuAccountHandoverVerifiedDialogFragment_ .FragmentBuilder_, KabuAccountHandoverVerifiedDialogFragment>
    {


        @Override
        public KabuAccountHandoverVerifiedDialogFragment build() {
            // The subclass is instantiated, not the parent, so that argument injection and view
            // binding happen; the builder's Bundle becomes the fragment arguments.
            KabuAccountHandoverVerifiedDialogFragment_ fragment_ = new KabuAccountHandoverVerifiedDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Setters return the builder for chaining, e.g.
         * builder().hasTicket(true).hasMealTicket(false).build() stores both booleans under their
         * keys.
         */
        public KabuAccountHandoverVerifiedDialogFragment_ .FragmentBuilder_ hasTicket(boolean hasTicket) {
            args.putBoolean(HAS_TICKET_ARG, hasTicket);
            return this;
        }

        public KabuAccountHandoverVerifiedDialogFragment_ .FragmentBuilder_ hasMealTicket(boolean hasMealTicket) {
            args.putBoolean(HAS_MEAL_TICKET_ARG, hasMealTicket);
            return this;
        }

    }

}
