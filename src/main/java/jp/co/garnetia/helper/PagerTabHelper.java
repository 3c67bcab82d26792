/*
 * Drives the main screen's bottom tab bar: five image buttons select pages 0–4 of a ViewPager2 and
 * swap the chosen icon to its active variant. initializeViews must run after the activity layout
 * exists and before setClickListeners, which uses the buttons it finds. Each tab handler returns
 * early when its page is already shown with an empty back stack. Otherwise selectTabForce pops the
 * back stack, resets the icons, refreshes the badges, moves or refreshes the pager and highlights
 * the tab. The schedule tab is gated by login state and API availability, and checkSelectedTab
 * resyncs the icons when the pager page changes without going through selectTabForce.
 */
package jp.co.garnetia.helper;

import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import jp.co.garnetia.MainActivity;
import jp.co.garnetia.R;
import jp.co.garnetia.adapter.MainPagerAdapter;
import jp.co.garnetia.data.KuraPreference;
import jp.co.garnetia.di.SharedPrefsProvider;
import jp.co.garnetia.fragment.EmailAuthFragment;
import jp.co.garnetia.fragment.LoginFragment;
import jp.co.garnetia.util.InformationUtil;
import jp.co.garnetia.util.KuraApplication;
import jp.co.garnetia.util.ReservationUtil;

public class PagerTabHelper {
    /**
     * Static, so all instances share one preference store.
     */
    static KuraPreference kuraPrefs = SharedPrefsProvider.kuraPreference;

    /**
     * Passed along with the service-unavailable dialog so that dialog can be identified.
     */
    private static final String API_IS_NOT_ALIVE = "apiIsNotAlive";

    ViewPager2 mViewPager;
    ImageView mButtonHome, mButtonSearch, mButtonCoupons, mButtonSchedule, mButtonNotice;

    ReservationUtil resrUtil;

    InformationUtil infoUtil;

    MainActivity activity;

    UserHelper mUserHelper;

    DialogHelper mDialogHelper;

    /**
     * The last highlighted tab index, compared with the pager in checkSelectedTab to skip
     * redundant work.
     */
    private int selectedTab = 0;

    public void initializeViews() {
        mViewPager = activity.findViewById(R.id.main_pager);
        mButtonHome = activity.findViewById(R.id.home_button);
        mButtonSearch = activity.findViewById(R.id.search_button);
        mButtonCoupons = activity.findViewById(R.id.coupons_button);
        mButtonSchedule = activity.findViewById(R.id.schedule_button);
        mButtonNotice = activity.findViewById(R.id.notice_button);
    }

    public void setClickListeners() {
        mButtonHome.setOnClickListener(v -> PagerTabHelper.this.clickHome());
        mButtonSearch.setOnClickListener(v -> PagerTabHelper.this.clickSearch());
        mButtonCoupons.setOnClickListener(v -> PagerTabHelper.this.clickCouponsTab());
        mButtonSchedule.setOnClickListener(v -> PagerTabHelper.this.clickSchedule());
        mButtonNotice.setOnClickListener(v -> PagerTabHelper.this.clickNotice());
    }

    private void clearTab() {
        FragmentManager manager = activity.getSupportFragmentManager();
        // popBackStack is asynchronous, so the count stays fixed during the loop and one pop is
        // queued per entry; with 3 entries, 3 pops are queued.
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            manager.popBackStack();
        }

        mButtonHome.setImageResource(R.drawable.tabbar_icon_home);
        mButtonSearch.setImageResource(R.drawable.tabbar_icon_search);
        mButtonCoupons.setImageResource(R.drawable.tabbar_icon_coupons);
        mButtonSchedule.setImageResource(R.drawable.tabbar_icon_schedule);
        mButtonNotice.setImageResource(R.drawable.tabbar_icon_notice);

