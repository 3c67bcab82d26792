/*
 * Shows the reservation shortcut screen. On every resume it shows a loading dialog and fetches the
 * user's current reservation, then fetches favorite shops, and fills the list or shows the empty
 * view. The reservation result goes to MainActivity and is kept in mReservationData, which the
 * adapter receives together with the favorites. Row taps are routed by tag, and most of them clear
 * the adapter, remove this fragment and add a target fragment on the back stack. Reserving needs a
 * registered call name and otherwise leads through an alert dialog to profile editing in
 * onDialogClick; helpers are lateinit and are set in onViewCreated, before onResume uses them.
 */
package jp.co.garnetia.fragment

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.adapter.FavoriteShopAdapter
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.KuraGAHelper
import jp.co.garnetia.helper.NavigationHelper
import jp.co.garnetia.helper.ShopDialogHelper
import jp.co.garnetia.helper.UserHelper
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.NavigationHelper_
import jp.co.garnetia.helper.ShopDialogHelper_
import jp.co.garnetia.model.api.AppInformationResponse
import jp.co.garnetia.model.api.CreateResponse
import jp.co.garnetia.model.api.FavoriteShopResponse
import jp.co.garnetia.model.api.ReservationResponse
import jp.co.garnetia.service.KuraApiErrorHelper
import jp.co.garnetia.service.KuraApiErrorHelper_
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.KuraApplication
import jp.co.garnetia.util.LogUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the alert dialog listener so that the profile re-entry dialog reports its button to
 * onDialogClick, and as the click listener for the search icon.
 */
class ReservationFragment : BaseFragment(), AlertDialogFragment.OnAlertDialogClickListener, View.OnClickListener {

    /**
     * Toggled together with hasItemView: one is VISIBLE while the other is GONE, set by
     * visibleNoItem or visibleFavoriteShop.
     */
    private var noItemView: ScrollView? = null
    private var hasItemView: LinearLayout? = null
    private var favoriteListView: RecyclerView? = null

    private var mActivity: Activity? = null
    private lateinit var mNavigationHelper: NavigationHelper
    private lateinit var mFragmentManager: FragmentManager
    private lateinit var mDialogHelper: DialogHelper
    private lateinit var mErrorHelper: KuraApiErrorHelper<*>
    private lateinit var mUserHelper: UserHelper
    private lateinit var mApiHelper: KuraApiHelper
    private lateinit var mShopDialogHelper: ShopDialogHelper
    private lateinit var searchShop: ImageView
    private var mFavoriteShopAdapter: FavoriteShopAdapter? = null
    /**
     * Starts empty and is replaced by each favorites response; the row click handler indexes into
     * it, so it must hold the same items last passed to refreshList.
     */
    private var mFavoriteShopList: List<FavoriteShopResponse.Items>? = arrayListOf()

    /**
     * Reset to null at the start of each fetch and set only when the server returns a reservation
     * with a nonzero id; handed to the adapter with the favorites.
     */
    private var mReservationData: ReservationResponse.Reservation? = null

    private var info: AppInformationResponse? = null

    companion object {
        /**
         * Preferences that hold isCallNameRegistered and accessToken, which clickReservation reads
         * before it navigates.
         */
        val kuraPrefs = SharedPrefsProvider.kuraPreference
        /**
         * Tag of the profile re-entry dialog; onDialogClick compares it to decide whether to open
         * registration.
         */
        private const val CHANGE_INFO_DIALOG_TAG = "changeInfoDialog"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_reservation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before initTimeView because it binds favoriteListView; otherwise the null-safe
        // calls there would silently leave the list without an adapter or layout manager.
        initializeAttributes(view)
        initTimeView()
    }

