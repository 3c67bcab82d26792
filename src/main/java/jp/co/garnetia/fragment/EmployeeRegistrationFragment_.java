/*
 * Wires a registration form fragment to its layout, two text inputs, two tap targets and six
 * helper objects through the AndroidAnnotations runtime. onCreate runs init_, which creates the
 * preference wrapper, registers this fragment for view callbacks and obtains the helpers, all
 * before the superclass's onCreate. Once onViewCreated fires the notifier, onViewChanged caches
 * the inputs and buttons, attaches the close and confirm handlers and then calls afterViews.
 * onDestroyView clears those cached views again.
 */
package jp.co.garnetia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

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

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmployeeRegistrationFragment_ extends EmployeeRegistrationFragment implements BeanHolder, HasViews, OnViewChangedListener {

private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
private View contentView_;
private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

@Override
public void onCreate(Bundle savedInstanceState) {
    // This fragment's notifier is current only while init_ registers the listener, then the
    // previous one is restored.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
}

@SuppressWarnings("unchecked")
@Override
public<T extends View> T internalFindViewById(int id) {
    View view = contentView_;
    // Returns null when no root is stored, which is the case before onCreateView and after
    // onDestroyView.
    if (view == null) {
        return null;
    }
    return (T) view.findViewById(id);
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // Only when the superclass returns no view is the registration layout inflated, unattached,
    // for the fragment manager to add.
    if (contentView_ == null) {
        contentView_ = inflater.inflate(R.layout.fragment_employee_registration, container, false);
    }
    return contentView_;
}

@Override
public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    // The two inputs and both buttons are nulled with the root to release the destroyed hierarchy.
    et_employee_number = null;
    et_employee_name = null;
    mBtnClose = null;
    mBtnRegisterConfirm = null;
}

private void init_(Bundle savedInstanceState) {
    // Needs getActivity(), so the fragment must be attached when onCreate runs.
    kuraPrefs = new KuraPreference_(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    mApiHelper = KuraApiHelper_.getInstance_(getActivity(), this);
    mErrorHelper = KuraApiErrorHelper_.getInstance_(getActivity(), this);
    mUserHelper = UserHelper_.getInstance_(getActivity(), this);
    mNavigationHelper = NavigationHelper_.getInstance_(getActivity(), this);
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
    et_employee_number = ((EditText) hasViews.internalFindViewById(R.id.et_employee_number));
    et_employee_name = ((EditText) hasViews.internalFindViewById(R.id.et_employee_name));
    mBtnClose = ((ImageView) hasViews.internalFindViewById(R.id.close_modal_fragment));
    mBtnRegisterConfirm = ((FrameLayout) hasViews.internalFindViewById(R.id.fl_btn_employee_regi_confirm));
    // A handler is attached only when that view was found, so a missing id leaves the tap unbound.
    if (mBtnClose!= null) {
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmployeeRegistrationFragment_.this.closeLoginFragment();
            }
        });
    }
    if (mBtnRegisterConfirm!= null) {
        mBtnRegisterConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmployeeRegistrationFragment_.this.fl_btn_employee_regi_confirm();
            }
        });
    }
    // Called after all four view fields and both handlers are set.
    afterViews();
}

/**
 * Adds no argument setters, so build() passes on only what the inherited builder methods stored.
 */
public static class FragmentBuilder_
    extends FragmentBuilder<FragmentBuilder_, EmployeeRegistrationFragment>
{


    @Override
    public EmployeeRegistrationFragment build() {
        EmployeeRegistrationFragment_ fragment_ = new EmployeeRegistrationFragment_();
        fragment_.setArguments(args);
        return fragment_;
    }

}

}
