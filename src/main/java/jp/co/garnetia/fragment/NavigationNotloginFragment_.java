/*
 * Connects the not-logged-in navigation menu fragment to the AndroidAnnotations runtime. onCreate
 * creates the preferences and helper instances in init_, onCreateView keeps or inflates the menu
 * layout, and onViewCreated fires the view notifier. That notifier calls onViewChanged, which
 * attaches a click listener to each menu row it finds and then runs afterViews. Each click handler
 * only delegates to the matching menu_* method of NavigationNotloginFragment. contentView_ is the
 * state shared by these steps: onCreateView sets it, internalFindViewById reads it and
 * onDestroyView clears it. Instances come from builder(), which hands the arguments bundle to the
 * new fragment.
 */
package jp.co.garnetia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public final class NavigationNotloginFragment_ extends NavigationNotloginFragment implements BeanHolder, HasViews, OnViewChangedListener {

	/**
	 * Root view from onCreateView; it is null before that runs and after onDestroyView, so
	 * internalFindViewById returns null at those times.
	 */
	private View contentView_;

	/**
	 * This fragment's own notifier; listeners registered during init_ land here and are called
	 * from onViewCreated.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	/**
	 * Storage behind BeanHolder: one object per class key, a second put for the same key replaces
	 * the first, and a missing key gives null.
	 */
	private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The static current notifier is swapped for this fragment's own while init_ and
		// super.onCreate run, so every registerOnViewChangedListener call in that window targets
		// onViewChangedNotifier_. Restoring the previous notifier afterwards keeps later
		// registrations by other components from landing here.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Lookups go through the stored root, so a call before onCreateView or after onDestroyView
		// returns null instead of throwing; the unchecked cast only fails at the caller's
		// assignment if the view type differs.
		return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view supplied by the superclass wins, and the menu layout is inflated only when that
		// returns null. attachToRoot is false because the fragment manager adds the returned view
		// to the container itself.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.fragment_navigation_not_login, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the reference lets the old view hierarchy be collected while the fragment
		// instance itself lives on.
		contentView_ = null;
	}

	private void init_(Bundle savedInstanceState) {
		// These fields are filled before super.onCreate, so the superclass's onCreate can already
		// use the preferences and helpers.
		this.kuraPrefs = new KuraPreference_(getActivity());
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		this.mUserHelper = UserHelper_.getInstance_(getActivity(), this);
		this.mNavigationHelper = NavigationHelper_.getInstance_(getActivity(), this);
		this.mNavigationPushHelper = NavigationPushHelper_.getInstance_(getActivity(), this);
		this.mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Notifying after the superclass's onViewCreated means onViewChanged and afterViews see a
		// fully created view.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static NavigationNotloginFragment_.FragmentBuilder_ builder() {
		return new NavigationNotloginFragment_.FragmentBuilder_();
	}

	@Override
	public <T> T getBean(Class<T> key) {
		return (T) beans_.get(key);
	}

	@Override
	public <T> void putBean(Class<T> key, T value) {
		beans_.put(key, value);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Any of these rows may be absent from the layout; a null lookup just leaves that row
		// without a listener instead of throwing.
		View view_menu_push = hasViews.internalFindViewById(R.id.menu_push);
		View view_menu_back = hasViews.internalFindViewById(R.id.menu_back);
		View view_menu_login = hasViews.internalFindViewById(R.id.menu_login);
		View view_menu_subscribe = hasViews.internalFindViewById(R.id.menu_subscribe);
		View view_menu_howto = hasViews.internalFindViewById(R.id.menu_howto);
		View view_menu_company = hasViews.internalFindViewById(R.id.menu_company);
		View view_menu_privacy = hasViews.internalFindViewById(R.id.menu_privacy);
		View view_menu_kurasushi_terms = hasViews.internalFindViewById(R.id.menu_kurasushi_terms);
		View view_menu_smartphone_order_terms = hasViews.internalFindViewById(R.id.menu_smartphone_order_terms);
		View view_menu_rule = hasViews.internalFindViewById(R.id.menu_rule);
		View view_menu_license = hasViews.internalFindViewById(R.id.menu_license);
		View view_menu_review = hasViews.internalFindViewById(R.id.menu_review);
		if (view_menu_push != null) {
			view_menu_push.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NavigationNotloginFragment_.this.menu_push();
				}
			});
		}
		if (view_menu_back != null) {
			view_menu_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NavigationNotloginFragment_.this.menu_back();
				}
			});
		}
		if (view_menu_login != null) {
			view_menu_login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NavigationNotloginFragment_.this.menu_login();
				}
			});
		}
		if (view_menu_subscribe != null) {
			view_menu_subscribe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NavigationNotloginFragment_.this.menu_subscribe();
				}
			});
		}
		if (view_menu_howto != null) {
			view_menu_howto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NavigationNotloginFragment_.this.menu_howto();
				}
			});
		}
		if (view_menu_company != null) {
			view_menu_company.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NavigationNotloginFragment_.this.menu_company();
				}
			});
		}
		if (view_menu_privacy != null) {
			view_menu_privacy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NavigationNotloginFragment_.this.menu_privacy();
				}
			});
		}
		if (view_menu_kurasushi_terms != null) {
			view_menu_kurasushi_terms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NavigationNotloginFragment_.this.menu_kurasushi_terms();
				}
			});
		}
		if (view_menu_smartphone_order_terms != null) {
			view_menu_smartphone_order_terms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NavigationNotloginFragment_.this.menu_smartphone_order_terms();
				}
			});
		}
		if (view_menu_rule != null) {
			view_menu_rule.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NavigationNotloginFragment_.this.menu_rule();
				}
			});
		}
		if (view_menu_license != null) {
			view_menu_license.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NavigationNotloginFragment_.this.menu_license();
				}
			});
		}
		if (view_menu_review != null) {
			view_menu_review.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NavigationNotloginFragment_.this.menu_review();
				}
			});
		}
		// afterViews runs last, once every row that was found already has its listener.
		this.afterViews();
	}

	/**
	 * Creates the fragment through its no-argument constructor and hands it the builder's args
	 * bundle; this builder adds no argument setters of its own.
	 */
	public static class FragmentBuilder_
			extends FragmentBuilder<NavigationNotloginFragment_.FragmentBuilder_, NavigationNotloginFragment> {

		@Override
		public NavigationNotloginFragment build() {
			NavigationNotloginFragment_ fragment_ = new NavigationNotloginFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}
	}
}
