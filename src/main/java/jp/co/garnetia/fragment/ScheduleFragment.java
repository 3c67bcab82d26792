/*
 * Shows the user's current reservation ticket and a paged reservation history, and drives
 * cancellation, pre-order and navigation from that screen. On each onVisible, showScreen does one
 * of two things: it renders cached reservation data when kuraPrefs marks the API as unreachable,
 * or it fetches the reservation and the takeout order count from the server. visibleTicket,
 * visibleExternalTicket and invisibleTicket then switch between the ticket and no-ticket layouts.
 * visibleTicket also starts a download of the smartphone-order shop list, whose saved file
 * checkStoreOpened reads to show and enable the pre-order button. Cancelling goes through a
 * confirm dialog whose click reaches onDialogClick, which picks a cancel call by whichever
 * reservation field is set and reloads the ticket after the finish dialog. The history panel pages
 * through results HISTORY_NUM rows at a time, driven by the list's scroll listener and shared
 * state in mHistoryLoadCount, mHistoryContinue and listItems.
 */
package jp.co.garnetia.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.garnetia.MainActivity;
import jp.co.garnetia.R;
import jp.co.garnetia.adapter.HistoryListAdapter;
import jp.co.garnetia.helper.DialogHelper;
import jp.co.garnetia.helper.KuraGAHelper;
import jp.co.garnetia.helper.UserHelper;
import jp.co.garnetia.helper.UserType;
import jp.co.garnetia.model.api.ExternalInquiryResponse;
import jp.co.garnetia.model.api.ExternalReservationResponse;
import jp.co.garnetia.model.api.ReservationHistoryResponse;
import jp.co.garnetia.model.api.ReservationResponse;
import jp.co.garnetia.model.api.Shop;
import jp.co.garnetia.model.api.SmartphoneOrderShopsResponse;
import jp.co.garnetia.service.KuraApiErrorHelper;
import jp.co.garnetia.service.KuraApiHelper;
import jp.co.garnetia.util.CommonUtil;
import jp.co.garnetia.util.FileUtil;
import jp.co.garnetia.util.KuraPreference_;
import jp.co.garnetia.util.LogUtil;
import jp.co.garnetia.util.ReservationPreference_;
import jp.co.garnetia.util.ReservationUtil;

import okhttp3.ResponseBody;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.annotations.sharedpreferences.Pref;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener for the alert dialogs it opens (confirm, finish, certify number) and for
 * the history error dialog; the tag passed when an alert is shown is how onDialogClick tells the
 * alerts apart.
 */
@EFragment(R.layout.fragment_schedule)
public class ScheduleFragment extends BaseFragment implements AlertDialogFragment.OnAlertDialogClickListener, ErrorDialogFragment.OnErrorDialogClickListener {

    // アラートダイアログ用のタグ
    private static final String CANCEL_RESERVATION_TAG = "cancelReservation";
    /**
     * Tag of the dialog shown after a successful cancel; its positive click refreshes the badge
     * and reloads the reservation.
     */
    private static final String CANCEL_RESERVATION_FINISH_TAG = "cancelReservationFinish";
    /**
     * Tag of the dialog that shows certifyNo; onDialogClick has no branch for it, so closing it
     * triggers nothing more.
     */
    private static final String RESERVATION_CERTIFY_NUMBER_TAG = "reservationCertifyNumber";

    /**
     * Preferences injected by AndroidAnnotations; read for API reachability, takeout terms
     * agreement, member id and the takeout order count, and written with the count and the
     * pre-order shop id.
     */
    @Pref
    static KuraPreference_ kuraPrefs;
    /**
     * Holds the reservation cache type, the QR code image URL and the shop name that visibleTicket
     * writes.
     */
    @Pref
    static ReservationPreference_ reservationPrefs;
    /**
     * Access key sent with the takeout order count request in getTakeoutOrderNumber.
     */
    @StringRes(R.string.takeout_server_access_key)
    static String takeoutServerAccessKey;

    @ViewById
    ImageView btn_manual_input;
    @ViewById
    ImageView btn_cancel_reservation;
    @ViewById
    ImageView btn_new_reservation;
    @ViewById
    ImageView btn_advance_reservation;
    @ViewById
    ImageView iv_advance_reservation_massage;
    @ViewById
    ImageView iv_qr_code;
    @ViewById
    TextView tv_shop_name;
    @ViewById
    TextView tv_reserve_month;
    @ViewById
    TextView tv_reserve_date;
    @ViewById
    TextView tv_reserve_day;
    @ViewById
    TextView tv_reserve_time_start;
    @ViewById
    TextView tv_reserve_wait_info;
    @ViewById
    TextView tv_num_people;
    @ViewById
    TextView tv_num_receipt;
    @ViewById(R.id.tv_auto_guide_massage)
    TextView autoGuideMassage;
    @ViewById
    TextView tv_seat_type;

    @StringRes
    String dialogTitleCancelReservation;
    @StringRes
    String dialogBodyCancelReservation;
    @StringRes
    String dialogBodyCancelReservationFinish;
    @StringRes
    String dialogButtonYes;
    @StringRes
    String dialogButtonNo;
    @StringRes(R.string.dialog_default_ok)
    String dialogDefaultOk;

    @Bean
    DialogHelper mDialogHelper;
    @Bean
    KuraApiHelper mApiHelper;
    @Bean
    KuraApiErrorHelper mErrorHelper;
    @Bean
    UserHelper mUserHelper;
    @Bean
    ReservationUtil resrUtil;

    /**
     * The no_ticket and ticket wrappers are switched as a pair by visibleTicket,
     * visibleExternalTicket and invisibleTicket, so only one of them is visible at a time.
     */
    @ViewById
    LinearLayout ll_status_no_ticket_wrapper;
    @ViewById
    LinearLayout ll_status_ticket_wrapper;
    @ViewById
    LinearLayout ll_status_time_area_wrapper;
    @ViewById
    LinearLayout ll_status_detail_wrapper;
    @ViewById
    LinearLayout ll_status_canceled_wrapper;
    @ViewById
    LinearLayout ll_status_wait_info_area;
    @ViewById
    LinearLayout ll_btn_qr_code_wrapper;
    @ViewById(R.id.rl_auto_guide_massage)
    RelativeLayout autoGuideMessageArea;
    @ViewById(R.id.tv_advance_details_body)
    TextView mAdvanceNote;
    @ViewById(R.id.rl_btn_advance_wrapper)
    RelativeLayout mBtnAdvanceWrapper;
    @ViewById(R.id.ll_history)
    LinearLayout historyView;
    @ViewById(R.id.lv_history)
    ListView historyListView;
    @ViewById(R.id.tv_history_nothing)
    TextView historyNothing;
    @ViewById(R.id.bt_reservation_back)
    View reservationBack;
    @ViewById(R.id.bt_status_description)
    View statusDescription;
    @ViewById(R.id.iv_list_booked)
    ImageView listBooked;