    private fun initializeAttributes(view: View) {
        mActivity = activity
        mFragmentManager = requireActivity().supportFragmentManager

        info = (mActivity?.application as KuraApplication).informationResponse

        noItemView = view.findViewById(R.id.sv_favorite_no_item)
        hasItemView = view.findViewById(R.id.ll_favorite_shops)
        favoriteListView = view.findViewById(R.id.rv_favorite_list)
        searchShop = view.findViewById(R.id.iv_reservation)
        searchShop.setOnClickListener(this)
        // Each helper is built with this fragment; since they are lateinit, any method using them
        // before onViewCreated throws UninitializedPropertyAccessException.
        mApiHelper = KuraApiHelper_.getInstance_(mActivity, this)
        mErrorHelper = KuraApiErrorHelper_.getInstance_(mActivity, this)
        mUserHelper = UserHelper_.getInstance_(mActivity, this)
        mDialogHelper = DialogHelper_.getInstance_(mActivity, this)
        mNavigationHelper = NavigationHelper_.getInstance_(mActivity, this)
        mShopDialogHelper = ShopDialogHelper_.getInstance_(mActivity, this)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_reservation -> {

                gotoReservation()

            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so popping back to this fragment from any pushed screen refetches
        // the reservation and the favorites.
        showScreen()
        KuraGAHelper.sendGAEvent(activity, "view_open_reservationShortcut")
    }

    private fun showScreen() {
        // The dialog is hidden by visibleNoItem or visibleFavoriteShop at the end of the
        // reservation-then-favorites chain.
        mDialogHelper.showLoadingDialog()
        getReservationAllShop()
    }

    private fun initTimeView() {
        val manager = LinearLayoutManager(activity)
        manager.orientation = LinearLayoutManager.VERTICAL
        // Keeps up to 15 off-screen rows bound instead of rebinding them on scroll.
        favoriteListView?.setItemViewCacheSize(15)
        favoriteListView?.layoutManager = manager

        mFavoriteShopAdapter = FavoriteShopAdapter(requireContext())
        favoriteListView?.adapter = mFavoriteShopAdapter

        mFavoriteShopAdapter?.setOnItemClickListener(object : FavoriteShopAdapter.AdapterClickListener {
            override fun onItemClick(view: View, position: Int, tag: String) {
                // Ignores taps past the end of the stored list, for example position 5 when only 3
                // favorites are held.
                if ((mFavoriteShopList?.size ?: 0) > position) {
                    val item = mFavoriteShopList!![position]
                    // "today" always leads to reservation, while "nextday" does so only when the
                    // adapter reports that row as reservable; unknown tags do nothing.
                    when {
                        "map" == tag -> clickMap(item)
                        "detail" == tag -> clickDetail(item)
                        "today" == tag || ("nextday" == tag && mFavoriteShopAdapter?.isReservationAble(position) == true) -> clickReservation(item)
                        "delivery" == tag -> clickDelivery()
                        "takeout" == tag -> clickTakeout(item)
                        "shop_search" == tag -> {
                            // Same as gotoReservation: switches MainActivity to tab 1 and fails if
                            // the host activity is not a MainActivity.
                            val activity = mActivity as MainActivity?
                            activity!!.gotoTab(1)

                        }
                    }
                }
            }
        })
    }

    private fun clickDelivery() {

        mFavoriteShopAdapter?.clearItemList()

        val deliveryUrl: String = getString(R.string.delivery_webView_url)
        // Removing this fragment and adding the target in one back-stacked transaction lets Back
        // undo both, re-adding this fragment so its onResume refetches the data.
        val trans = mFragmentManager.beginTransaction()
        trans.remove(this@ReservationFragment)
        trans.add(R.id.over_view, WebViewTakeoutFragment.newInstance(deliveryUrl))
        trans.addToBackStack(null)
        trans.commit()

        KuraGAHelper.sendGAEvent(activity, "user_action_deliveryButton", "Order", "kuraApp.deliveryButton", "かんたん予約画面", null)
    }

    private fun clickTakeout(item: FavoriteShopResponse.Items) {
        // Looked up before navigating: whether it is non-null sets a flag on the web view, and the
        // same value is passed to buildShopDialogFragment afterwards.
        val shopDialogData = mShopDialogHelper.searchShopDialog(item.id)

        mFavoriteShopAdapter?.clearItemList()

        // The shop id must be numeric, since parseInt throws NumberFormatException otherwise;
        // leading zeros are dropped, so id "0123" appends 123.
        val takeoutUrl: String = getString(R.string.takeout_order_url) + Integer.parseInt(item.id)
        val trans = mFragmentManager.beginTransaction()
        trans.remove(this@ReservationFragment)
        // Takeout and delivery go into over_view, while map, detail, reservation and registration
        // go into sub_contents_container.
        trans.add(R.id.over_view, WebViewTakeoutFragment.newInstance(takeoutUrl, false, shopDialogData != null, false))
        trans.addToBackStack(null)
        trans.commit()

        mShopDialogHelper.buildShopDialogFragment(shopDialogData)

        KuraGAHelper.sendGAEvent(activity, "user_action_takeoutButton", "Order", "kuraApp.takeoutButton", "かんたん予約画面", null)
    }

    private fun clickMap(item: FavoriteShopResponse.Items) {
        // When offline the tap only shows the network error dialog and the list stays in place.
        if (!CommonUtil.isConnected(mActivity)) {
            showNetworkErrorDialog()
            return
        }

        mFavoriteShopAdapter?.clearItemList()

        val trans = mFragmentManager.beginTransaction()
        trans.remove(this@ReservationFragment)
        trans.add(R.id.sub_contents_container, ShopMapFragment(item.id))
        trans.addToBackStack(null)
        trans.commit()
    }

    private fun clickDetail(item: FavoriteShopResponse.Items) {
        if (!CommonUtil.isConnected(mActivity)) {
            showNetworkErrorDialog()
            return
        }

        mFavoriteShopAdapter?.clearItemList()

        val trans = mFragmentManager.beginTransaction()
        trans.remove(this@ReservationFragment)
        trans.add(R.id.sub_contents_container, ShopDetailFragment(item.id, item.name,false))
        trans.addToBackStack(null)
        trans.commit()
    }

    private fun clickReservation(item: FavoriteShopResponse.Items) {
        if (!CommonUtil.isConnected(mActivity)) {
            showNetworkErrorDialog()
            return
        }

        // Read before any request, so the value passed on is what the adapter held at tap time
        // even if the user info call returns later.
        val isReservation = mFavoriteShopAdapter?.hasReservation() == true
        // An unregistered call name is checked against the server before a reservation screen
        // opens.
        if (!kuraPrefs.isCallNameRegistered) {
            mDialogHelper.showLoadingDialog()

            // With no access token there is nothing to ask the server, so the re-entry dialog is
            // shown directly.
            if (kuraPrefs.accessToken.isNotEmpty()) {
                mApiHelper.userInfo.enqueue(object : Callback<CreateResponse> {
                    override fun onResponse(call: Call<CreateResponse>, response: Response<CreateResponse>) {
                        mDialogHelper.hideLoadingDialog()

                        if (response.isSuccessful && response.body() != null) {
                            val userName = response.body()!!.me.name
                            // A null or empty name, or the literal placeholder name compared here,
                            // counts as unregistered and asks the user to edit the profile.
                            if ((userName.isNullOrEmpty() || response.body()!!.me.name == "会員")) {
                                // プロファイルを入力しに行く
                                mDialogHelper.buildAlertDialogFromId("INFO_REINPUT_USER")
                                mDialogHelper.showAlertDialog(this@ReservationFragment, CHANGE_INFO_DIALOG_TAG)
                            } else {
                                // Saved so that later taps take the direct branch without a user
                                // info request.
                                kuraPrefs.isCallNameRegistered = true

                                // The response can arrive after the fragment is detached or state
                                // is saved, where committing would throw IllegalStateException;
                                // navigation is then dropped but the flag stays saved.
                                if (!isAdded || mFragmentManager.isStateSaved) return

                                val shopDialogData = mShopDialogHelper.searchShopDialog(item.id)

                                mFavoriteShopAdapter?.clearItemList()

                                val trans = mFragmentManager.beginTransaction()
                                trans.remove(this@ReservationFragment)
                                trans.add(R.id.sub_contents_container, ReserveShopInputFragment.newInstance(item.id, item.name, isReservation, shopDialogData != null))
                                trans.addToBackStack(null)
                                trans.commit()

                                mShopDialogHelper.buildShopDialogFragment(shopDialogData)
                            }
                        } else {
                            // Hands the unsuccessful response to the error helper together with a
                            // block that shows the profile re-entry dialog.
                            mErrorHelper.errorCheckForKotlin(response, call, this) {
                                mDialogHelper.buildAlertDialogFromId("INFO_REINPUT_USER")
                                mDialogHelper.showAlertDialog(this@ReservationFragment, CHANGE_INFO_DIALOG_TAG)
                            }
                        }
                    }

                    // A network failure is treated like a missing name: the loading dialog is
                    // hidden and the user is asked to re-enter the profile.
                    override fun onFailure(call: Call<CreateResponse>, t: Throwable) {
                        LogUtil.i(t.toString())
                        mDialogHelper.hideLoadingDialog()
                        mDialogHelper.buildAlertDialogFromId("INFO_REINPUT_USER")
                        mDialogHelper.showAlertDialog(this@ReservationFragment, CHANGE_INFO_DIALOG_TAG)
                    }
                })
            } else {
                mDialogHelper.hideLoadingDialog()
                mDialogHelper.buildAlertDialogFromId("INFO_REINPUT_USER")
                mDialogHelper.showAlertDialog(this@ReservationFragment, CHANGE_INFO_DIALOG_TAG)
            }
        } else {
            // Registered users skip the request and navigate at once, with the same arguments as
            // the asynchronous path.
            val shopDialogData = mShopDialogHelper.searchShopDialog(item.id)

            val trans = mFragmentManager.beginTransaction()
            mFavoriteShopAdapter?.clearItemList()
            trans.remove(this@ReservationFragment)
            trans.add(R.id.sub_contents_container, ReserveShopInputFragment.newInstance(item.id, item.name , isReservation, shopDialogData != null))
            trans.addToBackStack(null)
            trans.commit()

            mShopDialogHelper.buildShopDialogFragment(shopDialogData)
        }
    }

    private fun getReservationAllShop() {
        // Cleared so that a reservation from an earlier fetch is not passed to the adapter if this
        // fetch finds none.
        mReservationData = null

        val resCall = mApiHelper.reservationAll
        resCall.enqueue(object : Callback<ReservationResponse> {
            override fun onResponse(call: Call<ReservationResponse>, response: Response<ReservationResponse>) {
                if (response.isSuccessful && response.body() != null) {
                    LogUtil.e("getReservationAllShop SUCCESS")

                    val reservation = response.body()!!.reservation
                    // A reservation whose id is 0 counts as none: for example a body with id 0
                    // leads to updateWithoutReservation and leaves mReservationData null.
                    if (reservation != null && reservation.id != 0) {
                        // 予約済みの場合、予約情報を保存
                        mReservationData = reservation
                        (mActivity as? MainActivity)?.updateWithReservation(reservation)
                    } else {
                        // 予約なし
                        (mActivity as? MainActivity)?.updateWithoutReservation()
                    }
                } else {
                    // The block passed here marks MainActivity as having no reservation; favorites
                    // are fetched below regardless.
                    mErrorHelper.errorCheckForKotlin(response, resCall, this) {
                        (mActivity as? MainActivity)?.updateWithoutReservation()
                    }
                }

                // お気に入りは取得しておく
                getFavoriteShop()
            }

            override fun onFailure(call: Call<ReservationResponse>, t: Throwable) {
                (mActivity as? MainActivity)?.updateWithoutReservation()

                // Favorites are requested only after the reservation call ends, so
                // mReservationData is settled before refreshList reads it.
                getFavoriteShop()
            }
        })
    }

    fun getFavoriteShop() {
        val resCall = mApiHelper.favoriteShop
        resCall.enqueue(object : Callback<FavoriteShopResponse> {
            override fun onResponse(call: Call<FavoriteShopResponse>, response: Response<FavoriteShopResponse>) {
                if (response.isSuccessful && response.body() != null) {
                    // Stored before the visibility choice, so an empty response also clears the
                    // list that the click handler indexes.
                    mFavoriteShopList = response.body()!!.items

                    if (response.body()!!.items.isNotEmpty()) {
                        visibleFavoriteShop()
                    } else {
                        visibleNoItem()
                    }
                } else {
                    // The block passed here switches to the empty view, which also hides the
                    // loading dialog.
                    mErrorHelper.errorCheckForKotlin(response, resCall, this) {
                        visibleNoItem()
                    }
                }
            }

            override fun onFailure(call: Call<FavoriteShopResponse>, t: Throwable) {
                // Any transport failure shows the empty view instead of keeping the previous list
                // visible.
                visibleNoItem()
            }
        })
    }

    fun visibleNoItem() {
        mDialogHelper.hideLoadingDialog()

        noItemView?.visibility = View.VISIBLE
        hasItemView?.visibility = View.GONE
    }

    fun visibleFavoriteShop() {
        mDialogHelper.hideLoadingDialog()

        // Guards the non-null assertion below; a null list leaves the views unchanged apart from
        // hiding the loading dialog.
        if (mFavoriteShopList != null) {
            noItemView?.visibility = View.GONE
            hasItemView?.visibility = View.VISIBLE

            // The adapter receives the reservation along with the shops, and its hasReservation
            // and isReservationAble answers are what the click paths read.
            mFavoriteShopAdapter?.refreshList(mFavoriteShopList!!, mReservationData)
        }
    }


    private fun gotoReservation() {
        val activity = mActivity as MainActivity?
        activity!!.gotoTab(1)
    }

    override fun onDialogClick(which: Int, tag: String?) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {

                // Only the positive button of the profile re-entry dialog navigates; other dialogs
                // and buttons do nothing here.
                if (CHANGE_INFO_DIALOG_TAG == tag && which == DialogInterface.BUTTON_POSITIVE) {

                    mFavoriteShopAdapter?.clearItemList()

                    val trans = mFragmentManager.beginTransaction()
                    trans.remove(this@ReservationFragment)
                    // Opens registration in "modify" mode in place of this fragment.
                    trans.add(R.id.sub_contents_container, RegistrationFragment.newInstance("modify"))
                    // The back stack entry is named "callNameSettingComplete", so it can be popped
                    // by that name as well as by Back.
                    trans.addToBackStack("callNameSettingComplete")
                    trans.commit()
                }
            }
        }
    }

    private fun showNetworkErrorDialog() {
        // Only a negative button text is given, with null for the other two texts.
        mDialogHelper.buildAlertDialog(
            getString(R.string.dialogNetworkErrorTitle),
            getString(R.string.dialogNetworkErrorBody), null, null,
            getString(R.string.dialogNetworkErrorNegative)
        )
        // Shown with no fragment target, unlike the profile re-entry dialog, and under its own
        // tag.
        mDialogHelper.showAlertDialog(null, "networkErrorDialog")
    }
}
