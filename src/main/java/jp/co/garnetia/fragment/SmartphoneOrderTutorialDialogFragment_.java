/*
 * Supplies the wiring declared on SmartphoneOrderTutorialDialogFragment. During onCreate it
 * injects the preference, the string resource, the helper beans and the fragment arguments. It
 * then inflates the layout, binds views and click listeners once the view exists, and finally
 * calls afterViews. It overrides closeFragment and setTutorialImages to post their bodies to the
 * UI thread, and saveCacheTutorialImageFromUrl to run them on BackgroundExecutor. FragmentBuilder_
 * creates instances and stores shopName and shopId in the arguments Bundle, under the same keys
 * this class reads back.
 */
package jp.co.garnetia.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.helper.NavigationHelper_;
import jp.co.garnetia.service.KuraApiErrorHelper_;
import jp.co.garnetia.service.KuraApiHelper_;
import jp.co.garnetia.util.KuraPreference_;
import jp.co.garnetia.view.CircleIndicator;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SmartphoneOrderTutorialDialogFragment_
        extends SmartphoneOrderTutorialDialogFragment
        implements HasViews, OnViewChangedListener {

    /**
     * The same keys are used by FragmentBuilder_ to write and by injectFragmentArguments_ to read;
     * changing one without the other loses the arguments.
     */
    public final static String SHOP_NAME_ARG = "shopName";
    public final static String SHOP_ID_ARG = "shopId";

    /**
     * Root view used by internalFindViewById. It is null before onCreateView and after
     * onDestroyView, and every lookup then returns null.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier so that the registration inside init_ attaches to it.
        // The previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // An unchecked cast; a caller asking for the wrong view type fails only when it uses the
        // result.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment, which binds views and then runs afterViews,
        // after super.onViewCreated has returned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent does not override onCreateView, so Fragment's default returns null here and
        // the layout is inflated below.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_smartphone_order_tutorial_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.contentView_ = null;
        // setTutorialImages checks the pager and indicator for null, so a posted call after this
        // point skips attaching the adapter.
        this.mImageViewPager = null;
        this.mPagerIndicator = null;
        this.btnPagerPrev = null;
        this.btnPagerNext = null;
        this.btnNextDialog = null;
        this.btn_close_modal = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Relies on the fragment being attached; onCreate runs after attach, so getActivity is
        // available.
        Resources resources_ = getActivity().getResources();
        // Assigns the shared static field; each newly created instance replaces the previous
        // preference object.
        kuraPrefs = new KuraPreference_(getActivity());

        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.tutorialHostUrl = resources_.getString(R.string.smartphone_order_tutorial_assets_url);
        // Arguments are read before the views are bound, so shopName and shopId are set by the
        // time any click handler runs.
        injectFragmentArguments_();
        mNavigationHelper = NavigationHelper_.getInstance_(getActivity());
        mDialogHelper = DialogHelper_.getInstance_(getActivity());
        mApiHelper = KuraApiHelper_.getInstance_(getActivity());
        mErrorHelper = KuraApiErrorHelper_.getInstance_(getActivity());
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the layout lacks that id; listeners below are attached only
        // to views that were found.
        mImageViewPager = (ViewPager) hasViews.internalFindViewById(R.id.viewPager);
        mPagerIndicator = (CircleIndicator) hasViews.internalFindViewById(R.id.indicator_unselected_background);
        btnPagerPrev = (ImageView) hasViews.internalFindViewById(R.id.btn_pager_prev);
        btnPagerNext = (ImageView) hasViews.internalFindViewById(R.id.btn_pager_next);
        btnNextDialog = (ImageView) hasViews.internalFindViewById(R.id.btn_next_dialog);
        btn_close_modal = (ImageView) hasViews.internalFindViewById(R.id.btn_close_modal);
        // These three views are not kept as fields and are used only to attach click handlers.
        View view_rl_modal_wrapper = hasViews.internalFindViewById(R.id.rl_modal_wrapper);
        View view_ll_sp_de_kura = hasViews.internalFindViewById(R.id.tutorial_dialog_shop_list);
        View view_rl_play_video = hasViews.internalFindViewById(R.id.btn_play_video);

        if (btnNextDialog != null) {
            btnNextDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SmartphoneOrderTutorialDialogFragment_.this.btnNextDialog();
                }
            });
        }
        if (btnPagerPrev != null) {
            btnPagerPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SmartphoneOrderTutorialDialogFragment_.this.btnPagerPrev();
                }
            });
        }
        if (btnPagerNext != null) {
            btnPagerNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SmartphoneOrderTutorialDialogFragment_.this.btnPagerNext();
                }
            });
        }
        if (btn_close_modal != null) {
            btn_close_modal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SmartphoneOrderTutorialDialogFragment_.this.btn_close_modal();
                }
            });
        }
        if (view_rl_modal_wrapper != null) {
            view_rl_modal_wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SmartphoneOrderTutorialDialogFragment_.this.clickBackground();
                }
            });
        }
        if (view_ll_sp_de_kura != null) {
            view_ll_sp_de_kura.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SmartphoneOrderTutorialDialogFragment_.this.clickSpDeKura();
                }
            });
        }
        if (view_rl_play_video != null) {
            view_rl_play_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SmartphoneOrderTutorialDialogFragment_.this.btnPlayVideo();
                }
            });
        }
        // Called last, so every view and listener is bound before loading starts.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(SHOP_NAME_ARG)) {
                shopName = args_.getString(SHOP_NAME_ARG);
            }
            if (args_.containsKey(SHOP_ID_ARG)) {
                shopId = args_.getString(SHOP_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SmartphoneOrderTutorialDialogFragment> {

        /**
         * Passes the builder's arguments Bundle to the new fragment; the keys set by shopName and
         * shopId travel with it.
         */
        public SmartphoneOrderTutorialDialogFragment build() {
            SmartphoneOrderTutorialDialogFragment_ fragment_ = new SmartphoneOrderTutorialDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }


        public FragmentBuilder_ shopName(String shopName) {
            args.putString(SHOP_NAME_ARG, shopName);
            return this;
        }

        public FragmentBuilder_ shopId(String shopId) {
            args.putString(SHOP_ID_ARG, shopId);
            return this;
        }
    }

    /**
     * Posts the parent body to the main thread with zero delay and returns immediately.
     */
    @Override
    void closeFragment(final String closeFragmentTag) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SmartphoneOrderTutorialDialogFragment_.super.closeFragment(closeFragmentTag);
            }
        }, 0L);
    }

    /**
     * Lets the background download loop call this method; the parent body, which touches views,
     * runs on the main thread.
     */
    @Override
    void setTutorialImages() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SmartphoneOrderTutorialDialogFragment_.super.setTutorialImages();
            }
        }, 0L);
    }

    /**
     * Runs the parent download loop as a BackgroundExecutor task and returns at once.
     */
    @Override
    void saveCacheTutorialImageFromUrl() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SmartphoneOrderTutorialDialogFragment_.super.saveCacheTutorialImageFromUrl();
                } catch (Throwable e) {
                    // Any Throwable escaping the loop, including a RuntimeException, is passed to
                    // the default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
