/*
 * Wires a SmartphoneOrderAgreementDialogFragment to its layout, its arguments, its helper objects
 * and its click handlers, and moves several base-class calls onto the main thread or a background
 * thread. onCreate makes this fragment's OnViewChangedNotifier current, runs init_ to read
 * arguments and obtain helpers, calls the base onCreate, and then restores the previous notifier.
 * onCreateView keeps the root view in contentView_. onViewCreated then fires onViewChanged, which
 * looks up the views, attaches the listeners and finally calls afterViews. onDestroyView clears
 * every view field. builder() returns a FragmentBuilder_ whose shopName and shopId setters fill
 * the argument bundle that injectFragmentArguments_ reads back.
 */
package jp.co.garnetia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.helper.NavigationHelper_;
import jp.co.garnetia.service.KuraApiErrorHelper_;
import jp.co.garnetia.service.KuraApiHelper_;
import jp.co.garnetia.util.KuraPreference_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SmartphoneOrderAgreementDialogFragment_
    extends SmartphoneOrderAgreementDialogFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument keys. The same literal strings appear again in injectFragmentArguments_ and in the
     * builder setters, so renaming a key means changing all three places.
     */
    public final static String SHOP_NAME_ARG = "shopName";
    public final static String SHOP_ID_ARG = "shopId";
    /**
     * Root of the view tree. It is set in onCreateView and cleared in onDestroyView, and
     * internalFindViewById returns null while it is null.
     */
    private View contentView_;
    /**
     * This fragment's own notifier. Listeners registered during init_ land here only because
     * onCreate makes it the current notifier first.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Registry behind getBean and putBean, keyed by class. Putting a second bean for the same
     * class replaces the first one.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier that was current, so it can be restored
        // afterwards. The order matters because registerOnViewChangedListener in init_ attaches to
        // whichever notifier is current at that moment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The base onCreate runs after init_, so by then the arguments have been injected and
        // every helper field is set.
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back keeps registrations made later by other components
        // out of this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // There is no view tree before onCreateView or after onDestroyView. Lookups then return
        // null, and the null checks in onViewChanged skip wiring the listeners.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base onCreateView is used as is; the layout is inflated only when
        // the base returns null. Passing false for attachToRoot leaves attaching the view to the
        // fragment machinery.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_smartphone_order_agreement_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The base onDestroyView runs while the view fields are still set, and they are nulled
        // only afterwards.
        super.onDestroyView();
        contentView_ = null;
        agreement_dialog_title = null;
        agreement_shop_name = null;
        agreement_dialog_text_top = null;
        smartphone_order_agreement_text = null;
        scan_image = null;
        btn_open_qrcode_reader = null;
        agreement_dialog_trademark = null;
        btn_go_advance_reservation = null;
        btn_close_modal = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Built from getActivity(), which must be non-null here; that is the case during onCreate
        // while the fragment is attached.
        kuraPrefs = new KuraPreference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are injected before the helpers and before the base onCreate, so shopName and
        // shopId are already set when the base class starts.
        injectFragmentArguments_();
        mNavigationHelper = NavigationHelper_.getInstance_(getActivity(), this);
        mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
        mApiHelper = KuraApiHelper_.getInstance_(getActivity(), this);
        mErrorHelper = KuraApiErrorHelper_.getInstance_(getActivity(), this);
    }

    /**
     * Typical use is builder().shopName(name).shopId(id).build().
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings({
        "unchecked"
    })
    public<T> T getBean(Class<T> clazz) {
        // Returns null for any class that was never put. The cast is unchecked, but the signature
        // of putBean ties each stored value to its key class.
        return ((T) beans_.get(clazz));
    }

    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on every listener registered in this notifier (in this file, the
        // fragment itself), after the base onViewCreated has run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the layout lacks the id. The casts assume the widget types
        // declared in the layout, and a mismatch throws ClassCastException.
        agreement_dialog_title = ((TextView) hasViews.internalFindViewById(R.id.agreement_dialog_title));
        agreement_shop_name = ((TextView) hasViews.internalFindViewById(R.id.agreement_shop_name));
        agreement_dialog_text_top = ((TextView) hasViews.internalFindViewById(R.id.agreement_dialog_text_top));
        smartphone_order_agreement_text = ((TextView) hasViews.internalFindViewById(R.id.smartphone_order_agreement_text));
        scan_image = ((ImageView) hasViews.internalFindViewById(R.id.scan_image));
        btn_open_qrcode_reader = ((ImageView) hasViews.internalFindViewById(R.id.btn_open_qrcode_reader));
        agreement_dialog_trademark = ((TextView) hasViews.internalFindViewById(R.id.agreement_dialog_trademark));
        btn_go_advance_reservation = ((ImageView) hasViews.internalFindViewById(R.id.btn_go_advance_reservation));
        btn_close_modal = ((ImageView) hasViews.internalFindViewById(R.id.btn_close_modal));
        // The wrapper view is not kept in a field; only its click listener holds on to the
        // fragment.
        final View view_rl_modal_wrapper = hasViews.internalFindViewById(R.id.rl_modal_wrapper);
        {
            // Each block binds a click only when the view was found, so a missing id leaves that
            // action silently unbound.
            View view = btn_open_qrcode_reader;
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SmartphoneOrderAgreementDialogFragment_.this.btn_open_qrcode_reader();
                    }

                }
                );
            }
        }
        {
            View view = btn_go_advance_reservation;
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SmartphoneOrderAgreementDialogFragment_.this.btn_go_advance_reservation();
                    }

                }
                );
            }
        }
        {
            View view = btn_close_modal;
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SmartphoneOrderAgreementDialogFragment_.this.btn_close_modal();
                    }

                }
                );
            }
        }
        {
            View view = ((View) view_rl_modal_wrapper);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // A tap on the modal wrapper behind the dialog goes to clickBackground.
                        SmartphoneOrderAgreementDialogFragment_.this.clickBackground();
                    }

                }
                );
            }
        }
        {
            View view = smartphone_order_agreement_text;
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SmartphoneOrderAgreementDialogFragment_.this.smartphone_order_agreement_text();
                    }

                }
                );
            }
        }
        // afterViews runs last, after every view field and listener is in place.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // If there are no arguments or a key is absent, shopName and shopId keep whatever values
        // the base fields already hold. A key that is present with a null value sets the field to
        // null.
        Bundle args = this.getArguments();
        if (args!= null) {
            if (args.containsKey("shopName")) {
                shopName = args.getString("shopName");
            }
            if (args.containsKey("shopId")) {
                shopId = args.getString("shopId");
            }
        }
    }

    @Override
    void closeFragment(final String fragmentTagName) {
        // The base closeFragment is always run through UiThreadExecutor on the main thread,
        // whichever thread calls this, with an empty id and zero delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SmartphoneOrderAgreementDialogFragment_.super.closeFragment(fragmentTagName);
            }

        }
        , 0L);
    }

    @Override
    void showConnectErrorDialog(final boolean isResError) {
        // The error dialog is shown from the main thread even when the request that failed ran on
        // a background task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SmartphoneOrderAgreementDialogFragment_.super.showConnectErrorDialog(isResError);
            }

        }
        , 0L);
    }

    @Override
    void setOrderImage() {
        // Setting the image touches views, so the base call is routed to the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SmartphoneOrderAgreementDialogFragment_.super.setOrderImage();
            }

        }
        , 0L);
    }

    @Override
    void getUserInfo() {
        // The base getUserInfo runs as a BackgroundExecutor task with an empty id and serial and
        // no delay. It therefore must not touch views directly; the main-thread wrappers above
        // exist for that.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                // Any Throwable is passed to the default uncaught exception handler instead of
                // being swallowed inside the executor task.
                try {
                    SmartphoneOrderAgreementDialogFragment_.super.getUserInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getSmartphoneOrderAuthToken(final Integer userId, final String dateOfBirth, final Integer sex, final boolean isRegister) {
        // The parameters are final so the task can capture them. The boxed userId and sex may be
        // null and are passed through unchanged.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SmartphoneOrderAgreementDialogFragment_.super.getSmartphoneOrderAuthToken(userId, dateOfBirth, sex, isRegister);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void smartphoneOrderAuth() {
        // Runs the base smartphoneOrderAuth off the main thread, with the same error forwarding as
        // the other background tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SmartphoneOrderAgreementDialogFragment_.super.smartphoneOrderAuth();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void saveCachePreOrderImageFromUrl() {
        // Runs the base image caching off the main thread, with the same error forwarding as the
        // other background tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SmartphoneOrderAgreementDialogFragment_.super.saveCachePreOrderImageFromUrl();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Fluent builder; args is the Bundle held by FragmentBuilder, and build() attaches it to the
     * fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SmartphoneOrderAgreementDialogFragment>
    {


        @Override
        public SmartphoneOrderAgreementDialogFragment build() {
            // Always creates this subclass, even though the return type is the base, so the wiring
            // above takes effect.
            SmartphoneOrderAgreementDialogFragment_ fragment_ = new SmartphoneOrderAgreementDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ shopName(String shopName) {
            // Each setter returns this for chaining. Calling a setter twice keeps only the last
            // value.
            args.putString("shopName", shopName);
            return this;
        }

        public FragmentBuilder_ shopId(String shopId) {
            args.putString("shopId", shopId);
            return this;
        }

    }

}
