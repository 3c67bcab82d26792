/*
 * Builds and wires a dialog fragment that shows a message and three tap targets, using the
 * AndroidAnnotations runtime. The static builder packs a message, a shop name and two screen flags
 * into a Bundle, which becomes the fragment's arguments. onCreate runs init_, which copies those
 * values into fields and obtains the navigation helper, all before the superclass's onCreate. Once
 * the view exists, onViewCreated fires the notifier. Its listener, this fragment, then caches the
 * message view, attaches click handlers and calls afterViews.
 */
package jp.co.garnetia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.NavigationHelper_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmailRegistrationPromptDialogFragment_ extends EmailRegistrationPromptDialogFragment implements BeanHolder, HasViews, OnViewChangedListener {

public static final String IS_LOGIN_SCREEN_ARG = "isLoginScreen";
public static final String IS_USER_INFO_SCREEN_ARG = "isUserInfoScreen";
public static final String MESSAGE_ARG = "message";
public static final String SHOP_NAME_ARG = "shopName";
/**
 * Per-instance notifier. onCreate makes it the current one only while init_ runs, so the
 * registration call inside init_ subscribes this fragment here and not to another component's
 * notifier.
 */
private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
private View contentView_;
private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

@Override
public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier returns the notifier that was current before; it is put back after
    // super.onCreate so later components register with their own.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
}

@SuppressWarnings("unchecked")
@Override
public<T extends View> T internalFindViewById(int id) {
    View view = contentView_;
    // Null before onCreateView has stored a root and after onDestroyView has cleared it, so
    // lookups in that window return null instead of throwing.
    if (view == null) {
        return null;
    }
    return (T) view.findViewById(id);
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // A view returned by the superclass takes priority. The dialog layout is inflated only when
    // that is null, with attachToRoot false because the fragment manager adds the returned view
    // itself.
    if (contentView_ == null) {
        contentView_ = inflater.inflate(R.layout.fragment_email_registration_prompt_dialog, container, false);
    }
    return contentView_;
}

@Override
public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    mTvDialogMessage = null;
}

private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Arguments are copied before super.onCreate, so the superclass can already read message,
    // shopName and both flags there.
    injectFragmentArguments_();
    mNavigationHelper = NavigationHelper_.getInstance_(getActivity(), this);
}

@Override
public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Must run after onCreateView has stored contentView_, because every lookup in onViewChanged
    // goes through it.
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
    mTvDialogMessage = ((TextView) hasViews.internalFindViewById(R.id.email_registration_prompt_dialog_message));
    View view_btn_mail_registration_modal = hasViews.internalFindViewById(R.id.btn_mail_registration_modal);
    View view_btn_close_modal = hasViews.internalFindViewById(R.id.btn_close_modal);
    View view_email_registration_prompt_dialog_contents = hasViews.internalFindViewById(R.id.email_registration_prompt_dialog_contents);
    // Each handler is attached only when the layout contains that id; a layout without one of
    // these views leaves that action unbound rather than failing.
    if (view_btn_mail_registration_modal!= null) {
        view_btn_mail_registration_modal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmailRegistrationPromptDialogFragment_.this.clickMailRegistration();
            }
        });
    }
    if (view_btn_close_modal!= null) {
        view_btn_close_modal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmailRegistrationPromptDialogFragment_.this.clickClose();
            }
        });
    }
    if (view_email_registration_prompt_dialog_contents!= null) {
        view_email_registration_prompt_dialog_contents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmailRegistrationPromptDialogFragment_.this.clickForeground();
            }
        });
    }
    // Runs last, once mTvDialogMessage and all three handlers are in place.
    afterViews();
}

private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    // With no Bundle, or a missing key, the field keeps whatever value it already had.
    if (args_!= null) {
        if (args_.containsKey(MESSAGE_ARG)) {
            message = ((String) args_.getString(MESSAGE_ARG));
        }
        if (args_.containsKey(IS_LOGIN_SCREEN_ARG)) {
            // The flags were stored with putSerializable, so they come back as Boolean objects; a
            // null passed to the builder is read back as null.
            isLoginScreen = ((Boolean) args_.getSerializable(IS_LOGIN_SCREEN_ARG));
        }
        if (args_.containsKey(IS_USER_INFO_SCREEN_ARG)) {
            isUserInfoScreen = ((Boolean) args_.getSerializable(IS_USER_INFO_SCREEN_ARG));
        }
        if (args_.containsKey(SHOP_NAME_ARG)) {
            shopName = ((String) args_.getString(SHOP_NAME_ARG));
        }
    }
}

/**
 * Each setter writes one key into the inherited args Bundle and returns this. For example,
 * builder().message(m).isLoginScreen(true).build() gives arguments holding "message" = m and
 * "isLoginScreen" = TRUE, which injectFragmentArguments_ reads back in onCreate.
 */
public static class FragmentBuilder_
    extends FragmentBuilder<FragmentBuilder_, EmailRegistrationPromptDialogFragment>
{


    @Override
    public EmailRegistrationPromptDialogFragment build() {
        EmailRegistrationPromptDialogFragment_ fragment_ = new EmailRegistrationPromptDialogFragment_();
        fragment_.setArguments(args);
        return fragment_;
    }

    public FragmentBuilder_ message(String message) {
        args.putString(MESSAGE_ARG, message);
        return this;
    }

    public FragmentBuilder_ isLoginScreen(Boolean isLoginScreen) {
        args.putSerializable(IS_LOGIN_SCREEN_ARG, isLoginScreen);
        return this;
    }

    public FragmentBuilder_ isUserInfoScreen(Boolean isUserInfoScreen) {
        args.putSerializable(IS_USER_INFO_SCREEN_ARG, isUserInfoScreen);
        return this;
    }

    public FragmentBuilder_ shopName(String shopName) {
        args.putString(SHOP_NAME_ARG, shopName);
        return this;
    }

}

}
