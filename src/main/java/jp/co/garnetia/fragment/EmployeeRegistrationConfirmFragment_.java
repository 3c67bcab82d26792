/*
 * Wires a confirmation fragment to its layout, arguments, a string resource, seven helper objects
 * and three tap targets using the AndroidAnnotations runtime. The builder stores an employee
 * number and name in the arguments Bundle. onCreate runs init_, which reads employeeSecretString,
 * copies the arguments into fields and obtains the helpers, all before the superclass's onCreate.
 * After onViewCreated fires the notifier, onViewChanged caches four views, binds the modification,
 * back and registration handlers and calls afterViews. runEmployeeAuthApi is moved onto a
 * background thread, so a call from the main thread returns immediately.
 */
package jp.co.garnetia.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.helper.NavigationHelper_;
import jp.co.garnetia.helper.RegisterPushSdkHelper_;
import jp.co.garnetia.helper.UserHelper_;
import jp.co.garnetia.service.KuraApiErrorHelper_;
import jp.co.garnetia.service.KuraApiHelper_;
import jp.co.garnetia.util.KuraPreference_;
import jp.co.garnetia.util.ReservationUtil_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmployeeRegistrationConfirmFragment_ extends EmployeeRegistrationConfirmFragment implements BeanHolder, HasViews, OnViewChangedListener {

public static final String EMPLOYEE_NUMBER_ARG = "employeeNumber";
public static final String EMPLOYEE_NAME_ARG = "employeeName";
private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
private View contentView_;
private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

@Override
public void onCreate(Bundle savedInstanceState) {
    // This fragment's notifier is current only during init_, so its self-registration goes here;
    // the prior notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
}

@SuppressWarnings("unchecked")
@Override
public<T extends View> T internalFindViewById(int id) {
    View view = contentView_;
    if (view == null) {
        return null;
    }
    return (T) view.findViewById(id);
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // Falls back to inflating the confirmation layout unattached when the superclass supplies no
    // view.
    if (contentView_ == null) {
        contentView_ = inflater.inflate(R.layout.fragment_employee_registration_confirm, container, false);
    }
    return contentView_;
}

@Override
public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    // Drops every cached view with the root so nothing points into the destroyed hierarchy.
    mBtnBack = null;
    tv_text_employee_number = null;
    tv_text_employee_name = null;
    btnGoRegistration = null;
}

private void init_(Bundle savedInstanceState) {
    // getActivity() is dereferenced at once, so this requires an attached fragment.
    Resources resources_ = getActivity().getResources();
    kuraPrefs = new KuraPreference_(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    employeeSecretString = resources_.getString(R.string.employee_secret_string);
    // Runs after the resource read and before the helpers, and all of it precedes super.onCreate,
    // so the superclass already sees employeeNumber and employeeName.
    injectFragmentArguments_();
    mApiHelper = KuraApiHelper_.getInstance_(getActivity(), this);
    mErrorHelper = KuraApiErrorHelper_.getInstance_(getActivity(), this);
    mUserHelper = UserHelper_.getInstance_(getActivity(), this);
    mNavigationHelper = NavigationHelper_.getInstance_(getActivity(), this);
    mReservationUtil = ReservationUtil_.getInstance_(getActivity(), this);
    mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
    mRegiPushHelper = RegisterPushSdkHelper_.getInstance_(getActivity(), this);
}

@Override
public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
}

public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
}

@Override
void runEmployeeAuthApi() {
    // BackgroundExecutor runs the task on a worker thread with zero delay, so the overriding
    // method returns before the request finishes.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
        @Override
        public void execute() {
            try {
                // Names the superclass method directly; calling runEmployeeAuthApi would re-enter
                // this override and schedule another task each time.
                EmployeeRegistrationConfirmFragment_.super.runEmployeeAuthApi();
            } catch (Throwable e) {
                // Any throwable from the request goes to the process's default uncaught-exception
                // handler instead of vanishing with the worker thread.
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
        }
    });
}

@SuppressWarnings("unchecked")
@Override
public <T> T getBean(Class<T> beanClass) {
    return (T) beans_.get(beanClass);
}

@Override
public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
}

@Override
public void onViewChanged(HasViews hasViews) {
    mBtnBack = ((ImageView) hasViews.internalFindViewById(R.id.back_modal_fragment));
    tv_text_employee_number = ((TextView) hasViews.internalFindViewById(R.id.tv_text_employee_number));
    tv_text_employee_name = ((TextView) hasViews.internalFindViewById(R.id.tv_text_employee_name));
    btnGoRegistration = ((FrameLayout) hasViews.internalFindViewById(R.id.fl_btn_go_registration));
    View view_tv_btn_modification = hasViews.internalFindViewById(R.id.tv_btn_modification);
    if (view_tv_btn_modification!= null) {
        view_tv_btn_modification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmployeeRegistrationConfirmFragment_.this.clickModification();
            }
        });
    }
    // Each handler is bound only when its view exists in the layout.
    if (mBtnBack!= null) {
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmployeeRegistrationConfirmFragment_.this.backLoginFragment();
            }
        });
    }
    if (btnGoRegistration!= null) {
        btnGoRegistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmployeeRegistrationConfirmFragment_.this.clickRegistration();
            }
        });
    }
    afterViews();
}

private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    if (args_!= null) {
        // A missing Bundle or key leaves the field unchanged; a key stored with a null string sets
        // the field to null.
        if (args_.containsKey(EMPLOYEE_NUMBER_ARG)) {
            employeeNumber = ((String) args_.getString(EMPLOYEE_NUMBER_ARG));
        }
        if (args_.containsKey(EMPLOYEE_NAME_ARG)) {
            employeeName = ((String) args_.getString(EMPLOYEE_NAME_ARG));
        }
    }
}

/**
 * For example, builder().employeeNumber(n).employeeName(s).build() gives arguments holding
 * "employeeNumber" = n and "employeeName" = s. injectFragmentArguments_ copies them into fields
 * during onCreate.
 */
public static class FragmentBuilder_
    extends FragmentBuilder<FragmentBuilder_, EmployeeRegistrationConfirmFragment>
{


    @Override
    public EmployeeRegistrationConfirmFragment build() {
        EmployeeRegistrationConfirmFragment_ fragment_ = new EmployeeRegistrationConfirmFragment_();
        fragment_.setArguments(args);
        return fragment_;
    }

    public FragmentBuilder_ employeeNumber(String employeeNumber) {
        args.putString(EMPLOYEE_NUMBER_ARG, employeeNumber);
        return this;
    }

    public FragmentBuilder_ employeeName(String employeeName) {
        args.putString(EMPLOYEE_NAME_ARG, employeeName);
        return this;
    }

}

}
