/*
 * Wraps NavigationWellevexFragment in the same lifecycle pattern, with its own layout and a
 * smaller set of dependencies. During onCreate the fragment's own notifier is made current around
 * init_, which loads preferences, the push dialog strings and four helpers before the superclass
 * onCreate. onCreateView keeps a superclass view or inflates the default layout. onViewCreated
 * then triggers onViewChanged, which binds the name text view and the two email image views, wires
 * every menu entry's click to the matching superclass method, and calls afterViews. onDestroyView
 * releases those references, and FragmentBuilder_ produces instances carrying an arguments bundle.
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
import jp.co.garnetia.util.KuraPreference_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NavigationWellevexFragment_
    extends NavigationWellevexFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; listeners registered during onCreate are collected here and
     * called from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds the root view between onCreateView and onDestroyView; lookups through
     * internalFindViewById yield null outside that span.
     */
    private View contentView_;
    /**
     * Map behind the BeanHolder methods, one bean per class key.
     */
    private Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous current notifier is saved and restored after super.onCreate, limiting this
        // fragment's notifier to registrations made in between.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields are set up first so code in the superclass onCreate can already use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The caller's expected type is trusted by an unchecked cast, so a mismatched view type
        // surfaces as ClassCastException at the assignment.
        return ((T)(contentView_ == null?null:contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the superclass wins; otherwise the default layout is inflated
        // without attaching, leaving attachment to the fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_navigation_wellevex, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After the superclass teardown the root and field views are released; they are bound
        // again when a new view is created.
        contentView_ = null;
        tv_user_name = null;
        menu_email = null;
        menu_email_auth = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Resources and every helper come from the attached activity, available once onCreate is
        // running.
        Resources resources_ = getActivity().getResources();
        kuraPrefs = new KuraPreference_(getActivity());
        // The current notifier at this point is the one onCreate installed, so the registration
        // goes to onViewChangedNotifier_.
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
        // Each helper is given the activity and this fragment.
        mUserHelper = UserHelper_.getInstance_(getActivity(), this);
        mNavigationHelper = NavigationHelper_.getInstance_(getActivity(), this);
        mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
        mNavigationPushHelper = NavigationPushHelper_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated and lets onViewChanged look up views in contentView_
        // through this fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Creates a builder whose build() returns a fragment with the collected arguments attached.
     */
    public static NavigationWellevexFragment_.FragmentBuilder_ builder() {
        return new NavigationWellevexFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T >T getBean(Class<T> beanClass) {
        // Null is returned for a class that has no bean put.
        return ((T) beans_.get(beanClass));
    }

    public <T > void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // Only these three views are stored in superclass fields; the other lookups stay local and
        // serve only for attaching click handlers.
        tv_user_name = ((TextView) hasViews.internalFindViewById(R.id.tv_user_name));
        menu_email = ((ImageView) hasViews.internalFindViewById(R.id.menu_email));
        menu_email_auth = ((ImageView) hasViews.internalFindViewById(R.id.menu_email_auth));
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
        // Each click handler is attached only if the lookup found the view, so a missing id leaves
        // that entry without a handler instead of failing.
        if (view_menu_back!= null) {
            view_menu_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationWellevexFragment_.this.menu_back();
                }

            }
            );
        }
        if (view_menu_account!= null) {
            view_menu_account.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationWellevexFragment_.this.menu_account();
                }

            }
            );
        }
        // The two email image views are checked through their fields, which were just assigned
        // above.
        if (menu_email!= null) {
            menu_email.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationWellevexFragment_.this.menu_email();
                }

            }
            );
        }
        if (menu_email_auth!= null) {
            menu_email_auth.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationWellevexFragment_.this.menu_email_auth();
                }

            }
            );
        }
        if (view_menu_push!= null) {
            view_menu_push.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationWellevexFragment_.this.menu_push();
                }

            }
            );
        }
        if (view_menu_logout!= null) {
            view_menu_logout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationWellevexFragment_.this.menu_logout();
                }

            }
            );
        }
        if (view_menu_howto!= null) {
            view_menu_howto.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationWellevexFragment_.this.menu_howto();
                }

            }
            );
        }
        if (view_menu_company!= null) {
            view_menu_company.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationWellevexFragment_.this.menu_company();
                }

            }
            );
        }
        if (view_menu_privacy!= null) {
            view_menu_privacy.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationWellevexFragment_.this.menu_privacy();
                }

            }
            );
        }
        if (view_menu_kurasushi_terms!= null) {
            view_menu_kurasushi_terms.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationWellevexFragment_.this.menu_kurasushi_terms();
                }

            }
            );
        }
        if (view_menu_smartphone_order_terms!= null) {
            view_menu_smartphone_order_terms.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationWellevexFragment_.this.menu_smartphone_order_terms();
                }

            }
            );
        }
        if (view_menu_rule!= null) {
            view_menu_rule.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationWellevexFragment_.this.menu_rule();
                }

            }
            );
        }
        if (view_menu_license!= null) {
            view_menu_license.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationWellevexFragment_.this.menu_license();
                }

            }
            );
        }
        if (view_menu_review!= null) {
            view_menu_review.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NavigationWellevexFragment_.this.menu_review();
                }

            }
            );
        }
        // Called after every field and click handler is set, so afterViews can use them.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<NavigationWellevexFragment_.FragmentBuilder_, NavigationWellevexFragment>
    {


        @Override
        public NavigationWellevexFragment build() {
            NavigationWellevexFragment_ fragment_ = new NavigationWellevexFragment_();
            // The accumulated args bundle is attached before the fragment leaves the builder, as
            // the platform requires it before attachment.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
