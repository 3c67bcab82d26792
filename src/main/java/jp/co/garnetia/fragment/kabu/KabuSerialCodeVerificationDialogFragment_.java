/*
 * Connects KabuSerialCodeVerificationDialogFragment to the AndroidAnnotations runtime. onCreate
 * creates the preferences and the API, dialog and UUID helpers, registers for view notifications
 * and copies four arguments (serialCode, isMealTicket, isQrcode, route) before the parent's
 * onCreate runs. onViewChanged binds seven views from the shared kabu dialog layout, including the
 * OK button itself, then calls afterViews; no click listeners are attached here.
 * showCouponRegisterOverDialog is overridden so that the parent's version always runs on the UI
 * thread. FragmentBuilder_ fills the Bundle that injectFragmentArguments_ reads.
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
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.helper.KabuUUIDHelper_;
import jp.co.garnetia.service.KuraApiHelper_;
import jp.co.garnetia.util.KuraPreference_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KabuSerialCodeVerificationDialogFragment_
    extends KabuSerialCodeVerificationDialogFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The key strings must match between the builder setters and injectFragmentArguments_.
     */
    public final static String IS_MEAL_TICKET_ARG = "isMealTicket";
    public final static String IS_QRCODE_ARG = "isQrcode";
    public final static String ROUTE_ARG = "route";
    public final static String SERIAL_CODE_ARG = "serialCode";
    private View contentView_;
    /**
     * This notifier is held per instance and receives the listener registered in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for BeanHolder, keyed by class; unknown classes return null.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every dependency and argument field is set before super.onCreate runs, and the previous
        // notifier is restored after the parent's onCreate.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Lookups return null before onCreateView and after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The shared fragment_kabu_dialog layout is inflated only when the parent returns no
            // view.
            contentView_ = inflater.inflate(R.layout.fragment_kabu_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All seven bound views are cleared together with the root so that none of them outlives
        // the view hierarchy.
        contentView_ = null;
        this.dialogTitle = null;
        this.dialogContent = null;
        this.dialogSerialCode = null;
        this.dialogSubContent = null;
        this.dialogCloseBtn = null;
        this.dialogOkBtn = null;
        this.dialogOkBtnTxt = null;
    }

    private void init_(Bundle savedInstanceState) {
        // All four dependencies are created from getActivity(); the fragment is attached at this
        // point in onCreate.
        kuraPrefs = new KuraPreference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mApiHelper = KuraApiHelper_.getInstance_(getActivity(), this);
        mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
        mKabuUUIDHelper = KabuUUIDHelper_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are bound only after the parent's onViewCreated returns.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static KabuSerialCodeVerificationDialogFragment_ .FragmentBuilder_ builder() {
        return new KabuSerialCodeVerificationDialogFragment_ .FragmentBuilder_();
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
        dialogTitle = ((TextView) hasViews.internalFindViewById(R.id.tv_kabu_dialog_title));
        dialogContent = ((TextView) hasViews.internalFindViewById(R.id.tv_kabu_dialog_content_1));
        // The second content TextView is stored as dialogSerialCode; any id missing from the
        // layout leaves its field null.
        dialogSerialCode = ((TextView) hasViews.internalFindViewById(R.id.tv_kabu_dialog_content_2));
        dialogSubContent = ((TextView) hasViews.internalFindViewById(R.id.tv_kabu_dialog_content_3));
        dialogCloseBtn = ((LinearLayout) hasViews.internalFindViewById(R.id.btn_kabu_dialog_no_btn));
        // The OK button is bound as a field rather than given a listener, so any click handling
        // for it must be set elsewhere, for example in afterViews.
        dialogOkBtn = ((LinearLayout) hasViews.internalFindViewById(R.id.btn_kabu_dialog_ok_btn));
        dialogOkBtnTxt = ((TextView) hasViews.internalFindViewById(R.id.btn_kabu_dialog_ok_btn_txt));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(SERIAL_CODE_ARG)) {
                // A key stored with a null string yields null here; an absent key leaves the
                // parent's default.
                serialCode = args.getString(SERIAL_CODE_ARG);
            }
            if (args.containsKey(IS_MEAL_TICKET_ARG)) {
                isMealTicket = args.getBoolean(IS_MEAL_TICKET_ARG);
            }
            if (args.containsKey(IS_QRCODE_ARG)) {
                isQrcode = args.getBoolean(IS_QRCODE_ARG);
            }
            if (args.containsKey(ROUTE_ARG)) {
                route = args.getString(ROUTE_ARG);
            }
        }
    }

    @Override
    void showCouponRegisterOverDialog(final String message) {
        // The parent's method is posted to the UI thread with zero delay, so callers on any thread
        // can invoke it, and the dialog runs on the UI thread. The message is captured as final
        // for the Runnable.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The qualified super call reaches the parent's implementation and not this
                // override, which would otherwise post the task again without end.
                KabuSerialCodeVerificationDialogFragment_ .super.showCouponRegisterOverDialog(message);
            }

        }
        , 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<KabuSerialCodeVerificationDialogFragment_ .FragmentBuilder_, KabuSerialCodeVerificationDialogFragment>
    {


        @Override
        public KabuSerialCodeVerificationDialogFragment build() {
            // build creates the subclass so that injection runs; the builder's Bundle becomes the
            // fragment arguments.
            KabuSerialCodeVerificationDialogFragment_ fragment_ = new KabuSerialCodeVerificationDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter returns the builder, e.g.
         * builder().serialCode(code).isQrcode(true).route(r).build() stores three of the four
         * keys, and the unset one keeps the parent's default.
         */
        public KabuSerialCodeVerificationDialogFragment_ .FragmentBuilder_ serialCode(String serialCode) {
            args.putString(SERIAL_CODE_ARG, serialCode);
            return this;
        }

        public KabuSerialCodeVerificationDialogFragment_ .FragmentBuilder_ isMealTicket(boolean isMealTicket) {
            args.putBoolean(IS_MEAL_TICKET_ARG, isMealTicket);
            return this;
        }

        public KabuSerialCodeVerificationDialogFragment_ .FragmentBuilder_ isQrcode(boolean isQrcode) {
            args.putBoolean(IS_QRCODE_ARG, isQrcode);
            return this;
        }

        public KabuSerialCodeVerificationDialogFragment_ .FragmentBuilder_ route(String route) {
            args.putString(ROUTE_ARG, route);
            return this;
        }

    }

}
