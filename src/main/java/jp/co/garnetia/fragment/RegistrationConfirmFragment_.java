/*
 * Prepares a RegistrationConfirmFragment for use. In onCreate it reads string resources, copies
 * Bundle arguments into the parent's fields and gets helper instances, all before the parent's
 * onCreate runs. In onCreateView it uses the parent's view, or inflates
 * fragment_registration_confirm when the parent returns none. In onViewCreated it looks up the
 * child views, attaches click handlers and then calls afterViews. The four API/sync methods run
 * the parent's versions on BackgroundExecutor, and onSuccessChange runs its parent version on the
 * main thread. FragmentBuilder_ writes the same argument keys the fragment reads back, so a
 * fragment made through builder() arrives already configured.
 */
package jp.co.garnetia.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.helper.KabuUUIDHelper_;
import jp.co.garnetia.helper.NavigationHelper_;
import jp.co.garnetia.helper.RegisterPushSdkHelper_;
import jp.co.garnetia.helper.UserHelper_;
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

public final class RegistrationConfirmFragment_
    extends RegistrationConfirmFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument keys for the Bundle. injectFragmentArguments_ and FragmentBuilder_ repeat these
     * strings as literals instead of using the constants, so a renamed key must be changed in all
     * three places.
     */
    public static final String DATE_OF_BIRTH_ARG = "date_of_birth";
    public static final String EMAIL_ARG = "email";
    public static final String IS_HAS_CALL_NAME_ARG = "isHasCallName";
    public static final String MAIL_MAGAZINE_ARG = "mailMagazine";
    public static final String M_SCREEN_NAME_VALUE_ARG = "mScreenNameValue";
    public static final String NAME_ARG = "name";
    public static final String PASSWORD_ARG = "password";
    public static final String REGIST_MODE_ARG = "registMode";
    public static final String RESERVATION_TYPE_ARG = "reservationType";
    public static final String SEX_ARG = "sex";
    public static final String SHOP_ID_ARG = "shopId";
    public static final String SHOP_NAME_ARG = "shopName";
    public static final String ZIP_CODE_ARG = "zip_code";
    /**
     * Notifier owned by this instance. onCreate makes it the current notifier, so the registration
     * in init_ lands here, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView. internalFindViewById searches only inside it, so lookups yield
     * null before onCreateView and after onDestroyView.
     */
    private View contentView_;
    /**
     * Beans stored by class for getBean and putBean. A second putBean with the same class replaces
     * the first entry.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the parent's onCreate already finds the arguments,
        // strings and helpers in its fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // The cast to T is unchecked. A mismatch with the real view type shows up as a
        // ClassCastException at the caller's assignment, not here.
        return ((T) contentView_ == null ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only when the parent supplied no view. attachToRoot is false
        // because the framework adds the returned view to the container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_registration_confirm, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // After the parent's teardown, every view reference is dropped, so a fragment kept without
        // a view holds no detached views. onViewChanged assigns them again when a new view is
        // created.
        super.onDestroyView();
        contentView_ = null;
        mBtnBack = null;
        mScrollInner = null;
        tv_login_id = null;
        tv_password = null;
        tv_user_name = null;
        tv_zip_code = null;
        tv_user_sex = null;
        tv_birthday = null;
        btnGoRegistration = null;
        tv_ttl_registration = null;
        tv_btn_go_registration = null;
        tv_regi_note = null;
        llTtlMailMagazine = null;
        llMailMagazineWrapper = null;
        tvMailMagazine = null;
    }

    /**
     * Order matters here: preferences and strings come first, then arguments, then helpers.
     * getActivity() must be non-null, which holds when this is called from onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        kuraPrefs = new KuraPreference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        registSuccessTitle = resources_.getString(R.string.registSuccessTitle);
        registSuccessBody = resources_.getString(R.string.registSuccessBody);
        duplicationTitleError = resources_.getString(R.string.duplicationTitleError);
        duplicationTextBody = resources_.getString(R.string.duplicationTextBody);
        dialogButtonYes = resources_.getString(R.string.dialogButtonYes);
        registErrorTitle = resources_.getString(R.string.registErrorTitle);
        registErrorTextBody = resources_.getString(R.string.registErrorTextBody);
        textCheckCallName = resources_.getString(R.string.text_check_call_name);
        // Arguments are read after the strings and before the helpers, while still inside
        // onCreate.
        injectFragmentArguments_();
        mApiHelper = KuraApiHelper_.getInstance_(getActivity(), this);
        mErrorHelper = KuraApiErrorHelper_.getInstance_(getActivity(), this);
        mUserHelper = UserHelper_.getInstance_(getActivity(), this);
        mNavigationHelper = NavigationHelper_.getInstance_(getActivity(), this);
        mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
        mRegiPushHelper = RegisterPushSdkHelper_.getInstance_(getActivity(), this);
        mKabuUUIDHelper = KabuUUIDHelper_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent's onViewCreated runs first; binding, click handlers and afterViews follow.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when no bean was stored for the class. The cast to T is unchecked.
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Any lookup returns null when the id is not in the inflated layout. Click handlers are
     * therefore attached only to views that were found. afterViews runs last, so it sees every
     * field bound and every handler in place.
     */
    public void onViewChanged(HasViews hasViews) {
        mBtnBack = ((ImageView) hasViews.internalFindViewById(R.id.back_modal_fragment));
        mScrollInner = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_scroll_inner));
        tv_login_id = ((TextView) hasViews.internalFindViewById(R.id.tv_login_id));
        tv_password = ((TextView) hasViews.internalFindViewById(R.id.tv_password));
        tv_user_name = ((TextView) hasViews.internalFindViewById(R.id.tv_user_name));
        tv_zip_code = ((TextView) hasViews.internalFindViewById(R.id.tv_zip_code));
        tv_user_sex = ((TextView) hasViews.internalFindViewById(R.id.tv_user_sex));
        tv_birthday = ((TextView) hasViews.internalFindViewById(R.id.tv_birthday));
        btnGoRegistration = ((FrameLayout) hasViews.internalFindViewById(R.id.fl_btn_go_registration));
        tv_ttl_registration = ((TextView) hasViews.internalFindViewById(R.id.tv_ttl_registration));
        tv_btn_go_registration = ((TextView) hasViews.internalFindViewById(R.id.tv_btn_go_registration));
        tv_regi_note = ((TextView) hasViews.internalFindViewById(R.id.tv_regi_note));
        llTtlMailMagazine = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_ttl_mail_magazine));
        llMailMagazineWrapper = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_mail_magazine_wrapper));
        tvMailMagazine = ((TextView) hasViews.internalFindViewById(R.id.tv_mail_magazine));
        // The modification button is only a click target, so it is held in a local instead of a
        // field.
        View view_tv_btn_modification = hasViews.internalFindViewById(R.id.tv_btn_modification);
        if (btnGoRegistration!= null) {
            btnGoRegistration.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegistrationConfirmFragment_.this.clickRegistration();
                }

            });
        }
        if (view_tv_btn_modification!= null) {
            view_tv_btn_modification.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegistrationConfirmFragment_.this.clickModification();
                }

            });
        }
        if (mBtnBack!= null) {
            mBtnBack.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegistrationConfirmFragment_.this.backLoginFragment();
                }

            });
        }
        afterViews();
    }

    /**
     * Only keys that are present overwrite fields. For example, if only email and password were
     * set, the other eleven fields keep their initial values from the parent. With no arguments at
     * all, nothing changes.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey("reservationType")) {
                reservationType = args.getString("reservationType");
            }
            if (args.containsKey("shopName")) {
                shopName = args.getString("shopName");
            }
            if (args.containsKey("shopId")) {
                shopId = args.getString("shopId");
            }
            if (args.containsKey("registMode")) {
                registMode = args.getString("registMode");
            }
            if (args.containsKey("email")) {
                email = args.getString("email");
            }
            if (args.containsKey("password")) {
                password = args.getString("password");
            }
            if (args.containsKey("name")) {
                name = args.getString("name");
            }
            if (args.containsKey("zip_code")) {
                zip_code = args.getString("zip_code");
            }
            if (args.containsKey("sex")) {
                sex = args.getString("sex");
            }
            if (args.containsKey("date_of_birth")) {
                date_of_birth = args.getString("date_of_birth");
            }
            if (args.containsKey("mailMagazine")) {
                mailMagazine = args.getString("mailMagazine");
            }
            if (args.containsKey("mScreenNameValue")) {
                mScreenNameValue = args.getString("mScreenNameValue");
            }
            if (args.containsKey("isHasCallName")) {
                // Read with getBoolean to match putBoolean in the builder. If the key holds
                // another type, Bundle returns false.
                isHasCallName = args.getBoolean("isHasCallName");
            }
        }
    }

    void onSuccessChange() {
        // Queues the parent's onSuccessChange on the main thread with no delay. The caller returns
        // at once, and the work runs later even when it was called from the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RegistrationConfirmFragment_.super.onSuccessChange();
            }

        }, 0L);
    }

    void runCreateApi() {
        // Runs the parent's runCreateApi on a background thread, so the caller does not wait for
        // it. Any Throwable is handed to the default uncaught exception handler instead of
        // stopping silently inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RegistrationConfirmFragment_.super.runCreateApi();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Same pattern as runCreateApi: the parent's runChangeApi runs off the calling thread, and
     * failures go to the default uncaught exception handler.
     */
    void runChangeApi() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RegistrationConfirmFragment_.super.runChangeApi();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The parent's runLoginApi runs on a background thread. The calling thread continues at once,
     * and any Throwable goes to the default uncaught handler.
     */
    void runLoginApi() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RegistrationConfirmFragment_.super.runLoginApi();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The parent's syncUserInfo runs in the background. Its failures are forwarded to the default
     * uncaught exception handler rather than returned to the caller.
     */
    void syncUserInfo() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RegistrationConfirmFragment_.super.syncUserInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builder for the fragment. Each setter writes one key into the inherited args Bundle and
     * returns this for chaining, and build hands that Bundle to a new instance.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, RegistrationConfirmFragment>
    {


        @Override
        public RegistrationConfirmFragment build() {
            RegistrationConfirmFragment_ fragment_ = new RegistrationConfirmFragment_();
            // Arguments are set before the fragment is attached. onCreate then reads them through
            // injectFragmentArguments_, and Android keeps them when it recreates the fragment.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ reservationType(String reservationType) {
            args.putString("reservationType", reservationType);
            return this;
        }

        public FragmentBuilder_ shopName(String shopName) {
            args.putString("shopName", shopName);
            return this;
        }

        public FragmentBuilder_ shopId(String shopId) {
            args.putString("shopId", shopId);
            return this;
        }

        public FragmentBuilder_ registMode(String registMode) {
            args.putString("registMode", registMode);
            return this;
        }

        public FragmentBuilder_ email(String email) {
            args.putString("email", email);
            return this;
        }

        public FragmentBuilder_ password(String password) {
            args.putString("password", password);
            return this;
        }

        public FragmentBuilder_ name(String name) {
            args.putString("name", name);
            return this;
        }

        public FragmentBuilder_ zip_code(String zip_code) {
            args.putString("zip_code", zip_code);
            return this;
        }

        public FragmentBuilder_ sex(String sex) {
            args.putString("sex", sex);
            return this;
        }

        public FragmentBuilder_ date_of_birth(String date_of_birth) {
            args.putString("date_of_birth", date_of_birth);
            return this;
        }

        public FragmentBuilder_ mailMagazine(String mailMagazine) {
            args.putString("mailMagazine", mailMagazine);
            return this;
        }

        public FragmentBuilder_ mScreenNameValue(String mScreenNameValue) {
            args.putString("mScreenNameValue", mScreenNameValue);
            return this;
        }

        /**
         * Stored with putBoolean so that getBoolean in injectFragmentArguments_ reads back the
         * same type. The other setters all store Strings.
         */
        public FragmentBuilder_ isHasCallName(boolean isHasCallName) {
            args.putBoolean("isHasCallName", isHasCallName);
            return this;
        }

    }

}
