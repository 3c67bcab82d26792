/*
 * Connects the notice detail fragment to the AndroidAnnotations runtime. Six string arguments,
 * stored by FragmentBuilder_ under the *_ARG keys, are copied into the superclass fields in
 * onCreate before super.onCreate runs, and the dialog helper is created at the same point. Once
 * the view exists, onViewChanged binds the ribbon image, four text views and the web view to
 * fields and then calls afterViews; onDestroyView nulls them again. getPushBody and
 * checkWebViewHttpStatus are overridden so that their superclass bodies run on a background
 * thread.
 */
package jp.co.garnetia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.DialogHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NoticeDetailFragment_ extends NoticeDetailFragment implements BeanHolder, HasViews, OnViewChangedListener {

	/**
	 * These bundle keys are shared by the builder setters and injectFragmentArguments_; renaming
	 * only one side would make the argument silently arrive as the field's default.
	 */
	public static final String IS_EMERGENCY_ARG = "isEmergency";

	public static final String NOTICE_BODY_ARG = "noticeBody";

	public static final String NOTICE_CREATED_AT_ARG = "noticeCreatedAt";

	public static final String NOTICE_SHOP_NAME_ARG = "noticeShopName";

	public static final String NOTICE_TITLE_ARG = "noticeTitle";

	public static final String PUSH_ID_ARG = "pushId";

	private View contentView_;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Listener registrations made while init_ and super.onCreate run go to this fragment's own
		// notifier, and the previous notifier is put back afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			// The layout is inflated only when the superclass supplies no view of its own.
			contentView_ = inflater.inflate(R.layout.fragment_notice_details, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView_ = null;
		// The view fields are cleared together with the root so that no views from a destroyed
		// hierarchy are reused; the next onViewChanged assigns them again.
		ivStatusRibbon = null;
		tvTtlNews = null;
		tvCreateDate = null;
		tvCreateShopName = null;
		tvNewsPostBody = null;
		mWebView = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// Arguments are injected before super.onCreate, so the superclass's onCreate already sees
		// pushId and the notice fields.
		injectFragmentArguments_();
		this.mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static NoticeDetailFragment_.FragmentBuilder_ builder() {
		return new NoticeDetailFragment_.FragmentBuilder_();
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
		// A missing id yields null in the matching field rather than an exception; afterViews then
		// runs with whatever views were found.
		ivStatusRibbon = hasViews.internalFindViewById(R.id.iv_status_ribbon);
		tvTtlNews = hasViews.internalFindViewById(R.id.tv_ttl_news);
		tvCreateDate = hasViews.internalFindViewById(R.id.tv_create_date);
		tvCreateShopName = hasViews.internalFindViewById(R.id.tv_create_shop_name);
		tvNewsPostBody = hasViews.internalFindViewById(R.id.tv_news_post_body);
		mWebView = hasViews.internalFindViewById(R.id.wv_news_post_body);
		this.afterViews();
	}

	private void injectFragmentArguments_() {
		Bundle args_ = getArguments();
		// With no bundle, or with a key absent, the field keeps its current value, while a key
		// present with a null value sets the field to null. For example, a builder that only
		// called pushId("5") sets pushId and leaves the other five fields untouched.
		if (args_ != null) {
			if (args_.containsKey(PUSH_ID_ARG)) {
				pushId = args_.getString(PUSH_ID_ARG);
			}
			if (args_.containsKey(IS_EMERGENCY_ARG)) {
				// isEmergency is carried as a string, not a boolean.
				isEmergency = args_.getString(IS_EMERGENCY_ARG);
			}
			if (args_.containsKey(NOTICE_TITLE_ARG)) {
				noticeTitle = args_.getString(NOTICE_TITLE_ARG);
			}
			if (args_.containsKey(NOTICE_CREATED_AT_ARG)) {
				noticeCreatedAt = args_.getString(NOTICE_CREATED_AT_ARG);
			}
			if (args_.containsKey(NOTICE_SHOP_NAME_ARG)) {
				noticeShopName = args_.getString(NOTICE_SHOP_NAME_ARG);
			}
			if (args_.containsKey(NOTICE_BODY_ARG)) {
				noticeBody = args_.getString(NOTICE_BODY_ARG);
			}
		}
	}

	@Override
	public void getPushBody() {
		// The superclass body is queued on BackgroundExecutor and this call returns at once, so
		// callers cannot assume its work is done when it returns.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					NoticeDetailFragment_.super.getPushBody();
				} catch (Throwable e) {
					// Any throwable from the background run is handed to the default
					// uncaught-exception handler instead of being lost inside the executor.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	public void checkWebViewHttpStatus(final String bodyUrl) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					// bodyUrl is declared final so the anonymous task can capture it.
					NoticeDetailFragment_.super.checkWebViewHttpStatus(bodyUrl);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	public static class FragmentBuilder_
			extends FragmentBuilder<NoticeDetailFragment_.FragmentBuilder_, NoticeDetailFragment> {

		@Override
		public NoticeDetailFragment build() {
			// The subclass is instantiated so the lifecycle overrides above apply; each setter
			// below writes one key into args and returns the builder for chaining.
			NoticeDetailFragment_ fragment_ = new NoticeDetailFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

		public NoticeDetailFragment_.FragmentBuilder_ pushId(String pushId) {
			args.putString(PUSH_ID_ARG, pushId);
			return this;
		}

		public NoticeDetailFragment_.FragmentBuilder_ isEmergency(String isEmergency) {
			args.putString(IS_EMERGENCY_ARG, isEmergency);
			return this;
		}

		public NoticeDetailFragment_.FragmentBuilder_ noticeTitle(String noticeTitle) {
			args.putString(NOTICE_TITLE_ARG, noticeTitle);
			return this;
		}

		public NoticeDetailFragment_.FragmentBuilder_ noticeCreatedAt(String noticeCreatedAt) {
			args.putString(NOTICE_CREATED_AT_ARG, noticeCreatedAt);
			return this;
		}

		public NoticeDetailFragment_.FragmentBuilder_ noticeShopName(String noticeShopName) {
			args.putString(NOTICE_SHOP_NAME_ARG, noticeShopName);
			return this;
		}

		public NoticeDetailFragment_.FragmentBuilder_ noticeBody(String noticeBody) {
			args.putString(NOTICE_BODY_ARG, noticeBody);
			return this;
		}
	}
}