    /**
     * Speech bubble shown only while the stored takeout order count is positive.
     */
    @ViewById
    LinearLayout ll_speech_bubble;

    /**
     * Shop name last shown on the ticket, set by visibleTicket or visibleExternalTicket;
     * cancelReservation also puts it in front of the confirmation text.
     */
    private String shopName;

    /**
     * getReservationAllShop clears all three of these before loading, but useCachedReservation
     * sets one without clearing the others; onDialogClick checks them in the order declared here
     * to choose the cancel call.
     */
    private ReservationResponse.Reservation mReservationData;
    private ExternalReservationResponse.Response.Reserve mExternalReservationData;
    private ExternalInquiryResponse.MemberReceiveItem mMemberReceiveItem;
    private Shop mShop;
    /**
     * Certify number from the latest in-store reservation that had a non-empty one;
     * showManualInputDialog displays it.
     */
    private String certifyNo;

    /**
     * Both are cached in afterViews; getRealm, the QR loading and the navigation methods use them,
     * so those paths rely on afterViews having run.
     */
    private FragmentManager mFragmentManager;
    private Activity mActivity;

    /**
     * Number of history pages loaded so far; it sets the offset of the next request, and while it
     * is 0, opening the panel starts the first load.
     */
    private int mHistoryLoadCount = 0;
    /**
     * Page size; each request asks for one more row than this, so a full extra row shows that
     * another page exists.
     */
    private static final int HISTORY_NUM = 20;

    /**
     * mListScrollFlag is armed by onScroll when the last row comes into view and consumed by
     * onScrollStateChanged when scrolling stops. mHistoryContinue turns false once a short page
     * arrives and then blocks every later history request. mFirstVisibleItemLastTime keeps the
     * scroll position across adapter resets.
     */
    boolean mListScrollFlag = false;
    boolean mHistoryContinue = true;
    int mFirstVisibleItemLastTime = 0;

    /**
     * Retry hook of the history error dialog: any button on it re-runs the history request for the
     * same page, since mHistoryLoadCount only advances after success.
     */
    @Override
    public void onErrorDialogClick(int which, String tag){
        getReservationHistry();
    }

