/*
 * Wires PasswordResetFragment at runtime. onCreate fills resources, preferences, fragment
 * arguments and helper singletons before super.onCreate runs. onCreateView supplies the layout,
 * and onViewCreated then triggers onViewChanged, which looks up the views, attaches click
 * listeners and finally calls afterViews. The parent's background and UI-thread methods are
 * overridden to hand their bodies to BackgroundExecutor or UiThreadExecutor. FragmentBuilder_
 * creates instances carrying the shopName and shopId arguments.
 */
package jp.co.garnetia.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.helper.NavigationHelper_;
import jp.co.garnetia.helper.UserHelper_;
import jp.co.garnetia.service.KuraApiErrorHelper_;
import jp.co.garnetia.service.KuraApiHelper_;
import jp.co.garnetia.util.KuraPreference_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Only this subclass fills the parent's annotated fields; an instance of the parent class alone
 * would leave them null.
 */
public final class PasswordResetFragment_
    extends PasswordResetFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys must match the literal keys the builder writes and the parent field names.
     */
    public static final String SHOP_ID_ARG = "shopId";
    public static final String SHOP_NAME_ARG = "shopName";
    /**
     * Collects the listeners registered during init_ and calls them once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so that registerOnViewChangedListener inside init_
        // registers with it; the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // contentView_ is null before onCreateView and after onDestroyView, so lookups then return
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the parent supplies no view, the layout is inflated without attaching; the container
        // attaches the returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_reset_pass, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Once the view tree is gone, the content view and all view fields are cleared so the
        // fragment keeps no reference to destroyed widgets.
        super.onDestroyView();
        contentView_ = null;
        mBtnBack = null;
        et_mail_address = null;
        et_auth_code = null;
        et_password = null;
        et_password_confirm = null;
        inputPassword = null;
        inputPasswordConfirm = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        // kuraPrefs is static, so each new instance replaces the shared value with one bound to
        // its own activity.
        kuraPrefs = new KuraPreference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dialogTitleMessage = resources_.getString(R.string.dialogTitleMessage);
        email_validation_err_msg = resources_.getString(R.string.email_validation_err_msg);
        dialog_default_ok = resources_.getString(R.string.dialog_default_ok);
        dialogButtonYes = resources_.getString(R.string.dialogButtonYes);
        passwordErrorText = resources_.getString(R.string.passwordErrorText);
        passwordConfirmErrorText = resources_.getString(R.string.passwordConfirmErrorText);
        auth_validation_err_msg = resources_.getString(R.string.auth_validation_err_msg);
        // Integer resources supply the inclusive password length bounds.
        passwordMinNum = resources_.getInteger(R.integer.passwordMinNum);
        passwordMaxNum = resources_.getInteger(R.integer.passwordMaxNum);
        injectFragmentArguments_();
        // Helpers are looked up per activity through getInstance_.
        mApiHelper = KuraApiHelper_.getInstance_(getActivity());
        mErrorHelper = KuraApiErrorHelper_.getInstance_(getActivity());
        mDialogHelper = DialogHelper_.getInstance_(getActivity());
        mUserHelper = UserHelper_.getInstance_(getActivity());
        mNavigationHelper = NavigationHelper_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the view exists; the notifier then calls onViewChanged on this
        // fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PasswordResetFragment_.FragmentBuilder_ builder() {
        return new PasswordResetFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mBtnBack = hasViews.internalFindViewById(R.id.back_modal_fragment);
        et_mail_address = hasViews.internalFindViewById(R.id.et_mail_address);
        et_auth_code = hasViews.internalFindViewById(R.id.et_auth_code);
        et_password = hasViews.internalFindViewById(R.id.et_password);
        et_password_confirm = hasViews.internalFindViewById(R.id.et_password_confirm);
        View view_right_now = hasViews.internalFindViewById(R.id.tv_reset_pass_create_account);
        View view_next_mail = hasViews.internalFindViewById(R.id.fl_btn_send_mail);
        View view_signup_button = hasViews.internalFindViewById(R.id.fl_btn_go_reset_pass);
        // Each listener is attached only if its view was found, so a missing view is skipped
        // rather than causing a null dereference.
        if (mBtnBack!= null) {
            mBtnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    closeLoginFragment();
                }
            });
        }
        if (view_right_now!= null) {
            view_right_now.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    gotoCreateAccount();
                }
            });
        }
        if (view_next_mail!= null) {
            view_next_mail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    fl_btn_send_mail();
                }
            });
        }
        if (view_signup_button!= null) {
            view_signup_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    fl_btn_go_reset_pass();
                }
            });
        }
        // The alias fields point at the same widgets as et_password and et_password_confirm, and
        // they are set before afterViews uses them.
        inputPassword = ((EditText) et_password);
        inputPasswordConfirm = ((EditText) et_password_confirm);
        // Called last so that every view field afterViews touches is already bound.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // A missing key leaves the field unchanged, which is null for a new instance.
            if (args_.containsKey(SHOP_NAME_ARG)) {
                shopName = args_.getString(SHOP_NAME_ARG);
            }
            if (args_.containsKey(SHOP_ID_ARG)) {
                shopId = args_.getString(SHOP_ID_ARG);
            }
        }
    }

    @Override
    void successEmailAuth() {
        // Posts the parent body to the main thread with zero delay, because it touches views and
        // the activity.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PasswordResetFragment_.super.successEmailAuth();
            }
        }, 0);
    }

    @Override
    void sendPasswordAuth(final String email) {
        // The parent body runs on the background executor; any Throwable is passed to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PasswordResetFragment_.super.sendPasswordAuth(email);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void modifyPasswordAuth(final String authCode, final String password) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PasswordResetFragment_.super.modifyPasswordAuth(authCode, password);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void runLoginApi() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PasswordResetFragment_.super.runLoginApi();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PasswordResetFragment_.FragmentBuilder_, PasswordResetFragment>
    {


        @Override
        public PasswordResetFragment build() {
            // Builds this subclass rather than the parent, so injection and view binding take
            // place, and attaches the accumulated arguments.
            PasswordResetFragment_ fragment_ = new PasswordResetFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Setters return the builder so calls can be chained before build.
         */
        public PasswordResetFragment_.FragmentBuilder_ shopName(String shopName) {
            args.putString("shopName", shopName);
            return this;
        }

        public PasswordResetFragment_.FragmentBuilder_ shopId(String shopId) {
            args.putString("shopId", shopId);
            return this;
        }

    }

}
