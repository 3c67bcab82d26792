/*
 * Wraps NavigationEmailFragment so that its preferences, dialog strings, helper instances and
 * views are filled in at fixed points in the fragment lifecycle, using the AndroidAnnotations
 * runtime. onCreate makes this fragment's own notifier current while init_ runs, so the listener
 * registration inside init_ lands on that notifier. onCreateView keeps or inflates the root view.
 * onViewCreated fires the notifier, which calls onViewChanged to look up views, attach click
 * handlers that forward to the superclass menu methods, and then call afterViews. onDestroyView
 * clears the view references so the next view creation binds fresh ones. FragmentBuilder_ creates
 * instances that carry an arguments bundle.
 */
package jp.co.garnetia.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.helper.NavigationHelper_;
import jp.co.garnetia.helper.NavigationPushHelper_;
import jp.co.garnetia.helper.UserHelper_;
import jp.co.garnetia.service.KuraApiHelper_;
import jp.co.garnetia.util.KuraPreference_;
import jp.co.garnetia.util.ReservationUtil_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NavigationEmailFragment_
    extends NavigationEmailFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; it collects the listeners registered while it is the current notifier
     * and later calls them from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view of the fragment; it is null before onCreateView and after onDestroyView, and while
     * it is null internalFindViewById returns null.
     */
    private View contentView_;
    /**
     * Backing store for getBean and putBean, keyed by class, so a second putBean with the same
     * class replaces the earlier bean.
     */
    private Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns whichever notifier was current before, and the restore after
        // super.onCreate puts it back, so only registrations made inside this window reach this
        // fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so the superclass onCreate already sees the
        // preferences, strings and helpers set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's type: an id that names a view of another type fails with
        // ClassCastException where the result is assigned, not here.
        return ((T)(contentView_ == null?null:contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may build its own view; the default layout is inflated only when it
        // returns null, with attachToRoot false because the fragment manager attaches the returned
        // view to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_navigation_email, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // References are dropped after the superclass has torn down its view; a later
        // onViewCreated sets them again through onViewChanged.
        super.onDestroyView();
        contentView_ = null;
        tv_user_name = null;
        menu_employee = null;
        menu_questionnaire = null;
        menu_viewform = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity, which holds during onCreate; every helper and resource below
        // is obtained from that same activity.
        Resources resources_ = getActivity().getResources();
        kuraPrefs = new KuraPreference_(getActivity());
        // Registers on whatever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        push_on_title = resources_.getString(R.string.push_on_title);
        push_on_msg = resources_.getString(R.string.push_on_msg);
        push_on_ok = resources_.getString(R.string.push_on_ok);
        push_on_cancel = resources_.getString(R.string.push_on_cancel);
        push_off_title = resources_.getString(R.string.push_off_title);
        push_off_msg = resources_.getString(R.string.push_off_msg);
        push_off_ok = resources_.getString(R.string.push_off_ok);
        push_off_cancel = resources_.getString(R.string.push_off_cancel);
        push_result_title = resources_.getString(R.string.push_result_title);
        push_result_ok = resources_.getString(R.string.push_result_ok);
        push_result_off_msg = resources_.getString(R.string.push_result_off_msg);
        push_result_on_msg = resources_.getString(R.string.push_result_on_msg);
        // Read from resources like the dialog strings above it and kept in a superclass field.
        employeeSecretString = resources_.getString(R.string.employee_secret_string);
        // Each helper receives the activity as context and this fragment as the second argument.
        mUserHelper = UserHelper_.getInstance_(getActivity(), this);
        mNavigationHelper = NavigationHelper_.getInstance_(getActivity(), this);
        mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
        mNavigationPushHelper = NavigationPushHelper_.getInstance_(getActivity(), this);
        mApiHelper = KuraApiHelper_.getInstance_(getActivity(), this);
        mReservationUtil = ReservationUtil_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the superclass has finished its own onViewCreated, and passes this fragment,
        // so lookups in onViewChanged search contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment with arguments; use build() on the result rather than
     * the constructor so the bundle is attached.
     */
    public static NavigationEmailFragment_.FragmentBuilder_ builder() {
        return new NavigationEmailFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T >T getBean(Class<T> beanClass) {
        // Returns null when no bean was put for that class.
        return ((T) beans_.get(beanClass));
    }

    public <T > void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // Views the superclass keeps as fields are cast to their concrete types; the remaining
        // views are held only in locals, long enough to attach click handlers.
        tv_user_name = ((TextView) hasViews.internalFindViewById(R.id.tv_user_name));
        menu_employee = ((ImageView) hasViews.internalFindViewById(R.id.menu_employee));
        menu_questionnaire = ((ImageView) hasViews.internalFindViewById(R.id.menu_questionnaire));
        menu_viewform = ((ImageView) hasViews.internalFindViewById(R.id.menu_viewform));
        View view_menu_back = hasViews.internalFindViewById(R.id.menu_back);
        View view_menu_account = hasViews.internalFindViewById(R.id.menu_account);
        View view_menu_push = hasViews.internalFindViewById(R.id.menu_push);
        View view_menu_logout = hasViews.internalFindViewById(R.id.menu_logout);
        View view_menu_howto = hasViews.internalFindViewById(R.id.menu_howto);
        View view_menu_company = hasViews.internalFindViewById(R.id.menu_company);
        View view_menu_privacy = hasViews.internalFindViewById(R.id.menu_privacy);
        View view_menu_kurasushi_terms = hasViews.internalFindViewById(R.id.menu_kurasushi_terms);
        View view_menu_smartphone_order_terms = hasViews.internalFindViewById(R.id.menu_smartphone_order_terms);
        View view_menu_rule = hasViews.internalFindViewById(R.id.menu_rule);
        View view_menu_license = hasViews.internalFindViewById(R.id.menu_license);
        View view_menu_review = hasViews.internalFindViewById(R.id.menu_review);
        // A handler is attached only when the id is found in the current layout, so a layout
        // without that view just leaves the menu entry inert instead of throwing.
        if (view_menu_back!= null) {
            view_menu_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationEmailFragment_.this.menu_back();
                }

            }
            );
        }
        if (view_menu_account!= null) {
            view_menu_account.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationEmailFragment_.this.menu_account();
                }

            }
            );
        }
        if (view_menu_push!= null) {
            view_menu_push.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationEmailFragment_.this.menu_push();
                }

            }
            );
        }
        if (view_menu_logout!= null) {
            view_menu_logout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationEmailFragment_.this.menu_logout();
                }

            }
            );
        }
        if (view_menu_howto!= null) {
            view_menu_howto.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationEmailFragment_.this.menu_howto();
                }

            }
            );
        }
        if (view_menu_company!= null) {
            view_menu_company.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationEmailFragment_.this.menu_company();
                }

            }
            );
        }
        if (view_menu_privacy!= null) {
            view_menu_privacy.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationEmailFragment_.this.menu_privacy();
                }

            }
            );
        }
        if (view_menu_kurasushi_terms!= null) {
            view_menu_kurasushi_terms.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationEmailFragment_.this.menu_kurasushi_terms();
                }

            }
            );
        }
        if (view_menu_smartphone_order_terms!= null) {
            view_menu_smartphone_order_terms.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationEmailFragment_.this.menu_smartphone_order_terms();
                }

            }
            );
        }
        if (view_menu_rule!= null) {
            view_menu_rule.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationEmailFragment_.this.menu_rule();
                }

            }
            );
        }
        // The image-view fields are null-checked directly because they were assigned from the
        // lookups above.
        if (menu_employee!= null) {
            menu_employee.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationEmailFragment_.this.menu_employee();
                }

            }
            );
        }
        if (menu_questionnaire!= null) {
            menu_questionnaire.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationEmailFragment_.this.menu_questionnaire();
                }

            }
            );
        }
        if (menu_viewform!= null) {
            menu_viewform.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationEmailFragment_.this.menu_viewform();
                }

            }
            );
        }
        if (view_menu_license!= null) {
            view_menu_license.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationEmailFragment_.this.menu_license();
                }

            }
            );
        }
        if (view_menu_review!= null) {
            view_menu_review.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationEmailFragment_.this.menu_review();
                }

            }
            );
        }
        // Runs last, so afterViews can rely on every view field and click handler being in place.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<NavigationEmailFragment_.FragmentBuilder_, NavigationEmailFragment>
    {


        @Override
        public NavigationEmailFragment build() {
            NavigationEmailFragment_ fragment_ = new NavigationEmailFragment_();
            // args is the bundle the builder accumulated; it is set before the fragment is
            // returned, which the platform requires before the fragment is attached.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