    /**
     * Loads one page of history and appends it to listItems. Worked example: the first call
     * requests offset 0, limit 21; if 21 rows return, 20 are added, mHistoryLoadCount becomes 1
     * and the next call uses offset 20. If 7 rows return, 7 are added plus an end marker, and
     * paging stops.
     */
    @Background
    void getReservationHistry(){

        if(!mHistoryContinue)
            return;

        mDialogHelper.showLoadingDialog();

        // Recorded before the request so that setting the adapter again after the response can
        // scroll back to where the user was.
        mFirstVisibleItemLastTime = historyListView.getFirstVisiblePosition();

        mApiHelper.getReservationHistory(mHistoryLoadCount*HISTORY_NUM, HISTORY_NUM+1).enqueue(new Callback<ReservationHistoryResponse>() {

            @Override
            public void onResponse(Call<ReservationHistoryResponse> call, Response<ReservationHistoryResponse> response) {

                if(response.isSuccessful()){

                    // Each row is copied field by field into a new Reservation, with id taken from
                    // reservation_id; the loop stops at HISTORY_NUM, so the extra probe row is
                    // never shown.
                    List<ReservationHistoryResponse.Reservation> _reservations = response.body().getReservations();
                    for (int i = 0; i <_reservations.size() && i < HISTORY_NUM; i++) {

                        ReservationHistoryResponse reservationHistoryResponse = new ReservationHistoryResponse();
                        ReservationHistoryResponse.Reservation reservation = reservationHistoryResponse.new Reservation();
                        reservation.setId(_reservations.get(i).getReservation_id());
                        reservation.setReservation_id(_reservations.get(i).getReservation_id());
                        reservation.setShop_id(_reservations.get(i).getShop_id());
                        reservation.setName(_reservations.get(i).getName());
                        reservation.setRegist_no(_reservations.get(i).getRegist_no());
                        reservation.setReceipt_datetime(_reservations.get(i).getReceipt_datetime());
                        reservation.setNumber_of_persons(_reservations.get(i).getNumber_of_persons());
                        reservation.setReservation_status(_reservations.get(i).getReservation_status());

                        listItems.add(reservation);
                    }

                    // Up to HISTORY_NUM rows means there is no further page. A row with id -1 is
                    // appended as the end marker, and mHistoryContinue is cleared, so neither
                    // scrolling nor a retry fetches again.
                    if(_reservations.size() <= HISTORY_NUM){
                        ReservationHistoryResponse reservationHistoryResponse = new ReservationHistoryResponse();
                        ReservationHistoryResponse.Reservation reservation = reservationHistoryResponse.new Reservation();
                        reservation.setId(-1);
                        listItems.add(reservation);
                        mHistoryContinue = false;
                    }

                    // The adapter is built once around listItems, so later pages appear just by
                    // appending to that list.
                    if(adapter == null) {
                        adapter = new HistoryListAdapter(getContext(), R.layout.view_history_item, listItems);
                    }

                    // Setting the adapter again resets the scroll position, which setSelection
                    // then restores from mFirstVisibleItemLastTime.
                    historyListView.setAdapter(adapter);
                    historyListView.setSelection(mFirstVisibleItemLastTime);
                    historyListView.post(new Runnable() { //描画終了後に処理される
                        @Override
                        public void run() {
                            // Runs once, after the first page is laid out. If every row already
                            // fits on screen, the last item is removed and listBooked is shown in
                            // its place; that last item is the -1 marker whenever the first page
                            // was short.
                            if (isFirstView) {
                                isFirstView = false;
                                if (historyListView.getLastVisiblePosition() >= listItems.size() - 1) {
                                    adapter.remove(adapter.getItem(listItems.size() - 1));
                                    adapter.notifyDataSetChanged();
                                    listBooked.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });

                    // Advanced only on success, so a failed page is requested again with the same
                    // offset.
                    mHistoryLoadCount++;

                    mDialogHelper.hideLoadingDialog();

                }else{

                    // Any button on this dialog calls onErrorDialogClick, which retries the
                    // request.
                    ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(new Bundle(), ScheduleFragment.this);
                    errorDialogFragment.setMessage("データの取得に失敗しました。");
                    errorDialogFragment.show(getFragmentManager(), "ErrorDialogFragment");

                }

            }

            @Override
            public void  onFailure(Call<ReservationHistoryResponse> call, Throwable t){

                mDialogHelper.hideLoadingDialog();

                // Timeouts and unresolved hosts get the retry dialog; any other failure just shows
                // the empty-history text.
                if(t instanceof SocketTimeoutException || t instanceof UnknownHostException){

                    ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(new Bundle(), ScheduleFragment.this);
                    errorDialogFragment.setMessage("データの取得に失敗しました。");
                    errorDialogFragment.show(getFragmentManager(), "ErrorDialogFragment");

                }else{
                    mDialogHelper.hideLoadingDialog();

                    historyNothing.setVisibility(View.VISIBLE);
                }

            }

        });

    }

    /**
     * Shared between the adapter and the scroll listener; the listener compares listItems.size() -
     * 1 with the last visible position to detect the bottom row.
     */
    List<ReservationHistoryResponse.Reservation> listItems;
    HistoryListAdapter adapter = null;
    /**
     * Cleared by the first post-layout check, so the last-item removal happens at most once per
     * fragment instance.
     */
    private boolean isFirstView = true;

    /**
     * Created lazily by getRealm and closed in onDestroy; Shop objects returned by findFirst are
     * live Realm objects, so mShop is only usable while this instance is open.
     */
    private Realm mRealm;

    /**
     * Reads mActivity, so it can only be called after afterViews has run.
     */
    private Realm getRealm() {
        if (mRealm == null) {
            mRealm = Realm.getInstance(mActivity.getApplicationContext());
        }
        return mRealm;
    }

    @Override
    public void onDestroy() {
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is created on the first onStart and kept after that, because the adapter holds
        // it. The scroll listener reads its size to find the last row.
        if (listItems == null) {
            listItems = new ArrayList<>();
        }

        // The listener is set again on every onStart. Once mHistoryContinue is false, scroll
        // events no longer fetch pages and only toggle the listBooked image.
        historyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount) {

                // lastVisibleItemが最後アイテムの時にfetchMoreする
                if (!mHistoryContinue && historyListView.getLastVisiblePosition() != listItems.size() - 1) {
                    // After the last page, listBooked is hidden whenever the bottom row scrolls
                    // out of view.
                    listBooked.setVisibility(View.GONE);
                } else {
                    // Arms the fetch when the bottom row is visible; getScrollBarSize() must also
                    // be positive, so a zero size keeps the flag unarmed.
                    if (!mListScrollFlag && historyListView.getScrollBarSize() > 0 && (listItems.size() - 1) == historyListView.getLastVisiblePosition()){
                        mListScrollFlag = true;
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (!mHistoryContinue && historyListView.getLastVisiblePosition() == listItems.size() - 1) {
                    listBooked.setVisibility(View.VISIBLE);
                } else {
                    // Fetches the next page only when the flag is armed, scrolling is idle and the
                    // bottom row is visible; clearing the flag makes one idle event trigger one
                    // request.
                    if(mListScrollFlag && historyListView.getScrollBarSize() > 0 && scrollState == SCROLL_STATE_IDLE && (listItems.size() - 1) == historyListView.getLastVisiblePosition()) {

                        getReservationHistry();

                        mListScrollFlag = false;
                    }
                }
            }
        });

    }

    /**
     * Opens the history panel with a slide-in animation; a second tap while the panel is visible
     * is ignored.
     */
    @Click(R.id.bt_reservation_history)
    void clickReservationHistory(){
        if(historyView.getVisibility() == View.VISIBLE){
            return;
        }

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_history);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The back and status buttons are enabled only once the slide-in finishes;
                // reservationBack disables them again when the panel closes.
                if(reservationBack != null) {
                    reservationBack.setEnabled(true);
                }
                if(statusDescription != null) {
                    statusDescription.setEnabled(true);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        historyView.startAnimation(anim);
        historyView.setVisibility(View.VISIBLE);

        KuraGAHelper.sendGAEvent(getContext(), "view_open_reservationHistory");

        // 取得していなかったら取得する
        if(mHistoryLoadCount == 0) {
            // Only the first opening loads; later openings reuse listItems, and paging continues
            // from scrolling.
            getReservationHistry();
        }

    }

    /**
     * Takeout history opens in a WebView only after the takeout terms are agreed; otherwise the
     * shop selection dialog opens with isReturnSchedule set. Both are added over R.id.over_view
     * and pushed on the back stack, so Back returns here.
     */
    @Click(R.id.bt_takeout_history)
    void clickTakeoutHistory() {
        if (historyView.getVisibility() == View.VISIBLE) {
            return;
        }

        if (kuraPrefs.isTakeOutTermsAgreed().get()) {
            // WebView表示
            String url = getString(R.string.takeout_history_url);

            // getActivity() is null when the fragment is detached; the transaction is skipped in
            // that case.
            if (getActivity() != null) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                WebViewTakeoutFragment_.newInstance(url, true);
                Fragment fragment = WebViewTakeoutFragment_.builder().build();
                transaction.add(R.id.over_view, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        } else {

            // 同意していない場合は店舗選択画面表示
            if (getActivity() != null) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment fragment = TakeoutBranchDialogFragment_.builder().isReturnSchedule(true).build();
                transaction.add(R.id.over_view, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }

        }

    }

    /**
     * Hides the panel at once while the slide-out animation plays on it, and disables the two
     * header buttons that the slide-in enabled.
     */
    @Click(R.id.bt_reservation_back)
    void reservationBack(){
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_history);
        historyView.startAnimation(anim);
        historyView.setVisibility(View.GONE);

        reservationBack.setEnabled(false);
        statusDescription.setEnabled(false);
    }

    /**
     * statusDescription and both openReceptHelp methods show their dialogs under the same tag
     * "contact_us".
     */
    @Click(R.id.bt_status_description)
    void statusDescription(){
        // インスタンスを生成
        HistoryStatusDialogFragment newFragment = new HistoryStatusDialogFragment();

        // タグを付けてダイアログを表示
        newFragment.show(getFragmentManager(), "contact_us");
    }

    @Click(R.id.iv_reception_help)
    void openReceptHelp1()
    {
        // インスタンスを生成
        ReceptHelpDialogFragment newFragment = new ReceptHelpDialogFragment();

        // タグを付けてダイアログを表示
        newFragment.show(getFragmentManager(), "contact_us");

    }

    @Click(R.id.tv_reception_help)
    void openReceptHelp2()
    {
        // インスタンスを生成
        ReceptHelpDialogFragment newFragment = new ReceptHelpDialogFragment();

        // タグを付けてダイアログを表示
        newFragment.show(getFragmentManager(), "contact_us");

    }

    /**
     * Runs once the views are bound and caches the activity and its fragment manager for later
     * callbacks. The pre-order button starts disabled, and only checkStoreOpened enables it.
     */
    @AfterViews
    void afterViews() {

        mActivity = getActivity();

        mFragmentManager = getActivity().getSupportFragmentManager();

        // デフォルトでは予約ボタンはページロード後に応答しないようにする
        btn_advance_reservation.setEnabled(false);
        btn_advance_reservation.setImageResource(R.drawable.btn_schedule_preorder_disable);

    }

    /**
     * Called by BaseFragment when this screen becomes visible; the whole ticket state is rebuilt
     * each time.
     */
    @Override
    public void onVisible() {
        showScreen();
        KuraGAHelper.sendGAEvent(getActivity(), "view_open_reservationStatus");

    }

    /**
     * The expiry check runs only for logged-in users with cached data. The API reachability flag
     * then decides between the cache and a server refresh.
     */
    @UiThread
    void showScreen() {
        // ユーザが登録されているか否か

        if (resrUtil.hasCachedReservationData() && mUserHelper.getUserType() != UserType.NOTLOGIN) {
            resrUtil.checkExpiredReservation(); // 期限切れの予約を確認
        }

        // API到達不可
        if (!kuraPrefs.isApiAlive().get() ) {
            useCachedReservation(); // キャッシュから表示
            updateTakeoutSpeechBubble();
        } else {
            // The loading dialog opened here is closed by visibleTicket, visibleExternalTicket or
            // invisibleTicket when the response path reaches one of them.
            mDialogHelper.showLoadingDialog();
            getReservationAllShop(); // サーバー側から最新の予約情報を取得
            getTakeoutOrderNumber();
        }

    }

    /**
     * Renders the cached reservation without a network call. The stored cache type, which defaults
     * to None, selects which of the three reservation fields is filled. With None or any other
     * type, no field is set and no ticket method runs, yet the cancel and pre-order controls are
     * still hidden. Without cached data or a logged-in user, the no-ticket layout is shown.
     */
    private void useCachedReservation() {
        if (resrUtil.hasCachedReservationData() && mUserHelper.getUserType() != UserType.NOTLOGIN) {
            ReservationUtil.ReservationCacheType type = ReservationUtil.ReservationCacheType.toReservationCacheType(reservationPrefs.reservationCacheType().getOr(ReservationUtil.ReservationCacheType.None.toString()));

            if (type == ReservationUtil.ReservationCacheType.ReservationResponse) {
                // 店内予約のキャッシュを保持
                mReservationData = resrUtil.getCachedReservationData();
                // ボタンの表示・非表示など UI部分の処理
                visibleTicket();
            } else if (type == ReservationUtil.ReservationCacheType.ExternalReservationResponse) {
                // 外部連携予約のキャッシュを保持
                mExternalReservationData = resrUtil.getCachedExternalReservationData();
                visibleExternalTicket();
            } else if (type == ReservationUtil.ReservationCacheType.ExternalInquiryResponse) {
                // 外部連携来店のキャッシュを保持
                mMemberReceiveItem = resrUtil.getCacheExternalDataByInquiry();
                visibleExternalTicket();
            }

            // UI変更
            invisibleCancelButton();
            // A cached ticket is shown without the cancel and pre-order controls.
            invisiblePreorderButtonWrapper();
        } else {
            invisibleTicket();
        }
    }

    /**
     * Fetches the user's in-store reservation. All three reservation fields are cleared first, so
     * after this call only mReservationData can be non-null; the external fields are filled only
     * from the cache in useCachedReservation.
     */
    @Background
    void getReservationAllShop() {

        mReservationData = null;
        mExternalReservationData = null;
        mMemberReceiveItem = null;

        final Call<ReservationResponse> resCall=  mApiHelper.getReservationAll();
        resCall.enqueue(new Callback<ReservationResponse>() {
            @Override
            public void onResponse(Call<ReservationResponse> call, Response<ReservationResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // An id of 0 is treated the same as a missing reservation and takes the
                    // no-reservation path.
                    if (response.body().getReservation() != null && response.body().getReservation().getId() != 0 ) {
                        LogUtil.d("response.body().getReservation().getId(): " + response.body().getReservation().getId());
                        mReservationData = response.body().getReservation();

                        // キャッシュに保持しておく
                        resrUtil.hasReservation(mReservationData);

                        if ( mReservationData.getCertify_no() != null && !mReservationData.getCertify_no().equals("") ){
                            certifyNo = mReservationData.getCertify_no();
                        }

                        // The QR image is read from the app cache directory under qrcode/, with a
                        // file name made by strToMd5 from the stored URL. The wrapper is shown
                        // even when the file cannot be decoded, and the image view then keeps its
                        // old content.
                        String qr_code_image_url = reservationPrefs.qr_code_image_url().get();

                        if (qr_code_image_url!= null && !qr_code_image_url.equals("")) {
                            String qrCodePath = "/qrcode/" + resrUtil.strToMd5(qr_code_image_url);
                            Bitmap qrcode = BitmapFactory.decodeFile(mActivity.getCacheDir() + qrCodePath);
                            ll_btn_qr_code_wrapper.setVisibility(View.VISIBLE);
                            if (qrcode != null) iv_qr_code.setImageBitmap(qrcode);
                        }

                        visibleTicket();
                    } else {
                        //予約がないということなので、キャッシュを削除する
                        resrUtil.hasNotReservation();
                        invisibleTicket();
                    }
                } else {
                    //エラー処理
                    mErrorHelper.errorCheck(response, resCall, this, new KuraApiErrorHelper.ErrorHandleListener() {
                        // Once the error helper finishes, the reservation is treated as absent.
                        @Override
                        public void onFinish() {
                            //予約がないということなので、キャッシュを削除する
                            resrUtil.hasNotReservation();
                            invisibleTicket();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<ReservationResponse> call, Throwable t) {

                LogUtil.i(t.toString());
                // Timeouts and unknown hosts fall back to the cached ticket; any other failure
                // takes the no-reservation path.
                if(t instanceof SocketTimeoutException || t instanceof UnknownHostException){
                    useCachedReservation();
                }else {
                    //予約がないということなので、キャッシュを削除する
                    resrUtil.hasNotReservation();
                    invisibleTicket();
                }

            }
        });
    }

    /**
     * Fetches the takeout order count for the member. The count, or null after an error response
     * or a failure, is stored in kuraPrefs before the speech bubble is updated.
     */
    @Background
    void getTakeoutOrderNumber() {
        mApiHelper.getTakeoutOrderNumber(takeoutServerAccessKey, kuraPrefs.memberId().get()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    kuraPrefs.takeoutOrderNumber().put(response.body().get("count").getAsInt());
                } else {
                    kuraPrefs.takeoutOrderNumber().put(null);
                }
                updateTakeoutSpeechBubble();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                LogUtil.i(t.toString());
                kuraPrefs.takeoutOrderNumber().put(null);
                updateTakeoutSpeechBubble();
            }
        });
    }

    @UiThread
    void updateTakeoutSpeechBubble() {
        if (ll_speech_bubble != null) {
            // getOr(0) turns a stored null into 0, so the bubble shows only for a positive count.
            boolean visible = kuraPrefs.takeoutOrderNumber().getOr(0) > 0;
            ll_speech_bubble.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Renders an in-store reservation from mReservationData. The Shop row is looked up in Realm by
     * shop id, both as a name fallback and for the map and detail buttons, and the pre-order check
     * is started in the background.
     */
    @UiThread
    void visibleTicket() {
        mDialogHelper.hideLoadingDialog();

        if (ll_status_no_ticket_wrapper != null && ll_status_ticket_wrapper != null) {

            ll_status_no_ticket_wrapper.setVisibility(View.GONE);
            ll_status_ticket_wrapper.setVisibility(View.VISIBLE);

            if ( mReservationData != null ) {
                Realm realm = getRealm();
                mShop = realm.where(Shop.class).equalTo("id", mReservationData.getShop_id()).findFirst();

                getSmartOrderShopListJson(String.valueOf(mReservationData.getShop_id()));

                String certify_no = mReservationData.getCertify_no();
                // Status 3 switches to the canceled layout and swaps the cancel button for the
                // new-reservation button. Any other status shows the details and the cancel
                // button, plus the QR wrapper only when a certify number exists.
                if (mReservationData.getGuide_status() == 3) {
                    // 予約がキャンセルされていれば

                    ll_status_detail_wrapper.setVisibility(View.GONE);
                    ll_status_canceled_wrapper.setVisibility(View.VISIBLE);

                    // ボタン類は隠す
                    btn_cancel_reservation.setVisibility(View.GONE);
                    btn_new_reservation.setVisibility(View.VISIBLE);

                } else {

                    ll_status_detail_wrapper.setVisibility(View.VISIBLE);
                    ll_status_canceled_wrapper.setVisibility(View.GONE);

                    // ボタン類を表示
                    btn_cancel_reservation.setVisibility(View.VISIBLE);
                    btn_new_reservation.setVisibility(View.GONE);

                    if (certify_no != null && !certify_no.equals("")) {
                        ll_btn_qr_code_wrapper.setVisibility(View.VISIBLE);
                    } else {
                        ll_btn_qr_code_wrapper.setVisibility(View.GONE);
                    }

                }

                // Name fallback order: the reservation name, then the Realm shop name, then an
                // empty string; the result is also saved to reservationPrefs.
                if (mReservationData.getName() != null && !mReservationData.getName().equals("")) {
                    shopName = mReservationData.getName();
                } else if (mShop != null && mShop.getName() != null && !mShop.getName().equals("")) {
                    shopName = mShop.getName();
                } else {
                    shopName = "";
                }

                tv_shop_name.setText(shopName);
                // 店舗名を保持
                reservationPrefs.name().put(shopName);

                // Without auto guide, the whole message area is hidden; with it, only the message
                // text is set.
                if ( mReservationData.getIs_auto_guide() ) {
                    autoGuideMassage.setText( mReservationData.getAuto_guide_message() );
                } else {
                    autoGuideMessageArea.setVisibility(View.GONE);
                }

                // Month, day and weekday come from formatting the display time with the "MM", "dd"
                // and "E" patterns through CommonUtil.
                tv_reserve_month.setText(CommonUtil.getDateText(mReservationData.getDisplaytime(), "MM"));
                tv_reserve_date.setText(CommonUtil.getDateText(mReservationData.getDisplaytime(), "dd"));
                tv_reserve_day.setText(CommonUtil.getDateText(mReservationData.getDisplaytime(), "E"));
                // Keeps everything from index 10 onward of the display time, which must therefore
                // be at least ten characters long.
                tv_reserve_time_start.setText(mReservationData.getDisplaytime().substring(10));

                tv_num_people.setText(String.valueOf(mReservationData.getNumber_of_persons()));

                // Receipt number and seat type are set only when present; otherwise those views
                // keep whatever text they already had.
                if(mReservationData.getRegist_no() > 0)tv_num_receipt.setText(String.valueOf(mReservationData.getRegist_no()));

                if(mReservationData.getDepartment_name() != null && mReservationData.getDepartment_name().length() > 0
                        )tv_seat_type.setText(mReservationData.getDepartment_name());

                // 店頭で表示するためのQRコードを表示
                if (mReservationData.getQr_code_image_url() != null && mReservationData.getQr_code_image_url().length() > 0) {
                    // Repeats the certify number and QR loading from getReservationAllShop, so a
                    // cached reservation shown through useCachedReservation also gets them.
                    if (mReservationData.getCertify_no() != null && !mReservationData.getCertify_no().equals("")) {
                        certifyNo = mReservationData.getCertify_no();
                    }

                    String qr_code_image_url = reservationPrefs.qr_code_image_url().get();

                    if (qr_code_image_url != null && !qr_code_image_url.equals("")) {
                        String qrCodePath = "/qrcode/" + resrUtil.strToMd5(qr_code_image_url);
                        Bitmap qrcode = BitmapFactory.decodeFile(mActivity.getCacheDir() + qrCodePath);
                        ll_btn_qr_code_wrapper.setVisibility(View.VISIBLE);
                        if (qrcode != null) iv_qr_code.setImageBitmap(qrcode);
                    }
                }
            } else {
                invisibleTicket();
            }
        }

    }

    /**
     * Renders an external reservation or an external receive; mExternalReservationData wins when
     * both are set. The time area is replaced by a waiting-info line. The Realm shop for the fixed
     * id is used only as the last name fallback and for the map and detail buttons.
     */
    @UiThread
    void visibleExternalTicket() {
        mDialogHelper.hideLoadingDialog();

        if ( ll_status_no_ticket_wrapper != null && ll_status_ticket_wrapper != null ) {

            ll_status_no_ticket_wrapper.setVisibility(View.GONE);
            ll_status_ticket_wrapper.setVisibility(View.VISIBLE);

            // 外部連携の予約は店舗ID 319 を使用
            int shopId = 319;
            Realm realm = getRealm();
            mShop = realm.where(Shop.class).equalTo("id", Integer.parseInt(String.valueOf(shopId))).findFirst();

            if (mExternalReservationData == null && mMemberReceiveItem == null) {
                invisibleTicket();
            } else {
                // 待ち状況
                ll_status_time_area_wrapper.setVisibility(View.GONE);
                ll_status_wait_info_area.setVisibility(View.VISIBLE);

                if (mExternalReservationData != null && mExternalReservationData.getShop_name() != null && !mExternalReservationData.getShop_name().equals("")) {
                    shopName = mExternalReservationData.getShop_name();
                } else if (mMemberReceiveItem != null && mMemberReceiveItem.getName() != null && !mMemberReceiveItem.getName().equals("")) {
                    shopName = mMemberReceiveItem.getName();
                } else {
                    shopName = mShop != null ? mShop.getName() : "";
                }

                tv_shop_name.setText(shopName);

                if (mExternalReservationData != null) {
                    // Example: a waiting number of 3 and a waiting time of 15 give "待ち状況 3組 約15分".
                    tv_reserve_wait_info.setText("待ち状況 " + mExternalReservationData.getWaiting_number() + "組 約" + mExternalReservationData.getWaiting_time() + "分");
                    tv_num_people.setText(mExternalReservationData.getCategory_value_1());
                    if (mExternalReservationData.getReceipt_no() > 0) tv_num_receipt.setText(String.valueOf(mExternalReservationData.getReceipt_no()));
                    if (mExternalReservationData.getCategory_value_2() != null) tv_seat_type.setText(mExternalReservationData.getCategory_value_2());
                } else if (mMemberReceiveItem != null) {
                    tv_reserve_wait_info.setText("待ち状況 " + mMemberReceiveItem.getWaiting_number() + "組 約" + mMemberReceiveItem.getWaiting_time() + "分");
                    tv_num_people.setText(mMemberReceiveItem.getCategoryValue1());
                    // The receive item holds the receipt number as a string; Integer.parseInt
                    // turns it into a number to test for a positive value, and throws on a
                    // non-numeric string.
                    if (Integer.parseInt(mMemberReceiveItem.getReceiptNo()) > 0) tv_num_receipt.setText(mMemberReceiveItem.getReceiptNo());
                    if (mMemberReceiveItem.getCategoryValue2() != null) tv_seat_type.setText(mMemberReceiveItem.getCategoryValue2());
                }

            }

        }

    }

    /**
     * Saves the raw shop list body to the app file so_shop_list.json and then runs
     * checkStoreOpened, which reads that file back; an error while saving is only logged and skips
     * the check.
     */
    @Background
    void getSmartOrderShopListJson(final String shopId) {

        mApiHelper.getSmartphoneOrderShopList().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful() && response.body() != null) {
                    try {
                        FileUtil.copyInputStreamToFile(mActivity, "so_shop_list.json", response.body().byteStream());

                        checkStoreOpened(shopId);
                        
                    } catch (Exception e) {
                        LogUtil.e(e.toString());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtil.i(t.toString());
            }
        });

    }

    /**
     * Values taken from the last matching shop-list entry; as instance fields, they keep earlier
     * values when a later check finds no entry.
     */
    Integer mOperationFlag = null;
    String mShopOpenTime = "";
    String mShopCloseTime = "";

    /**
     * Decides pre-order availability for shopId. The button is disabled first, and the wrapper is
     * shown when the shop's operation flag is 1. The button is enabled again only when the
     * reservation is for today and the current time lies from the open time up to, but not
     * including, the close time.
     */
    @Background
    void checkStoreOpened(final String shopId) {

        LogUtil.d("mReservationData.getDatetime(): " + mReservationData.getDatetime());
        disabledPreOrderButton();

        String fileText = FileUtil.fileToJsonString(mActivity, "so_shop_list.json");

        if (fileText != null && !fileText.equals("")) {

            JsonParser parser = new JsonParser();
            JsonObject resultsObj = parser.parse(fileText).getAsJsonObject();

            // The file is mapped with Gson only when its "list" object has at least one entry; the
            // shop info is then looked up with shopId as a string key.
            if ( resultsObj.getAsJsonObject("list") != null && resultsObj.getAsJsonObject("list").entrySet().size() > 0) {
                Gson gson = new Gson();

                SmartphoneOrderShopsResponse shopsData = gson.fromJson(fileText, SmartphoneOrderShopsResponse.class);
                SmartphoneOrderShopsResponse.ShopInfo shopInfo = shopsData.getShopInfo().get(shopId);

                if (shopInfo != null ) {
                    // The matching entry's pre-order shop id is stored in kuraPrefs.
                    kuraPrefs.soShopId().put( shopInfo.getSoShopId() );
                    mOperationFlag = shopInfo.getOperationFlag();
                    mShopOpenTime = shopInfo.getOpen();
                    mShopCloseTime = shopInfo.getClose();
                }
            }

            if (mOperationFlag != null && mOperationFlag == 1) {
                visiblePreorderButtonWrapper();

                if (isReservationDay(mReservationData.getDatetime())) {
                    if (mShopOpenTime != null && !mShopOpenTime.equals("")) {
                        Date date = new Date(System.currentTimeMillis());
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                        // Each time becomes an integer by dropping the colon, and they are
                        // compared as HHmm numbers. Example: open "10:30" gives 1030, close
                        // "23:00" gives 2300 and now 12:05 gives 1205; since 1205 - 1030 ≥ 0 and
                        // 1205 - 2300 < 0, the button is enabled.
                        Integer openTime = Integer.parseInt(mShopOpenTime.replace(":", ""));
                        Integer closeTime = Integer.parseInt(mShopCloseTime.replace(":", ""));
                        Integer nowTime = Integer.parseInt(sdf.format(date).replace(":", ""));

                        if (nowTime - openTime >= 0 && nowTime - closeTime < 0) {
                            enabledPreOrderButton();
                        }
                    }
                }
            }
        }
    }

    /**
     * Enabling and disabling also swap the button image between the normal and the disabled
     * drawable.
     */
    @UiThread
    void enabledPreOrderButton() {
        if (btn_advance_reservation != null) {
            // 予約ボタンは応答する
            btn_advance_reservation.setEnabled(true);
            btn_advance_reservation.setImageResource(R.drawable.btn_schedule_preorder);
        }
    }

    @UiThread
    void disabledPreOrderButton() {
        if (btn_advance_reservation != null) {
            // 予約ボタンは応答しないようにする
            btn_advance_reservation.setEnabled(false);
            btn_advance_reservation.setImageResource(R.drawable.btn_schedule_preorder_disable);
        }
    }

    /**
     * Hides the cancel button; useCachedReservation calls it for cached tickets.
     */
    @UiThread
    void invisibleCancelButton() {
        if (btn_cancel_reservation != null) {

            btn_cancel_reservation.setVisibility(View.GONE);

        }
    }

    /**
     * Shows the pre-order button area and its note; checkStoreOpened calls it for shops with
     * operation flag 1.
     */
    @UiThread
    void visiblePreorderButtonWrapper() {
        // 事前確認ボタンを表示
        if ( mBtnAdvanceWrapper != null ) mBtnAdvanceWrapper.setVisibility(View.VISIBLE);
        // 事前確認ボタンの旨を表示
        if ( mAdvanceNote != null ) mAdvanceNote.setVisibility(View.VISIBLE);
    }

    @UiThread
    void invisiblePreorderButtonWrapper() {
        // 事前確認ボタンを非表示
        if ( mBtnAdvanceWrapper != null ) mBtnAdvanceWrapper.setVisibility(View.GONE);
        // 事前確認ボタンの旨を非表示
        if ( mAdvanceNote != null ) mAdvanceNote.setVisibility(View.GONE);
    }

    /**
     * Shows the no-ticket layout and closes the loading dialog; it ends each no-reservation path
     * of getReservationAllShop.
     */
    @UiThread
    void invisibleTicket(){
        mDialogHelper.hideLoadingDialog();

        if (ll_status_no_ticket_wrapper != null && ll_status_ticket_wrapper != null ) {

            ll_status_no_ticket_wrapper.setVisibility(View.VISIBLE);
            ll_status_ticket_wrapper.setVisibility(View.GONE);

        }

    }

    @Click(R.id.bt_check_reservation)
    void gotoReservation(){
        ((MainActivity)mActivity).gotoTab(2);
    }

    /**
     * Opens the map for mShop; when no shop was found, nothing opens, but the analytics event is
     * still sent.
     */
    @Click(R.id.bt_shop_map)
    void gotoShopMap(){
        if(mShop != null){
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.add(R.id.sub_contents_container, ShopMapFragment_.builder().shopId(mShop.getId()).build());
            transaction.addToBackStack(null);
            transaction.commit();
        }

        KuraGAHelper.sendGAEvent(
                getActivity(),
                "user_action_map_fromRvDtl",
                "Reservation",
                "KuraApp.openMapFromRv",
                null,
                null
        );
    }

    /**
     * Opens shop details for mShop, passing its name and its id as a string; like the map, it
     * sends the analytics event even without a shop.
     */
    @Click(R.id.bt_shop_detail)
    void gotoShopDetail(){
        if(mShop != null){
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.add(R.id.sub_contents_container, ShopDetailFragment_.builder().shopName(mShop.getName()).shopId(String.valueOf(mShop.getId())).build());
            transaction.addToBackStack(null);
            transaction.commit();
        }

        KuraGAHelper.sendGAEvent(
                getActivity(),
                "user_action_shopDetail_fromRvDtl",
                "Reservation",
                "KuraApp.openShopDetailFromRv",
                null,
                null
        );
    }

    /**
     * Opens the smartphone-order tutorial for mShop; it does nothing when no shop was found.
     */
    @Click(R.id.bt_advance_reservation)
    void advanceReservation() {
       if ( mShop != null ) {
            ((MainActivity)mActivity).gotoSmartphoneOrderTutorial(String.valueOf(mShop.getId()), mShop.getName());
       }
    }

    /**
     * Shows an info dialog with only a negative button, added over R.id.over_view and pushed on
     * the back stack.
     */
    @Click(R.id.bt_advance_reservation_help)
    void showAdvanceReservationMessage() {
        FragmentTransaction transaction =  getActivity().getSupportFragmentManager().beginTransaction();
        Fragment fragment = CustomDialogFragment_.builder()
                .dialogTitle(getString(R.string.dialogAboutAdvanceReservationTitle))
                .dialogText(getString(R.string.dialogAboutAdvanceReservationBody))
                .dialogPositive(null)
                .dialogNeutral(null)
                .dialogNegative(getString(R.string.dialogAboutAdvanceReservationNegative))
                .shopAddress(null)
                .build();

        transaction.add(R.id.over_view, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Builds and shows the cancel confirmation, whose body is shopName followed by the configured
     * text; nothing happens while the API is flagged unreachable. The actual cancel starts from
     * onDialogClick.
     */
    @Background
    @Click(R.id.btn_cancel_reservation)
    void cancelReservation() {

        if ( kuraPrefs.isApiAlive().get()) {

            String bodyText = shopName + dialogBodyCancelReservation;
            mDialogHelper.buildAlertDialog(dialogTitleCancelReservation, bodyText, dialogButtonYes, null, dialogButtonNo);
            mDialogHelper.showAlertDialog(this, CANCEL_RESERVATION_TAG);

        }

    }

    /**
     * Shows the certify number with only a cancel button, under RESERVATION_CERTIFY_NUMBER_TAG and
     * with this fragment as listener.
     */
    @Click(R.id.btn_manual_input)
    void showManualInputDialog() {

        // This local shopName holds the dialog title and hides the field of the same name.
        String shopName = getString(R.string.ttl_certify_num);
        String dialogBodyReservationCertifyNumber = certifyNo + "\n\n" + getString(R.string.body_certify_dialog);
        mDialogHelper.buildAlertDialog(shopName, dialogBodyReservationCertifyNumber, null, null, getString(R.string.dialog_default_cancel));
        mDialogHelper.showAlertDialog(this, RESERVATION_CERTIFY_NUMBER_TAG);

    }

    /**
     * Runs from the button shown on a canceled reservation. It sends the cancel request for
     * mReservationData's id; when the reply holds a reservation, it clears the cached reservation
     * and opens the new-reservation input for the same shop. It needs mReservationData to be set
     * and the API flagged reachable.
     */
    @Background
    @Click(R.id.btn_new_reservation)
    void newReservation() {

        if ( kuraPrefs.isApiAlive().get() ) {

            mDialogHelper.showLoadingDialog(); //読み込み中

            final Call<ReservationResponse> resCall = mApiHelper.cancelReservation(mReservationData.getId());
            resCall.enqueue(new Callback<ReservationResponse>() {
                @Override
                public void onResponse(Call<ReservationResponse> call, Response<ReservationResponse> response) {
                    mDialogHelper.hideLoadingDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().getReservation() != null ) {

                            // キャンセル保持用のキャッシュを削除
                            resrUtil.hasNotReservation();

                            // 予約画面:新規にいく
                            FragmentTransaction transaction = mFragmentManager.beginTransaction();
                            // mReservationData is read inside the callback, so the field must
                            // still hold this reservation when the reply arrives.
                            transaction.add(R.id.sub_contents_container, ReserveShopInputFragment_.builder().shopId(String.valueOf(mReservationData.getShop_id())).build());
                            transaction.addToBackStack(null);
                            transaction.commit();

                        }
                    } else {
                        // エラー処理
                        mErrorHelper.errorCheck(response, resCall, this);
                    }

                }

                @Override
                public void onFailure(Call<ReservationResponse> call, Throwable t) {
                    LogUtil.i(t.toString());
                    mDialogHelper.hideLoadingDialog();
                }
            });
        }

    }

    /**
     * Reacts only to the positive button. The confirm tag dispatches to one of three cancel
     * methods, chosen by the first non-null reservation field. The finish tag refreshes the
     * navigation badge and reloads the ticket with a loading dialog, which the reload's ticket
     * methods close.
     */
    @Override
    public void onDialogClick(int which, String tag) {
        Toast.makeText(getContext(), tag, Toast.LENGTH_SHORT);

        switch (which) {
            case Dialog.BUTTON_POSITIVE:
                if (CANCEL_RESERVATION_TAG.equals(tag) && which == Dialog.BUTTON_POSITIVE) {

                    if ( mReservationData != null ) {
                        // 店内予約のキャンセル処理
                        fixedCancelReservation();
                    } else if ( mExternalReservationData != null ) {
                        // 外部連携パターン1(予約のキャンセル処理)
                        fixedCancelExternalReservation();
                    } else if ( mMemberReceiveItem != null ) {
                        // 外部連携パターン2(受付のキャンセル処理)
                        fixedCancelExternalReceive();
                    }

                } else if (CANCEL_RESERVATION_FINISH_TAG.equals(tag) && which == Dialog.BUTTON_POSITIVE) {

                    // ナビゲーションのバッジを更新する
                    ((MainActivity)mActivity).refreshBadge();
                    mDialogHelper.showLoadingDialog();

                    getReservationAllShop();
                }

                break;
        }
    }

    /**
     * 店内予約のキャンセル処理
     */
    @UiThread
    void fixedCancelReservation() {

        // Cancels the in-store reservation. Success requires a body that holds a reservation; the
        // cache is then cleared and the finish dialog is shown under
        // CANCEL_RESERVATION_FINISH_TAG, whose positive click reloads the screen. Any other
        // response goes to mErrorHelper along with this call and callback.
        mDialogHelper.showLoadingDialog();

        final Call<ReservationResponse> resCall = mApiHelper.cancelReservation(mReservationData.getId());
        resCall.enqueue(new Callback<ReservationResponse>() {
            @Override
            public void onResponse(Call<ReservationResponse> call, Response<ReservationResponse> response) {
                mDialogHelper.hideLoadingDialog();
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getReservation() != null ) {

                        // キャンセル保持用のキャッシュを削除
                        resrUtil.hasNotReservation();
                        mDialogHelper.buildAlertDialogFromId("INFO_COMPLETE_CANCEL_RESERVATION");
                        mDialogHelper.showAlertDialog(ScheduleFragment.this, CANCEL_RESERVATION_FINISH_TAG);

                    }
                } else {
                    // エラー処理

                    mErrorHelper.errorCheck(response, resCall, this);
                }

            }

            @Override
            public void onFailure(Call<ReservationResponse> call, Throwable t) {
                LogUtil.i(t.toString());
                mDialogHelper.hideLoadingDialog();
            }
        });
    }

