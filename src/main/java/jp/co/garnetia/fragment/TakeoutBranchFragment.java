/*
 * Panel fragment that offers two choices: opening the shop search screen, or showing the takeout
 * order history in a web view. Each choice, and the close button, first calls the activity's back
 * handling to dismiss the panel. Clicks on the container do nothing, so they are not passed on to
 * the views behind it.
 */
package jp.co.garnetia.fragment;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import jp.co.garnetia.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_takeout_branch)
public class TakeoutBranchFragment extends Fragment {
    @ViewById
    LinearLayout mBtnShopSearch;

    @ViewById
    LinearLayout mBtnOrderList;

    @ViewById
    TextView mDialogTitle;

    private Activity mActivity;

    @AfterViews
    void afterViews() {
        // The activity is cached once the views are bound; every click handler relies on it being
        // set.
        mActivity = getActivity();
    }

    @Click(R.id.mBtnShopSearch)
    void clickShopSearchButton() {
        //ダイアログdismiss
        mActivity.onBackPressed();

        // 店舗リストか検索画面へ遷移
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Replaces the content in sub_contents_container and adds the change to the back stack, so
        // back returns to the prior screen.
        transaction.replace(R.id.sub_contents_container, new SearchFragment());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Click(R.id.mBtnOrderList)
    void clickOrderListButton() {
        //ダイアログdismiss
        mActivity.onBackPressed();

        // 注文履歴をWebViewで表示
        String takeoutHistoryUrl = getString(R.string.takeout_history_url);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Adds the web view on top of over_view instead of replacing it, so the screen below stays
        // in place.
        transaction.add(R.id.over_view, WebViewTakeoutFragment.Companion.newInstance(takeoutHistoryUrl));
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Click(R.id.close_ibtn)
    void clickCloseButton() {
        //ダイアログdismiss
        mActivity.onBackPressed();
    }

    /**
     * An empty handler that still consumes the click on the container.
     */
    @Click(R.id.mContainer)
    void clickBackground() {
        /* 画面内クリックはスルー */
    }
}
