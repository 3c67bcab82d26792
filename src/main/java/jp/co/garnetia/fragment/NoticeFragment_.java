/*
 * Connects the notice list fragment to the AndroidAnnotations runtime. onCreate first creates the
 * preferences, the API and error helpers, the dialog helper, the information adapter and the
 * information utility. onViewChanged then binds the recycler view, the progress layout and the
 * empty-list text before calling afterViews. showInformations, getPushAllUsrInfo,
 * getPushInformations and refreshView are overridden so that their superclass bodies run on the
 * main thread, which lets them be called from background work. onDestroyView drops the root and
 * the three bound views.
 */
package jp.co.garnetia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.adapter.InformationsAdapter_;
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.service.KuraApiErrorHelper_;
import jp.co.garnetia.service.KuraApiHelper_;
import jp.co.garnetia.util.InformationUtil_;
import jp.co.garnetia.util.KuraPreference_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NoticeFragment_ extends NoticeFragment implements BeanHolder, HasViews, OnViewChangedListener {

	private View contentView_;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swapping in this fragment's notifier around init_ and super.onCreate makes listener
		// registrations in that window target it; the old notifier is restored afterwards.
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
			// Fallback inflation, used only when the superclass returns no view.
			contentView_ = inflater.inflate(R.layout.fragment_notice, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView_ = null;
		// These fields are cleared so they never point into a destroyed hierarchy; onViewChanged
		// sets them again for the next view.
		informationsView = null;
		mFlProgressBar = null;
		noticeNoItem = null;
	}

	private void init_(Bundle savedInstanceState) {
		// These objects are created before super.onCreate so that its onCreate can use them.
		this.kuraPrefs = new KuraPreference_(getActivity());
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		this.mApiHelper = KuraApiHelper_.getInstance_(getActivity(), this);
		this.mErrorHelper = KuraApiErrorHelper_.getInstance_(getActivity(), this);
		this.mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
		this.mInformationsAdapter = InformationsAdapter_.getInstance_(getActivity(), this);
		this.infoUtil = InformationUtil_.getInstance_(getActivity(), this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static NoticeFragment_.FragmentBuilder_ builder() {
		return new NoticeFragment_.FragmentBuilder_();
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
		// A missing id leaves the matching field null instead of throwing.
		informationsView = hasViews.internalFindViewById(R.id.informarion_list_recycler_view);
		mFlProgressBar = hasViews.internalFindViewById(R.id.sub_contents_progress_layout);
		noticeNoItem = hasViews.internalFindViewById(R.id.tv_news_noitem);
		this.afterViews();
	}

	@Override
	public void showInformations() {
		// The superclass body is posted to the main thread and this method returns right away, so
		// a caller sees the list update only after that task has run; the three overrides below
		// work the same way.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				NoticeFragment_.super.showInformations();
			}
		}, 0);
	}

	@Override
	public void getPushAllUsrInfo() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				NoticeFragment_.super.getPushAllUsrInfo();
			}
		}, 0);
	}

	@Override
	public void getPushInformations() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				NoticeFragment_.super.getPushInformations();
			}
		}, 0);
	}

	@Override
	public void refreshView() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				NoticeFragment_.super.refreshView();
			}
		}, 0);
	}

	public static class FragmentBuilder_
			extends FragmentBuilder<NoticeFragment_.FragmentBuilder_, NoticeFragment> {

		@Override
		public NoticeFragment build() {
			NoticeFragment_ fragment_ = new NoticeFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}
	}
}