    /**
     * 外部連携予約のキャンセル処理
     */
    @UiThread
    void fixedCancelExternalReservation() {

        // Cancels an external reservation by reserve id. The reply counts as success only when
        // response.result equals "ok"; any other result, and any failure, just closes the loading
        // dialog.
        mDialogHelper.showLoadingDialog();

        mApiHelper.externalCancel(String.valueOf(mExternalReservationData.getReserve_id())).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                mDialogHelper.hideLoadingDialog();

                if (response.isSuccessful() && response.body() != null) {

                    JsonObject resultsObj = response.body();
                    // getAsJsonObject("response") and get("result") expect both keys to exist in
                    // the body.
                    String result = resultsObj.getAsJsonObject("response").get("result").getAsString();
                    if ("ok".equals(result))  {

                        // キャンセル保持用のキャッシュを削除
                        resrUtil.hasNotReservation();

                        mDialogHelper.buildAlertDialogFromId("INFO_COMPLETE_EXTERNAL_CANCEL_RESERVATION");
                        mDialogHelper.showAlertDialog(ScheduleFragment.this, CANCEL_RESERVATION_FINISH_TAG);
                    }

                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                LogUtil.i(t.toString());
                mDialogHelper.hideLoadingDialog();
            }
        });

    }

    /**
     * Same flow as fixedCancelExternalReservation, but it cancels by the receive id of
     * mMemberReceiveItem.
     */
    @UiThread
    void fixedCancelExternalReceive() {

        mDialogHelper.showLoadingDialog();

        mApiHelper.externalCancel(String.valueOf(mMemberReceiveItem.getReceiveId())).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                mDialogHelper.hideLoadingDialog();

                if (response.isSuccessful() && response.body() != null) {

                    JsonObject resultsObj = response.body();
                    String result = resultsObj.getAsJsonObject("response").get("result").getAsString();
                    if ("ok".equals(result))  {

                        // キャンセル保持用のキャッシュを削除
                        resrUtil.hasNotReservation();

                        mDialogHelper.buildAlertDialogFromId("INFO_COMPLETE_EXTERNAL_CANCEL_RESERVATION");
                        mDialogHelper.showAlertDialog(ScheduleFragment.this, CANCEL_RESERVATION_FINISH_TAG);
                    }

                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                LogUtil.i(t.toString());
                mDialogHelper.hideLoadingDialog();
            }
        });

    }

    /**
     * Returns true when the date part of the reservation string equals today's date in the default
     * time zone. DateFormat.parse reads only the leading yyyy-MM-dd text and ignores the rest.
     * Null input or a parse error gives false.
     */
    private boolean isReservationDay(String reservedDayTime) {

        // 予約日が今日かどうか
        if (reservedDayTime != null) {
            try {
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date today = new Date(System.currentTimeMillis());
                Date reservedDay = format.parse(reservedDayTime);

                // Formatting both dates and parsing them back drops the time of day, so compareTo
                // compares two midnights.
                String dateTextToday = format.format(today);
                String dateTextReserved = format.format(reservedDay);

                Date date1 = format.parse(dateTextToday);
                Date date2 = format.parse(dateTextReserved);

                LogUtil.d(String.valueOf(date1.compareTo(date2)));
                return date1.compareTo(date2) == 0;

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