        // Badges are refreshed on every tab change.
        refreshBadge();
    }

    /**
     * With any fragment on the back stack, tapping the current tab still runs selectTabForce,
     * which clears those fragments.
     */
    void clickHome() {
        if (mViewPager.getCurrentItem() == 0 && activity.getSupportFragmentManager().getBackStackEntryCount() == 0)
            return;
        selectTabForce(0);
    }

    void clickSearch() {
        if (mViewPager.getCurrentItem() == 1 && activity.getSupportFragmentManager().getBackStackEntryCount() == 0)
            return;
        selectTabForce(1);
    }

    void clickSchedule() {
        if (mViewPager.getCurrentItem() == 2 && activity.getSupportFragmentManager().getBackStackEntryCount() == 0)
            return;

        // APIが生きていてユーザーがログインしていない場合
        if (kuraPrefs.getIsApiAlive() && mUserHelper.getUserType() == UserType.NOTLOGIN) {
            // ログインしていないときに予約タブをクリックした場合ログインフラグメントを追加する
            addLoginFragment();

            // APIが生きていない && ユーザーがログインしていない時はエラーダイアログを表示する
        } else if (!kuraPrefs.getIsApiAlive() && mUserHelper.getUserType() == UserType.NOTLOGIN) {
            mDialogHelper.buildAlertDialogFromId("ERROR_SERVICE_UNAVAILABLE");
            mDialogHelper.showAlertDialog(null, API_IS_NOT_ALIVE);
            // それ以外 -> 予約タブを選択
        } else {
            // Logged-in users reach the schedule tab whatever the API state.
            selectTabForce(2);
        }
    }

    /**
     * The coupons button goes through the activity instead of clickCoupons, which is reached only
     * through gotoTab(3).
     */
    void clickCouponsTab() {
        activity.goToCouponsTab();
    }

    void clickCoupons() {
        if (mViewPager.getCurrentItem() == 3 && activity.getSupportFragmentManager().getBackStackEntryCount() == 0)
            return;
        selectTabForce(3);
    }

    void clickNotice() {
        if (mViewPager.getCurrentItem() == 4 && activity.getSupportFragmentManager().getBackStackEntryCount() == 0)
            return;
        selectTabForce(4);
    }

    /**
     * Goes through the click handlers, so the same early-return and login checks apply. An index
     * outside 0–4, such as 7, opens home.
     */
    public void gotoTab(int targetTab) {
        switch (targetTab) {
            case 0:
                clickHome();
                break;
            case 1:
                clickSearch();
                break;
            case 2:
                clickSchedule();
                break;
            case 3:
                clickCoupons();
                break;
            case 4:
                clickNotice();
                break;
            default:
                clickHome();
                break;
        }
    }

    public void refreshBadge() {
        activity.getAndUpdateNoticeBadge();
        activity.getAndUpdateReservationBadge();
    }

    public void gotoLogin() {
        // Home is selected first so the login overlay opens above the home tab with any earlier
        // overlays cleared.
        clickHome();
        addLoginFragment();
    }

    public void addLoginFragment() {
        // Tab 0 is set as the post-login target even when the login was triggered from the
        // schedule tab.
        activity.setLoginSuccessTargetTab(0);
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.modal_slide_up, R.anim.modal_slide_down, R.anim.modal_slide_up, R.anim.modal_slide_down);
        fragmentTransaction.add(R.id.over_view, new LoginFragment());
        // Being on the back stack lets the back button or clearTab remove the overlay.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void addEmailAuthFragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        // Unlike the login overlay, this fragment goes into the sub-contents container with no
        // custom animation.
        fragmentTransaction.add(R.id.sub_contents_container
                , EmailAuthFragment.newInstance(true));
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void selectTabForce(int tabNum) {
        // Updated before the pager moves, so checkSelectedTab then finds a match and does not
        // clear the tab again.
        selectedTab = tabNum;
        KuraApplication app = (KuraApplication) activity.getApplication();
        if (app != null) app.setVisibleScreen(tabNum);

        clearTab();

        // 現在選択されているタブ == 選択しようとするタブ -> タブの更新
        MainPagerAdapter pagerAdapter = (MainPagerAdapter) mViewPager.getAdapter();
        // setCurrentItem on the page already shown would change nothing, so the adapter is asked
        // to refresh that page instead; the false argument jumps without scrolling.
        if (tabNum == mViewPager.getCurrentItem() && pagerAdapter != null) {
            pagerAdapter.update(tabNum);
        } else {
            mViewPager.setCurrentItem(tabNum, false);
        }

        // Any index outside 0–4 highlights the home icon.
        switch (tabNum) {
            case 0:
                mButtonHome.setImageResource(R.drawable.tabbar_icon_home_active);
                break;
            case 1:
                mButtonSearch.setImageResource(R.drawable.tabbar_icon_search_active);
                break;
            case 2:
                mButtonSchedule.setImageResource(R.drawable.tabbar_icon_schedule_active);
                break;
            case 3:
                mButtonCoupons.setImageResource(R.drawable.tabbar_icon_coupons_active);
                break;
            case 4:
                mButtonNotice.setImageResource(R.drawable.tabbar_icon_notice_active);
                break;
            default:
                mButtonHome.setImageResource(R.drawable.tabbar_icon_home_active);
                break;
        }
    }

    public void checkSelectedTab() {
        if (selectedTab == mViewPager.getCurrentItem()) {
            return;
        }
        // Recorded before clearTab, so the next call with the same page returns early instead of
        // popping the back stack again.
        selectedTab = mViewPager.getCurrentItem();

        // This also pops every back-stack fragment, so a page change reaching here closes open
        // overlays.
        clearTab();

        switch (mViewPager.getCurrentItem()) {
            case 0:
                mButtonHome.setImageResource(R.drawable.tabbar_icon_home_active);
                break;
            case 1:
                mButtonSearch.setImageResource(R.drawable.tabbar_icon_search_active);
                break;
            case 2:
                mButtonSchedule.setImageResource(R.drawable.tabbar_icon_schedule_active);
                break;
            case 3:
                mButtonCoupons.setImageResource(R.drawable.tabbar_icon_coupons_active);
                break;
            case 4:
                mButtonNotice.setImageResource(R.drawable.tabbar_icon_notice_active);
                break;
            default:
                mButtonHome.setImageResource(R.drawable.tabbar_icon_home_active);
                break;
        }
    }
}
