/*
 * Extends the registration fragment and connects it to Android and the AndroidAnnotations runtime.
 * During onCreate it loads string and integer resources, reads fragment arguments and obtains
 * helper instances. Once the view exists, onViewChanged looks up every view field and attaches
 * click, touch and focus listeners, then calls afterViews. Some parent methods are overridden so
 * the parent's body runs later on the UI thread or on a background executor. The nested builder
 * puts arguments into a Bundle under the same keys that the argument injection reads back.
 */
package jp.co.garnetia.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.helper.NavigationHelper_;
import jp.co.garnetia.helper.UserHelper_;
import jp.co.garnetia.model.api.Me;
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

/**
 * Every framework callback here calls super and adds wiring around it, so the parent's logic stays
 * in RegistrationFragment. The view fields it assigns and clears are declared in the parent.
 */
public final class RegistrationFragment_
    extends RegistrationFragment
    implements HasViews, OnViewChangedListener, BeanHolder
{

    /**
     * These key strings must match the literals that FragmentBuilder_ writes, or
     * injectFragmentArguments_ will not find the values.
     */
    public final static String RESERVATION_TYPE_ARG = "reservationType";
    public final static String SHOP_NAME_ARG = "shopName";
    public final static String SHOP_ID_ARG = "shopId";
    public final static String REGIST_MODE_ARG = "registMode";
    public final static String M_SCREEN_NAME_VALUE_ARG = "mScreenNameValue";
    public final static String IS_HAS_CALL_NAME_ARG = "isHasCallName";
    /**
     * Root view returned by the parent's onCreateView. internalFindViewById searches it, and
     * onDestroyView sets it back to null.
     */
    private View contentView_;
    /**
     * Collects the listeners registered while onCreate has this notifier installed, and notifies
     * them once the view is created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean lookup table for the BeanHolder interface, keyed by class. A second putBean with the
     * same class replaces the earlier bean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier as the current one, so the
        // registerOnViewChangedListener call inside init_ registers on it. The previous notifier
        // is put back afterwards, so later registrations elsewhere are not attached to this
        // fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so resources, preferences, arguments and helpers are
        // already assigned when the parent's onCreate body runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has run or after onDestroyView. onViewChanged relies on
        // this and skips listener setup for any missing view.
        if (contentView_ == null) {
            return null;
        }
        // The cast is unchecked. A wrong view type only fails with ClassCastException when the
        // caller assigns the result to a typed field.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the inflated root so later id lookups search only this fragment's hierarchy.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // After the parent finishes tearing down, every view reference is cleared so the fragment
        // does not keep the destroyed hierarchy. These fields stay null until onViewChanged runs
        // again for a new view.
        super.onDestroyView();
        contentView_ = null;
        rl_registration_main = null;
        ll_change_info_main = null;
        mBtnClose = null;
        tv_ahamo_link = null;
        et_login_id = null;
        tv_login_id = null;
        et_password = null;
        et_password_confirm = null;
        et_user_name = null;
        et_zip_code = null;
        radio_female = null;
        radio_male = null;
        ll_spnner_year_wrapper = null;
        ll_spnner_month_wrapper = null;
        ll_spnner_date_wrapper = null;
        sp_birthday_year = null;
        sp_birthday_month = null;
        sp_birthday_date = null;
        iv_change_birthday = null;
        iv_btn_go_confirm_bg = null;
        // inputPassword and inputPasswordConfirm refer to the same EditTexts as et_password and
        // et_password_confirm, so they are cleared as well.
        inputPassword = null;
        mShowPassword = null;
        inputPasswordConfirm = null;
        mShowConfirmPassword = null;
        ll_edit_text_login_id_wrapper = null;
        ll_edit_text_password_wrapper = null;
        tv_check_result_duplicate_login_id_ok = null;
        tv_check_result_duplicate_login_id_ng = null;
        fl_btn_go_regist_confirm = null;
        radioReceive = null;
        radioNotReceive = null;
        passwordLengthErrorMessage = null;
        passwordStrengthProgressBar = null;
        passwordStrengthText = null;
        passwordStrengthLevel = null;
        passwordValidCharacterCountOn = null;
        passwordValidCharacterCountOff = null;
        passwordValidCharacterTypeOn = null;
        passwordValidCharacterTypeOff = null;
        passwordRequiredCharacterTypeOn = null;
        passwordRequiredCharacterTypeOff = null;
        passwordInvalidWordOn = null;
        passwordInvalidWordOff = null;
        consent_text_view = null;
    }

    /**
     * Requires an attached activity, because getActivity() is dereferenced at once. This is met
     * when onCreate calls it.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getActivity().getResources();
        kuraPrefs = new KuraPreference_(getActivity());
        // At this point the current notifier is onViewChangedNotifier_, which onCreate installed.
        // This registration is what later routes notifyViewChanged to onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dialogTitleMessage = resources_.getString(R.string.dialogTitleMessage);
        dialogBodyText = resources_.getString(R.string.dialogBodyText);
        loginIDOverLapErrorText = resources_.getString(R.string.loginIDOverLapErrorText);
        passwordErrorText = resources_.getString(R.string.passwordErrorText);
        passwordConfirmErrorText = resources_.getString(R.string.passwordConfirmErrorText);
        zipCodeErrorText = resources_.getString(R.string.zipCodeErrorText);
        birthdayErrorText = resources_.getString(R.string.birthdayErrorText);
        dialogButtonYes = resources_.getString(R.string.dialogButtonYes);
        // The login id, password and user name length limits come from integer resources and are
        // fixed for the fragment's lifetime.
        loginIdMinNum = resources_.getInteger(R.integer.loginIdMinNum);
        loginIdMaxNum = resources_.getInteger(R.integer.loginIdMaxNum);
        passwordMinNum = resources_.getInteger(R.integer.passwordMinNum);
        passwordMaxNum = resources_.getInteger(R.integer.passwordMaxNum);
        userNameMaxNum = resources_.getInteger(R.integer.userNameMaxNum);
        // Arguments are read after the resource values and before the helpers are obtained.
        // Arguments only overwrite the fields they name.
        injectFragmentArguments_();
        // Each helper is fetched with the activity as context and this fragment as the root
        // object.
        mApiHelper = KuraApiHelper_.getInstance_(getActivity(), this);
        mErrorHelper = KuraApiErrorHelper_.getInstance_(getActivity(), this);
        mUserHelper = UserHelper_.getInstance_(getActivity(), this);
        mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
        mNavigationHelper = NavigationHelper_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies after the parent's onViewCreated. contentView_ is already set because
        // onCreateView runs before onViewCreated, so each lookup in onViewChanged searches the new
        // hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RegistrationFragment_.FragmentBuilder_ builder() {
        // Returns a new builder on each call. Arguments set on one builder do not carry over to
        // another.
        return new RegistrationFragment_.FragmentBuilder_();
    }

    public <T extends Object> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never passed to putBean. The cast is unchecked.
        return ((T) beans_.get(beanClass));
    }

    public <T extends Object> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Binds each view field to the view with the given id in the current hierarchy. A field is
     * null when the layout lacks that id. Some fields use ids that differ from their names, for
     * example mBtnClose reads close_modal_fragment and passwordLengthErrorMessage reads
     * tv_check_password_length.
     */
    public void onViewChanged(HasViews hasViews) {
        rl_registration_main = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_registration_main));
        ll_change_info_main = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_change_info_main));
        mBtnClose = ((ImageView) hasViews.internalFindViewById(R.id.close_modal_fragment));
        tv_ahamo_link = ((TextView) hasViews.internalFindViewById(R.id.tv_ahamo_link));
        et_login_id = ((EditText) hasViews.internalFindViewById(R.id.et_login_id));
        tv_login_id = ((TextView) hasViews.internalFindViewById(R.id.tv_login_id));
        et_password = ((EditText) hasViews.internalFindViewById(R.id.et_password));
        et_password_confirm = ((EditText) hasViews.internalFindViewById(R.id.et_password_confirm));
        et_user_name = ((EditText) hasViews.internalFindViewById(R.id.et_user_name));
        et_zip_code = ((EditText) hasViews.internalFindViewById(R.id.et_zip_code));
        radio_female = ((RadioButton) hasViews.internalFindViewById(R.id.radio_female));
        radio_male = ((RadioButton) hasViews.internalFindViewById(R.id.radio_male));
        ll_spnner_year_wrapper = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_spnner_year_wrapper));
        ll_spnner_month_wrapper = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_spnner_month_wrapper));
        ll_spnner_date_wrapper = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_spnner_date_wrapper));
        sp_birthday_year = ((Spinner) hasViews.internalFindViewById(R.id.sp_birthday_year));
        sp_birthday_month = ((Spinner) hasViews.internalFindViewById(R.id.sp_birthday_month));
        sp_birthday_date = ((Spinner) hasViews.internalFindViewById(R.id.sp_birthday_date));
        iv_change_birthday = ((ImageView) hasViews.internalFindViewById(R.id.iv_change_birthday));
        iv_btn_go_confirm_bg = ((ImageView) hasViews.internalFindViewById(R.id.iv_btn_go_confirm_bg));
        mShowPassword = ((CheckBox) hasViews.internalFindViewById(R.id.show_password_checkbox));
        mShowConfirmPassword = ((CheckBox) hasViews.internalFindViewById(R.id.show_confirm_password_checkbox));
        ll_edit_text_login_id_wrapper = ((RelativeLayout) hasViews.internalFindViewById(R.id.ll_edit_text_login_id_wrapper));
        ll_edit_text_password_wrapper = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_edit_text_password_wrapper));
        tv_check_result_duplicate_login_id_ok = ((TextView) hasViews.internalFindViewById(R.id.tv_check_result_duplicate_login_id_ok));
        tv_check_result_duplicate_login_id_ng = ((TextView) hasViews.internalFindViewById(R.id.tv_check_result_duplicate_login_id_ng));
        fl_btn_go_regist_confirm = ((FrameLayout) hasViews.internalFindViewById(R.id.fl_btn_go_regist_confirm));
        radioReceive = ((RadioButton) hasViews.internalFindViewById(R.id.radio_receive));
        radioNotReceive = ((RadioButton) hasViews.internalFindViewById(R.id.radio_not_receive));
        passwordLengthErrorMessage = ((TextView) hasViews.internalFindViewById(R.id.tv_check_password_length));
        passwordStrengthProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.pb_password_strength_progressbar));
        passwordStrengthText = ((TextView) hasViews.internalFindViewById(R.id.tv_password_strength_text));
        passwordStrengthLevel = ((TextView) hasViews.internalFindViewById(R.id.tv_password_strength_level));
        passwordValidCharacterCountOn = ((ImageView) hasViews.internalFindViewById(R.id.iv_valid_chara_count_on));
        passwordValidCharacterCountOff = ((ImageView) hasViews.internalFindViewById(R.id.iv_valid_chara_count_off));
        passwordValidCharacterTypeOn = ((ImageView) hasViews.internalFindViewById(R.id.iv_valid_chara_type_on));
        passwordValidCharacterTypeOff = ((ImageView) hasViews.internalFindViewById(R.id.iv_valid_chara_type_off));
        passwordRequiredCharacterTypeOn = ((ImageView) hasViews.internalFindViewById(R.id.iv_req_chara_type_on));
        passwordRequiredCharacterTypeOff = ((ImageView) hasViews.internalFindViewById(R.id.iv_req_chara_type_off));
        passwordInvalidWordOn = ((ImageView) hasViews.internalFindViewById(R.id.iv_invalid_word_on));
        passwordInvalidWordOff = ((ImageView) hasViews.internalFindViewById(R.id.iv_invalid_word_off));
        consent_text_view = ((TextView) hasViews.internalFindViewById(R.id.consent_text_view));
        // These views are only needed to attach listeners, so they are held in locals and not kept
        // in fields.
        View view_fl_btn_go_change_confirm = hasViews.internalFindViewById(R.id.fl_btn_go_change_confirm);
        View view_fl_btn_go_unsubscribe = hasViews.internalFindViewById(R.id.fl_btn_go_unsubscribe);
        View view_tv_guideline = hasViews.internalFindViewById(R.id.tv_guideline);
        View view_tv_rule = hasViews.internalFindViewById(R.id.tv_rule);
        View view_tv_privacy = hasViews.internalFindViewById(R.id.tv_privacy);
        View view_tv_privacy_announcement = hasViews.internalFindViewById(R.id.tv_privacy_announcement);
        View view_show_password = hasViews.internalFindViewById(R.id.show_password_text);
        View view_show_confirm_password = hasViews.internalFindViewById(R.id.show_confirm_password_text);
        View view_contents_scroll_view = hasViews.internalFindViewById(R.id.contents_scroll_view);
        View view_change_info_contents_scroll_view = hasViews.internalFindViewById(R.id.change_info_contents_scroll_view);
        // Each listener is attached only when its view exists. A layout without a given control
        // leaves that handler unconnected instead of throwing.
        if (radio_female!= null) {
            radio_female.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    sexFemale();
                }

            }
            );
        }
        if (radio_male!= null) {
            radio_male.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    sexMale();
                }

            }
            );
        }
        // The two notification radio buttons call separate handlers, clickReceive and
        // clickNotReceive, rather than sharing one checked-change listener.
        if (radioReceive!= null) {
            radioReceive.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickReceive();
                }

            }
            );
        }
        if (radioNotReceive!= null) {
            radioNotReceive.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickNotReceive();
                }

            }
            );
        }
        // The change-confirm and unsubscribe buttons are looked up by id, and the null checks skip
        // whichever of them is missing from the inflated layout.
        if (view_fl_btn_go_change_confirm!= null) {
            view_fl_btn_go_change_confirm.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    fl_btn_go_change_confirm();
                }

            }
            );
        }
        if (view_fl_btn_go_unsubscribe!= null) {
            view_fl_btn_go_unsubscribe.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    fl_btn_go_unsubscribe();
                }

            }
            );
        }
        if (tv_ahamo_link!= null) {
            tv_ahamo_link.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    tv_ahamo_link();
                }

            }
            );
        }
        if (view_tv_guideline!= null) {
            view_tv_guideline.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    tv_guideline();
                }

            }
            );
        }
        if (view_tv_rule!= null) {
            view_tv_rule.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    tv_rule();
                }

            }
            );
        }
        if (view_tv_privacy!= null) {
            view_tv_privacy.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    tv_privacy();
                }

            }
            );
        }
        if (view_tv_privacy_announcement!= null) {
            view_tv_privacy_announcement.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    tv_privacy_announcement();
                }

            }
            );
        }
        if (mBtnClose!= null) {
            mBtnClose.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    closeLoginFragment();
                }

            }
            );
        }
        // The checkbox calls showHidePassword, while its text label calls clickOnPasswordCheckbox,
        // so tapping the label uses a different path from tapping the box.
        if (mShowPassword!= null) {
            mShowPassword.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    showHidePassword();
                }

            }
            );
        }
        if (view_show_password!= null) {
            view_show_password.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickOnPasswordCheckbox();
                }
            });
        }
        // Same split for the confirmation field: the box calls showHideConfirmPassword and the
        // label calls clickOnConfirmPasswordCheckbox.
        if (mShowConfirmPassword!= null) {
            mShowConfirmPassword.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    showHideConfirmPassword();
                }

            }
            );
        }
        if (view_show_confirm_password!= null) {
            view_show_confirm_password.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickOnConfirmPasswordCheckbox();
                }
            });
        }

        if (view_contents_scroll_view!= null) {
            // The handler's return value goes straight back to Android. Returning true consumes
            // the touch, so the scroll view does not scroll for that event, and returning false
            // lets it handle the touch normally.
            view_contents_scroll_view.setOnTouchListener(new View.OnTouchListener() {


                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return onTouchRegistrationMainContents(view, motionEvent);
                }

            }
            );
        }
        // The change-info scroll view gets its own touch handler, separate from the registration
        // scroll view's.
        if (view_change_info_contents_scroll_view!= null) {
            view_change_info_contents_scroll_view.setOnTouchListener(new View.OnTouchListener() {


                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return onTouchChangeInfoMainContents(view, motionEvent);
                }

            }
            );
        }
        // The boolean passed through is Android's hasFocus flag: true when the login id field
        // gains focus and false when it loses it.
        if (et_login_id!= null) {
            et_login_id.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                @Override
                public void onFocusChange(View view, boolean bool) {
                    onLoginIdFocusChange(view, bool);
                }

            }
            );
        }
        // Only the login id and password fields get focus listeners. The confirmation, name and
        // zip code fields have none.
        if (et_password!= null) {
            et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                @Override
                public void onFocusChange(View view, boolean bool) {
                    onPasswordFocusChange(view, bool);
                }

            }
            );
        }
        // These aliases are set after the lookups above, so they point at the same EditTexts as
        // et_password and et_password_confirm.
        inputPassword = et_password;
        inputPasswordConfirm = et_password_confirm;
        // Runs last, after every field is bound and every listener is attached, so afterViews can
        // use all of them.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // A null Bundle, for example when the fragment was built without arguments, leaves every
        // argument field at its parent default.
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Each key is checked with containsKey, so only arguments that were supplied overwrite
            // fields. A key that is present but holds null still sets the field to null.
            if (args_.containsKey(RESERVATION_TYPE_ARG)) {
                reservationType = args_.getString(RESERVATION_TYPE_ARG);
            }
            if (args_.containsKey(SHOP_NAME_ARG)) {
                shopName = args_.getString(SHOP_NAME_ARG);
            }
            if (args_.containsKey(SHOP_ID_ARG)) {
                shopId = args_.getString(SHOP_ID_ARG);
            }
            if (args_.containsKey(REGIST_MODE_ARG)) {
                registMode = args_.getString(REGIST_MODE_ARG);
            }
            if (args_.containsKey(M_SCREEN_NAME_VALUE_ARG)) {
                mScreenNameValue = args_.getString(M_SCREEN_NAME_VALUE_ARG);
            }
            if (args_.containsKey(IS_HAS_CALL_NAME_ARG)) {
                // Read with getBoolean, matching the putBoolean call in the builder. The other
                // five arguments are all strings.
                isHasCallName = args_.getBoolean(IS_HAS_CALL_NAME_ARG);
            }
        }
    }

    void setSpinnerListener() {
        // Schedules the parent's setSpinnerListener on the UI thread after 300 ms and returns at
        // once. Callers cannot assume the spinner listeners exist when this call returns.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegistrationFragment_.super.setSpinnerListener();
            }
        }, 300L);
    }

    void setUserInfo(final Me info) {
        // Schedules the parent's setUserInfo on the UI thread with no delay. This lets a
        // background task such as getUserInfoApi hand its result over without touching views off
        // the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegistrationFragment_.super.setUserInfo(info);
            }
        }, 0L);
    }

    void setLoginCheckView(final boolean isAble, final String message) {
        // Schedules the parent's setLoginCheckView on the UI thread. Both arguments are final, so
        // the values captured now are the ones the delayed run uses.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegistrationFragment_.super.setLoginCheckView(isAble, message);
            }
        }, 0L);
    }

    void getUserInfoApi() {
        // Runs the parent's getUserInfoApi on the background executor and returns at once. Its
        // view updates must therefore go through UI-thread methods such as setUserInfo.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    RegistrationFragment_.super.getUserInfoApi();
                } catch (Throwable e) {
                    // Any throwable is passed to the default uncaught-exception handler for the
                    // calling thread, so a failure is reported to it instead of being kept by the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    void checkLoginId(final boolean isConfirm) {
        // The login id check runs off the UI thread. isConfirm is captured as final and passed
        // unchanged to the parent's checkLoginId, which runs later on the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    RegistrationFragment_.super.checkLoginId(isConfirm);
                } catch (Throwable e) {
                    // Failures are handled the same way as in getUserInfoApi and go to the default
                    // uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the fragment with its arguments set. Each setter writes one key into the inherited
     * args Bundle, and build attaches that Bundle to a new instance.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<RegistrationFragment_ .FragmentBuilder_, RegistrationFragment>
    {


        @Override
        public RegistrationFragment build() {
            // Creates this subclass, not the parent, so the resource loading, argument injection
            // and view wiring above all apply to the built fragment.
            RegistrationFragment_ fragment_ = new RegistrationFragment_();
            // The Bundle is read back by injectFragmentArguments_ during onCreate. Setters left
            // uncalled leave their keys absent, so the matching fields keep their defaults.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter returns the builder for chaining. Calling the same setter twice overwrites
         * the earlier value in the Bundle.
         */
        public RegistrationFragment_.FragmentBuilder_ reservationType(String reservationType) {
            args.putString("reservationType", reservationType);
            return this;
        }

        public RegistrationFragment_.FragmentBuilder_ shopName(String shopName) {
            args.putString("shopName", shopName);
            return this;
        }

        public RegistrationFragment_.FragmentBuilder_ shopId(String shopId) {
            args.putString("shopId", shopId);
            return this;
        }

        public RegistrationFragment_.FragmentBuilder_ registMode(String registMode) {
            args.putString("registMode", registMode);
            return this;
        }

        public RegistrationFragment_.FragmentBuilder_ mScreenNameValue(String mScreenNameValue) {
            args.putString("mScreenNameValue", mScreenNameValue);
            return this;
        }

        /**
         * Stored with putBoolean, which matches the getBoolean read in injectFragmentArguments_.
         */
        public RegistrationFragment_.FragmentBuilder_ isHasCallName(boolean isHasCallName) {
            args.putBoolean("isHasCallName", isHasCallName);
            return this;
        }

    }

}
