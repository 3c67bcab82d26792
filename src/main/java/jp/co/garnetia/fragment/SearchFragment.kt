/*
 * Shows shops on an embedded Google Map, keeps a nearby-shop list, and supports searching shops by
 * name. Shops come from the local Realm store through RealmHelper; when the store is empty, they
 * are loaded from the shop-list API first. Each time the camera stops moving, the stored shops are
 * sorted by distance to the map centre and the ten nearest are redrawn as custom markers. Shops
 * that share a location are drawn as a stacked top/bottom pair. The location-permission flow, GPS
 * checks and settings round-trips decide where the camera starts, and each of them ends in a
 * nearby-shop API request. Tapping a marker or a list row opens a shop detail fragment; if the
 * shop is not stored yet, the shop list is fetched again and the tap is retried.
 */
package jp.co.garnetia.fragment

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.ui.IconGenerator

import java.util.ArrayList
import java.util.Collections
import java.util.Comparator

import jp.co.garnetia.R
import jp.co.garnetia.adapter.NearestShopAdapter
import jp.co.garnetia.adapter.NearestShopAdapter_
import jp.co.garnetia.adapter.ShopsAdapter
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.eventbus.UpdateShopListOnForeground
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.GpsHelper
import jp.co.garnetia.helper.KuraGAHelper
import jp.co.garnetia.helper.RealmHelper
import jp.co.garnetia.helper.RealmHelper_
import jp.co.garnetia.model.api.AppInformationResponse
import jp.co.garnetia.model.api.NearestShoplistResponse
import jp.co.garnetia.model.api.Shop
import jp.co.garnetia.model.api.ShoplistResponse
import jp.co.garnetia.service.KuraApiErrorHelper
import jp.co.garnetia.service.KuraApiErrorHelper_
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.KuraApplication
import jp.co.garnetia.util.LogUtil
import jp.co.garnetia.util.RecyclerItemClickListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The fragment is itself the listener for search text, dialog buttons, map readiness, camera idle
 * and button clicks, so every callback below runs on this instance.
 */
class SearchFragment : BaseFragment(), SearchView.OnQueryTextListener,
  AlertDialogFragment.OnAlertDialogClickListener, OnMapReadyCallback,
  GoogleMap.OnCameraIdleListener, View.OnClickListener {

  companion object {
    private const val API_IS_NOT_ALIVE = "apiIsNotAlive"
    /**
     * Holds the shared preferences used by showShopMenu for the API-alive flag and by
     * updateShopList for the last fetch datetime.
     */
    val kuraPrefs = SharedPrefsProvider.kuraPreference
    /**
     * Passed as the request code to the Play services error dialog in checkPlayServices.
     */
    private const val PLAY_SERVICES_RESOLUTION_REQUEST = 9000
    /**
     * Zoom that getZoomLevel returns when no per-shop zoom is configured for the nearest shop.
     */
    private const val DEFAULT_ZOOM_LEVEL = 12.0f
    private const val OPEN_SETTINGS_FOR_LOCATION_PERMISSIONS_TAG =
      "openSettingsForLocationPermissions"
    private const val ERROR_GPS_SERVICE_UNAVAILABLE_TAG = "errorGpsServiceUnavailable"
    private const val ERROR_GPS_SERVICE_FAILED_TAG = "errorGpsServiceFailed"
  }

  /**
   * One-shot flags: onDialogClick sets them before opening a settings screen, and onResume clears
   * them and re-runs checkPermission on return.
   */
  private var fromLocationSetting = false
  private var fromGpsSetting = false

  /**
   * Ensures onVisible runs the permission and location flow only on the first visit, not on every
   * later one.
   */
  private var firstTimeShowingMap = true

  //近隣店舗データ
  private lateinit var mNearestShopAdapter: NearestShopAdapter

  //検索用店舗データ
  private var mShopsAdapter: ShopsAdapter? = null

  //取得した看板店舗 マーカー用
  private val allShops: MutableList<Shop> = ArrayList()

  /**
   * IDs already drawn during the current createMarker pass; it is rebuilt on each pass so a paired
   * partner is not drawn twice.
   */
  private var createdIds: ArrayList<Int> = ArrayList()
  private var mActivity: Activity? = null
  private var mContext: Context? = null
  private var mGpsHelper: GpsHelper? = null
  private var mGoogleMap: GoogleMap? = null
  /**
   * Fixed coordinate used as the initial camera target and as the fallback whenever the device
   * location is not used.
   */
  private var mStartLocation: LatLng? = null
  private lateinit var mMapView: MapView
  private lateinit var mApiHelper: KuraApiHelper
  private lateinit var mRealmHelper: RealmHelper

  //近隣店舗リスト
  private lateinit var mNearestShopView: RecyclerView

  //店舗検索リスト
  private lateinit var mSearchResultView: RecyclerView

  //更新ボタン
  private lateinit var mBtnRenewal: ImageView

  //現在地ボタン
  private lateinit var mBtnNowPlace: ImageView

  //店舗検索バー
  private lateinit var mInputSearch: SearchView

  //近隣店舗表示リスト
  private lateinit var mNearestShopList: LinearLayout

  //近隣店舗表示ボタン
  private lateinit var mNearestShopOpen: LinearLayout

  //近隣店舗非表示ボタン
  private lateinit var mNearestShopClose: LinearLayout

  //アラート表示用
  private lateinit var mDialogHelper: DialogHelper

  //  APIエラー処理用
  private lateinit var mErrorHelper: KuraApiErrorHelper<*>

  /**
   * ID of the shop whose menu was last requested; updateShopList(true) reopens this ID once the
   * shop list has been fetched again.
   */
  private var getInfoShopId = 0
  /**
   * Counts shop-list refetches for a shop missing from Realm; showShopMenu stops after three.
   */
  private var getShopInfoRetryCount = 0
  private var shopConfigs: AppInformationResponse.ShopConfigs? = null
  /**
   * Shop IDs in the same order as shopConfigs.zoomLevel, so an index found here selects the
   * matching zoom entry in getZoomLevel.
   */
  private var arrayIds: ArrayList<Int>? = null
  /**
   * Flattened top and bottom IDs of every same-location pair, used by createMarker to detect shops
   * that need a stacked marker.
   */
  private var sameLocationIds: ArrayList<Int>? = null
  /**
   * The blinking animation that is currently looping; its listener restarts it only while this
   * field still points to it.
   */
  private var mFadeAnimationSet: AnimatorSet? = null
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // Only inflates the layout; all view lookups and helper setup happen in onViewCreated.
    super.onCreateView(inflater, container, savedInstanceState)
    return inflater.inflate(R.layout.fragment_search, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    initializeAttributes(view)
    // Loads the shop configuration before any marker or zoom code needs arrayIds and
    // sameLocationIds.
    hasShopConfigs()

    // Without Play services the map, the search bar and the nearby list are left uninitialised,
    // and checkPlayServices shows its own resolution dialog.
    if (checkPlayServices()) {
      // 地図回りを初期化
      initMap()

      // 検索バー初期化
      initSearchView()

      //近隣店舗リスト初期化
      initNearestShopView()

      //近隣店舗リスト非表示にする
      closeNearestShopList()
    }
  }

  private fun initializeAttributes(view: View) {
    mActivity = activity
    // The application context, not the activity, is kept for inflating marker views and building
    // helpers, so these do not hold a reference to the activity.
    mContext = mActivity!!.applicationContext
    mGpsHelper = GpsHelper(mContext)
    mStartLocation = LatLng(36.752576, 136.997487)

    // 店舗地図関連
    mMapView = view.findViewById<View>(R.id.map) as MapView

    // 検索場所
    mInputSearch = view.findViewById<View>(R.id.sv_input_search) as SearchView

    // 検索結果のリスト
    mSearchResultView =
      view.findViewById<View>(R.id.search_result_recycler_view) as RecyclerView

    mNearestShopView = view.findViewById<View>(R.id.near_shop_recycler_view) as RecyclerView
    mNearestShopList = view.findViewById<View>(R.id.ll_nearest_shop_list) as LinearLayout
    mNearestShopOpen = view.findViewById<View>(R.id.ll_open_nearest_shop_button) as LinearLayout
    mNearestShopClose = view.findViewById<View>(R.id.ll_close_nearest_shop_button) as LinearLayout
    mBtnRenewal = view.findViewById<View>(R.id.iv_btn_renewal) as ImageView
    mBtnNowPlace = view.findViewById<View>(R.id.iv_btn_now_place) as ImageView
    // All five views share onClick, which dispatches on the view ID.
    mBtnRenewal.setOnClickListener(this)
    mBtnNowPlace.setOnClickListener(this)
    mInputSearch.setOnClickListener(this)
    mNearestShopOpen.setOnClickListener(this)
    mNearestShopClose.setOnClickListener(this)

    // apiをHelperクラスから取得
    mApiHelper = KuraApiHelper_.getInstance_(activity as Context, this)
    mErrorHelper = KuraApiErrorHelper_.getInstance_(activity as Context, this)
    //アラート表示のヘルパー
    mDialogHelper = DialogHelper_.getInstance_(activity as Context, this)
    //近隣店舗リストのアダプター
    mNearestShopAdapter = NearestShopAdapter_.getInstance_(activity as Context, this)
    //レールムヘルパー
    mRealmHelper = RealmHelper_.getInstance_(activity as Context, this)
  }

  override fun onClick(v: View?) {
    // An unknown or null view ID matches no branch and is ignored.
    when (v?.id) {
      //更新ボタン
      R.id.iv_btn_renewal -> refreshMapInfo()

      //現在地ボタン
      R.id.iv_btn_now_place -> clickCurrentPositionButton()

      //検索バー
      R.id.sv_input_search -> onClickSearchView()

      //店舗リストを開く
      R.id.ll_open_nearest_shop_button -> openNearestShopList()

      //店舗リストを閉じる
      R.id.ll_close_nearest_shop_button -> closeNearestShopList()
    }
  }

  override fun onStart() {
    super.onStart()
  }

  override fun onVisible() {
    // The analytics event is sent on every visit, while the map setup below runs only on the
    // first.
    KuraGAHelper.sendGAEvent(this.mActivity, "view_open_searchShop")
    // 初回表示時のみ処理する
    if (firstTimeShowingMap) {
      firstTimeShowingMap = false
      //マップの表示
      if (checkPlayServices()) {
        // Moving the camera and loading the nearby list are deferred to this point, so nothing is
        // fetched until the screen is first shown.
        checkPermission()
      }
    }
  }

  private fun checkPermission() {
    // Shared entry point for the first visit, the current-position button and returns from
    // settings; every path ends in startMapInfo, a dialog or a fallback list request.
    try {
      //マップマーカーのクリア
      clearMarkers()

      // 位置情報が許可されているかを確認
      if (ContextCompat.checkSelfPermission(
          mActivity!!,
          Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(
          mActivity!!,
          Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
      ) {

        //位置情報が許可されている場合の処理
        startMapInfo()
      } else {
        // 位置情報が許可されていない場合の処理

        // 再度権限確認ダイアログを出してはいけない場合の処理
        if (ActivityCompat.shouldShowRequestPermissionRationale(
            mActivity!!, Manifest.permission.ACCESS_FINE_LOCATION
          )
        ) {
          //  位置情報の権限拒否時のダイアログの表示
          mDialogHelper.buildAlertDialog(
            this.getString(R.string.dialogWebViewLocationPermissionDeniedTitle),
            this.getString(R.string.dialogWebViewLocationPermissionDeniedBody),
            this.getString(R.string.dialogWebViewLocationPermissionDeniedPositive),
            null,
            this.getString(R.string.dialogWebViewLocationPermissionDeniedNegative)
          )
          // The dialog tag routes the button press to the settings branch of onDialogClick.
          mDialogHelper.showAlertDialog(
            this,
            OPEN_SETTINGS_FOR_LOCATION_PERMISSIONS_TAG
          )
        } else {
          // 位置情報許可を求めるダイアログを表示、結果はコールバックで受け取る
          requestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }
      }
    } catch (e: Exception) {
      // Any failure turns off the loading state that clickCurrentPositionButton turned on, so the
      // button is not left disabled.
      e.printStackTrace()
      //      エラーハンドリング
      mDialogHelper.hideLoadingDialog()
      mBtnNowPlace.isEnabled = true
    }
  }

  /**
   * 権限リクエスト
   * 権限リクエスト結果の取得
   */
  private val requestPermissionLauncher =
    registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
      if (isGranted) {
        // User accepted FINE_LOCATION
        startMapInfo()
      } else {
        // User declined FINE_LOCATION
        // 位置情報のアクセス権限が拒否された場合、初期位置をデフォルトとしてセット
        if (!mBtnNowPlace.isEnabled) {
          mDialogHelper.hideLoadingDialog()
          mBtnNowPlace.isEnabled = true
        }
        // Same coordinate as mStartLocation, so the list and the camera both fall back to the
        // fixed default.
        val location = LatLng(36.752576, 136.997487)
        getNearestShopList(location)
        setDefaultCameraPosition(mStartLocation)
      }
    }

  /**
   * Chooses one of three outcomes from GpsHelper, and each one ends with a nearby-shop request.
   */
  private fun startMapInfo() {
    // Must run before the isGetLocation, latitude and longitude checks, which read what this call
    // stored.
    mGpsHelper!!.getLocation()
    if (mGpsHelper!!.isGetLocation &&
      mGpsHelper!!.latitude != 0.0 &&
      mGpsHelper!!.longitude != 0.0
    ) {
      // 近隣店舗リストの表示
      val location = LatLng(
        mGpsHelper!!.latitude, mGpsHelper!!.longitude
      )
      // The current-position button is re-enabled later, in setCameraPosition's animation
      // callback, not in this branch.
      setCameraPosition(location)
      drawMarker(MarkerOptions().position(location))
      mDialogHelper.hideLoadingDialog()
      // getNearestShopList shows the loading dialog again until the API answers.
      getNearestShopList(location)
    } else if (mGpsHelper!!.isGetLocation &&
      mGpsHelper!!.latitude == 0.0 &&
      mGpsHelper!!.longitude == 0.0
    ) {
      // 現在地の位置情報を取得に失敗した場合
      mDialogHelper.buildAlertDialogFromId("ERROR_GPS_SERVICE_FAILED")
      mDialogHelper.showAlertDialog(
        this,
        ERROR_GPS_SERVICE_FAILED_TAG
      )
      val location = LatLng(36.752576, 136.997487)
      setDefaultCameraPosition(mStartLocation)
      mDialogHelper.hideLoadingDialog()
      mBtnNowPlace.isEnabled = true
      getNearestShopList(location)
    } else {
      //      GPS機能が利用出来ない場合
      mDialogHelper.buildAlertDialogFromId("ERROR_GPS_SERVICE_UNAVAILABLE")
      mDialogHelper.showAlertDialog(
        this,
        ERROR_GPS_SERVICE_UNAVAILABLE_TAG
      )
      val location = LatLng(36.752576, 136.997487)
      setDefaultCameraPosition(mStartLocation)
      mDialogHelper.hideLoadingDialog()
      mBtnNowPlace.isEnabled = true
      getNearestShopList(location)
    }
  }

  /**
   * Only the positive button acts on a tag; the negative or neutral button also re-enables the
   * current-position button and, for the permission dialog, falls back to the default location.
   */
  override fun onDialogClick(
    which: Int,
    tag: String?
  ) {
    if (which == DialogInterface.BUTTON_POSITIVE) {
      // アプリ設定画面を開く
      if (OPEN_SETTINGS_FOR_LOCATION_PERMISSIONS_TAG == tag) {
        val packageUri = Uri.parse("package:" + mActivity!!.packageName)
        val openSettingsIntent = Intent(
          Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
          packageUri
        )
        startActivity(openSettingsIntent)
        fromLocationSetting = true
      }
      // GPS機能が利用可能、ユーザーが利用不可としている場合に開く
      else if (ERROR_GPS_SERVICE_UNAVAILABLE_TAG == tag) {
        val intent = Intent()
        intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
        startActivity(intent)
        fromGpsSetting = true
      }
    } else {
      // Undoes the loading state set by clickCurrentPositionButton when the dialog is dismissed
      // without acting.
      if (!mBtnNowPlace.isEnabled) {
        mDialogHelper.hideLoadingDialog()
        mBtnNowPlace.isEnabled = true
      }
      if (OPEN_SETTINGS_FOR_LOCATION_PERMISSIONS_TAG == tag) {
        // 位置情報取得の権限を拒否した場合、初期位置をデフォルトとしてセット
        val location = LatLng(36.752576, 136.997487)
        //リスト更新
        getNearestShopList(location)
        setDefaultCameraPosition(mStartLocation)
      }
    }
  }

  override fun onResume() {
    super.onResume()
    // Paired with the unregister in onPause, so onUpdateShopList receives events only while the
    // fragment is resumed.
    EventBus.getDefault().register(this)
    mMapView.onResume()
    // Requests the map again if onMapReady has not delivered it yet.
    setUpMapIfNeeded()
    // 位置情報の設定から戻った場合
    if (fromLocationSetting) {
      fromLocationSetting = false
      checkPermission()
    }
    // GPS機能が利用可能な設定から戻った場合
    if (fromGpsSetting) {
      fromGpsSetting = false
      checkPermission()
    }
  }

  override fun onPause() {
    // The MapView has to receive each lifecycle call, because it does not follow the fragment's
    // lifecycle by itself.
    mMapView.onPause()
    super.onPause()
    EventBus.getDefault().unregister(this)
  }

  override fun onDestroyView() {
    stopFadeAnimation()
    super.onDestroyView()
  }

  /**
   * The field is cleared before cancel, because a cancelled set still fires onAnimationEnd, and
   * FadeAnimationListener restarts the set only while the field still points to it.
   */
  private fun stopFadeAnimation() {
    val previous = mFadeAnimationSet
    mFadeAnimationSet = null
    previous?.cancel()
  }

  override fun onDestroy() {
    // onViewCreated may not have run, for example when the view was never created, so the lateinit
    // field is checked first.
    if (::mMapView.isInitialized) {
      mMapView.onDestroy()
    }
    super.onDestroy()
  }

  override fun onLowMemory() {
    super.onLowMemory()
    mMapView.onLowMemory()
  }

  private fun initMap() {
    // Saved map state is not restored; the map always starts from onMapReady's default camera.
    mMapView.onCreate(null)
    // Resumed right away so the map draws even before the fragment's own onResume forwards the
    // call.
    mMapView.onResume()
    mMapView.getMapAsync(this)
  }

  /**
   * Called once the map exists; until then every camera and marker helper does nothing, because
   * mGoogleMap is null.
   */
  override fun onMapReady(googleMap: GoogleMap) {
    mGoogleMap = googleMap
    //Mapの初期位置を指定
    setDefaultCameraPosition(mStartLocation)
    //更新ボタンの点滅
    fadeAnimation(mBtnRenewal)
    // From here on, every camera stop re-sorts the shops and redraws markers through onCameraIdle.
    mGoogleMap?.setOnCameraIdleListener(this)
    // Shop markers carry the shop ID as their title, set in addMarker. The current-location marker
    // has no title, so tapping it only recentres the camera.
    mGoogleMap?.setOnMarkerClickListener { marker ->
      LogUtil.w(marker.title)
      mGoogleMap!!.animateCamera(
        CameraUpdateFactory.newLatLng(marker.position)
      )
      // Resetting the retry state makes a user tap get the full three refetch attempts.
      if (marker.title != null) {
        getShopInfoRetryCount = 0
        getInfoShopId = 0
        marker.title?.let { showShopMenu(it.toInt()) }
      }
      // Returning true consumes the click, so the map's default info window and camera move do not
      // happen.
      true
    }
  }

  // マップ移動後に実行
  override fun onCameraIdle() {
    // 移動後の中心座標を取得,カメラ位置情報の取得
    try {
      // The target is the map centre after the move, so markers follow what the user is looking at
      // rather than the device position.
      val cameraPosition = mGoogleMap!!.cameraPosition
      LogUtil.d(
        "マップ移動完了時のカメラの中心位置（緯度経度）: " + cameraPosition.target.latitude + ", " +
          cameraPosition.target.longitude
      )
      shopsSort(LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude))
      // Must follow shopsSort, because createMarker reads the first ten entries of the sorted
      // allShops.
      createMarker()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * A second getMapAsync while the map is already held would fire onMapReady again and reset the
   * camera.
   */
  private fun setUpMapIfNeeded() {
    // Do a null check to confirm that we have not already instantiated the map.
    if (mGoogleMap == null) {
      // Try to obtain the map from the MapView
      mMapView.getMapAsync(this)
    }
  }

  /**
   * 駅検索のSearchViewの初期化
   * SearchViewのクエリーリスナーの設定、リサイクラービューの設定を行う
   */
  private fun initSearchView() {
    // Queries are answered by onQueryTextSubmit and onQueryTextChange on this fragment.
    mInputSearch.setOnQueryTextListener(this)
    val linearLayoutManager = LinearLayoutManager(mActivity)
    mShopsAdapter = ShopsAdapter()
    mSearchResultView.layoutManager = linearLayoutManager
    mSearchResultView.adapter = mShopsAdapter

    //リストのクリックリスナー
    mSearchResultView.addOnItemTouchListener(
      RecyclerItemClickListener(mActivity) { _, position ->
        val shop = mShopsAdapter!!.getShopItem(position)
        shop?.run {
          // Picking a result moves the camera to that shop, then empties and hides the results and
          // collapses the search bar.
          setCameraPosition(LatLng(latitude, longitude))
          mShopsAdapter!!.refreshList(ArrayList())
          mShopsAdapter!!.notifyDataSetChanged()
          mSearchResultView.visibility = View.GONE
          mInputSearch.onActionViewCollapsed()
          mInputSearch.setQuery("", false)
          mInputSearch.clearFocus()
        }
      }
    )
  }

  /**
   * Draws markers for the ten nearest shops in allShops. A shop listed in a same-location pair is
   * drawn together with its partner as a stacked marker, and createdIds keeps the partner from
   * being drawn again. For example, with a pair whose top ID is 5 and bottom ID is 8, meeting shop
   * 8 at index 2 draws both with z-index 8, and shop 5 at index 4 is then skipped.
   */
  private fun createMarker() {
    // Guarantees that sameLocationIds is non-null before it is dereferenced in the loop.
    hasShopConfigs()
    val tmpAllShops: MutableList<Shop> = ArrayList()
    clearMarkers()
    createdIds = ArrayList()

    // shopsSort fills allShops only when more than ten shops are stored, so a store with ten or
    // fewer shops leads here and no markers are drawn.
    if (allShops.size == 0) {
      return
    }

    for (i in 0..9) {
      // The loop reads indices 0 to 9, which assumes allShops holds at least ten entries;
      // shopsSort fills it only when more than ten shops exist.
      tmpAllShops.add(allShops[i])
      LogUtil.d("近隣店舗名: " + tmpAllShops[i].name + "　　距離: " + tmpAllShops[i].distance)
      val shop = tmpAllShops[i]
      if (!createdIds.contains(shop.id) && sameLocationIds!!.contains(shop.id)) {
        //同一表示ペア

        shopConfigs ?: return
        for (j in shopConfigs!!.sameLocation.indices) {
          val sameLocation =
            shopConfigs!!.sameLocation[j]
          //IDのペア一致
          if ((shop.id == sameLocation.topShopId) || (shop.id == sameLocation.bottomShopId)) {
            // Both shops of the pair are loaded from Realm by ID, because the partner may not be
            // among the ten nearest; the top shop must exist there.
            val topShop: Shop? = mRealmHelper.getShop(sameLocation.topShopId)
            val bottomShop: Shop? = mRealmHelper.getShop(sameLocation.bottomShopId)

            //上下マーカー
            addMarker(topShop!!, bottomShop, i)
            createdIds.add(sameLocation.topShopId)
            createdIds.add(sameLocation.bottomShopId)
          }
        }
      } else if (!createdIds.contains(shop.id)) {
        //単独表示

        //マーカーを追加
        addMarker(shop, null, i)
      }
    }
  }

  /**
   * 2点間の距離を計測
   *
   * @return 距離
   */
  private fun getDistance(
    myLat: Double,
    myLon: Double,
    centerLatitude: Double,
    centerLongitude: Double
  ): FloatArray {
    //距離を求める
    val results = FloatArray(3)
    // Fills results with the distance in metres at index 0, followed by the initial and final
    // bearings; callers use only index 0.
    Location.distanceBetween(myLat, myLon, centerLatitude, centerLongitude, results)
    return results
  }

  private fun initNearestShopView() {
    //リストの初期化
    val layoutManager = LinearLayoutManager(mActivity)
    // Both list taps and marker taps go through showShopMenu with a freshly reset retry count.
    layoutManager.orientation = RecyclerView.VERTICAL
    mNearestShopView.layoutManager = layoutManager
    mNearestShopView.adapter = mNearestShopAdapter
    //リストクリック時のリスナー
    mNearestShopView.addOnItemTouchListener(
      RecyclerItemClickListener(mActivity) { _, position ->
        val shop = mNearestShopAdapter.getShopItem(position)
        shop?.run {
          setCameraPosition(LatLng(latitude, longitude))
          getShopInfoRetryCount = 0
          getInfoShopId = 0
          showShopMenu(id)
        }
      }
    )
  }

  private fun hasShopInformation(): Boolean {
    // Reads the app information that the application object holds and caches its shopConfigs in
    // the field; it returns false when either of the two is absent.
    val application = mActivity!!.application as KuraApplication
    val informationResponse: AppInformationResponse = application.informationResponse ?: return false
    shopConfigs = informationResponse.shopConfigs
    return shopConfigs != null
  }

  /**
   * ショップ情報の取得
   * shopIdsの取得
   */
  private fun hasShopConfigs() {
    // arrayIds is rebuilt on every call, while sameLocationIds is built only once, the first time
    // it is null or empty.
    if (hasShopInformation()) {
      shopConfigs ?: return

      //ズームレベル判定用の店舗ID
      if (shopConfigs!!.zoomLevel != null) {
        arrayIds = ArrayList()
        for (i in shopConfigs!!.zoomLevel.indices) {
          // The order of this list matches zoomLevel, which getZoomLevel relies on.
          arrayIds!!.add(shopConfigs!!.zoomLevel[i].shopId)
        }
      }

      //同じ場所にある店舗
      if (shopConfigs!!.sameLocation != null && (sameLocationIds == null || sameLocationIds!!.isEmpty())) {
        sameLocationIds = ArrayList()
        for (i in shopConfigs!!.sameLocation.indices) {
          sameLocationIds!!.add(
            shopConfigs!!.sameLocation[i].topShopId
          )
          sameLocationIds!!.add(
            shopConfigs!!.sameLocation[i].bottomShopId
          )
        }
      }
    }

    //nullのの時
    if (arrayIds == null) {
      arrayIds = ArrayList()
    }

    //nullの時
    if (sameLocationIds == null) {
      sameLocationIds = ArrayList()
    }
  }

  //選択した位置にカメラを移動
  private fun setCameraPosition(location: LatLng) {
    // Sorting first makes allShops[0] the shop nearest the new target, which getZoomLevel then
    // uses to choose the zoom.
    if (mGoogleMap != null) {
      //最寄の店舗ソート
      shopsSort(location)

      //店舗ID設定ファイルを取得
      hasShopConfigs()

      //最寄店舗のズームレベルを反映
      val zoomLevel = getZoomLevel()

      //カメラの設定
      val cameraPosition = CameraPosition.Builder()
        .target(location)
        .zoom(zoomLevel)
        .build()
      // Both callbacks re-enable the current-position button, so an animation that was interrupted
      // does not leave it disabled.
      mGoogleMap!!.animateCamera(
        CameraUpdateFactory.newCameraPosition(cameraPosition),
        object : GoogleMap.CancelableCallback {
          override fun onFinish() {
            if (::mBtnNowPlace.isInitialized) {
              mBtnNowPlace.isEnabled = true
            }
          }

          override fun onCancel() {
            if (::mBtnNowPlace.isInitialized) {
              mBtnNowPlace.isEnabled = true
            }
          }
        }
      )
    }
  }

  /**
   * mapの初期位置設定
   * @param location
   */
  private fun setDefaultCameraPosition(location: LatLng?) {
    // Jumps without animation to a wide view at zoom 4.5; location must be non-null when the map
    // exists.
    if (mGoogleMap != null) {
      val cameraPosition = CameraPosition.Builder()
        .target(location!!)
        .zoom(4.5f)
        .build()
      mGoogleMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
    }
  }

  /**
   * 現在地周辺の店舗取得
   * 現在地周辺の近隣店舗情報取得をAPIから取得、表示を更新する
   * @param location　現在地
   */
  private fun getNearestShopList(
    location: LatLng
  ) {
    // ローディングを表示
    mDialogHelper.showLoadingDialog()

    val resCall: Call<NearestShoplistResponse> = mApiHelper.getNearestShoplist(
      location.latitude,
      location.longitude
    )
    resCall.enqueue(object : Callback<NearestShoplistResponse> {
      override fun onResponse(
        call: Call<NearestShoplistResponse>,
        response: Response<NearestShoplistResponse>
      ) {
        if (response.isSuccessful && (response.body() != null)) {
          response.body()?.run {
            //店舗リストの更新
            val shops = this.shop
            // A null shop list in the body becomes an empty list, so the adapter is still
            // refreshed.
            refreshNearestShopList(shops.orEmpty())
          }
        } else {
          // Non-successful responses are handed to the error helper together with the call and
          // this callback.
          mErrorHelper.errorCheckForKotlin(
            response, resCall, this
          )
        }
        mDialogHelper.hideLoadingDialog()
      }

      override fun onFailure(
        call: Call<NearestShoplistResponse>,
        t: Throwable
      ) {
        LogUtil.i(t.toString())
        mDialogHelper.hideLoadingDialog()
      }
    })
  }

  /**
   * 近隣店舗リストの更新
   */
  private fun refreshNearestShopList(shopList: List<Shop>) {
    // Guards against a response arriving before the adapter has been assigned.
    if (::mNearestShopAdapter.isInitialized) {
      mNearestShopAdapter.refreshList(shopList)
    }
  }

  private fun drawMarker(markerOptions: MarkerOptions?) {
    mGoogleMap?.run { addMarker(markerOptions!!) }
  }

  private fun clearMarkers() {
    mGoogleMap?.run { clear() }
  }

  //マップ更新
  private fun refreshMapInfo() {
    // Does nothing until the map exists; otherwise it loads shops around the current map centre
    // and slides the list open.
    mGoogleMap?.run {
      val target = cameraPosition.target
      getNearestShopList(target)
      openNearestShopList()
    }
  }

  //  現在地の更新
  private fun clickCurrentPositionButton() {
    // The button stays disabled until setCameraPosition's animation callback, a dialog dismissal,
    // a permission denial or an exception re-enables it.
    mDialogHelper.showLoadingDialog()
    mBtnNowPlace.isEnabled = false
    checkPermission()
  }

  //検索バーのクリック時
  private fun onClickSearchView() {
    //検索フィールドのフォーカス
    mInputSearch.isIconified = false

    //ソフトキーボードを表示
    val inputMethodManager = mActivity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.showSoftInput(mInputSearch, 0)

    //リストを閉じる
    closeNearestShopList()
  }

  private fun openNearestShopList() {
    // Acts only when the list is hidden, so repeated taps do not restart the animation.
    if (mNearestShopList.visibility == View.GONE) {
      // 表示する
      mNearestShopList.visibility = View.VISIBLE
      mNearestShopClose.visibility = View.VISIBLE
      mNearestShopOpen.visibility = View.GONE
      // Slides the list and the close button back to their resting position over 500 ms.
      mNearestShopList.animate().translationY(0f).setDuration(500).setListener(
        NearestShopOpenListener()
      ) // リストが開くアニメーションのリスナー
      mNearestShopClose.animate().translationY(0f)
        .setDuration(500).setListener(
          NearestShopCloseListener()
        ) // リストを閉じるボタンが開くアニメーションのリスナー
    }
  }

  private fun closeNearestShopList() {
    // Slides both views down by the list's height and hides them when the slide ends; it acts only
    // when the list is visible.
    if (mNearestShopList.visibility == View.VISIBLE) {
      //  閉じる
      mNearestShopList.animate().translationY(mNearestShopList.height.toFloat())
        .setDuration(500).setListener(object : AnimatorListenerAdapter() { // リストが閉じるアニメーションのリスナー
          override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            // The end callbacks check that the views are initialised before changing their
            // visibility.
            if (::mNearestShopList.isInitialized) {
              mNearestShopList.visibility = View.GONE
            }
          }
        })
      mNearestShopClose
        .animate().translationY(
          mNearestShopList.height
            .toFloat()
        ).setDuration(500)
        .setListener(object : AnimatorListenerAdapter() { // リストを開くボタンが閉じるアニメーションのリスナー
          override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            if (::mNearestShopClose.isInitialized && ::mNearestShopOpen.isInitialized) {
              mNearestShopClose.visibility = View.GONE
              mNearestShopOpen.visibility = View.VISIBLE
            }
          }
        })
    }
  }

  /**
   * Any result other than SUCCESS returns false. The error dialog is shown only when the user can
   * resolve the problem, for example by updating Play services.
   */
  private fun checkPlayServices(): Boolean {
    val googleAPI = GoogleApiAvailability.getInstance()
    val result = googleAPI.isGooglePlayServicesAvailable(mActivity!!)
    if (result != ConnectionResult.SUCCESS) {
      if (googleAPI.isUserResolvableError(result)) {
        val playServicesErrorDialog = googleAPI.getErrorDialog(
          mActivity!!,
          result, PLAY_SERVICES_RESOLUTION_REQUEST
        )
        // The dialog is force-unwrapped, which assumes getErrorDialog returns one for an error the
        // user can resolve.
        playServicesErrorDialog!!.show()
      }
      return false
    }
    return true
  }

  /**
   * アニメーションの作成
   */
  private fun fadeAnimation(targetView: View) {
    //点滅アニメーションの設定
    val fadeout = ObjectAnimator.ofFloat(targetView, "alpha", 1f, 0.4f)
    fadeout.duration = 1500
    val fadein = ObjectAnimator.ofFloat(targetView, "alpha", 0.4f, 1f)
    fadein.duration = 1500
    val mAnimationSet = AnimatorSet()
    // One cycle dims the view from full alpha to 0.4 over 1.5 s and then restores it over another
    // 1.5 s.
    mAnimationSet.play(fadein).after(fadeout)
    mAnimationSet.addListener(FadeAnimationListener(mAnimationSet))
    // Any earlier loop is stopped before the new set is recorded, so only one blink loop runs at a
    // time.
    stopFadeAnimation()
    mFadeAnimationSet = mAnimationSet
    mAnimationSet.start()
  }

  /**
   * 点滅アニメーションの終了時に再度開始するリスナー
   */
  inner class FadeAnimationListener(private val animatorSet: AnimatorSet) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
      super.onAnimationEnd(animation)
      // The identity check ends the loop once stopFadeAnimation or a newer fadeAnimation call has
      // replaced the field.
      if (mFadeAnimationSet === animatorSet) {
        animatorSet.start()
      }
    }
  }

  /**
   * マーカの作成
   * @param topShop 上のマーカーの店舗
   * @param bottomShop 下のマーカーの店舗
   */
  //上下両マーカー作成
  private fun addMarker(
    topShop: Shop?,
    bottomShop: Shop?,
    num: Int
  ) {
    //店舗名を短縮表示にする
    var subStrShopName: String?
    var markerOptions: MarkerOptions
    // Copies are made so that a lone shop can be moved from the top slot to the bottom slot
    // without reassigning the parameters.
    var tempTopShop: Shop? = topShop
    var tempBottomShop: Shop? = bottomShop

//    無添蔵を一番下の画像にするための判定
    if (tempTopShop != null && tempBottomShop == null) {
      // A lone shop whose name has this prefix is moved to the bottom slot, so it is drawn with
      // the bottom layout and anchor.
      if (tempTopShop.name.startsWith("無添蔵")) {
        tempBottomShop = tempTopShop
        tempTopShop = null
      }
    }

    //上のマーカー
    if (tempTopShop != null) {
      subStrShopName =
        CommonUtil.getSubStrShopName(tempTopShop.name)
      // The marker view is rendered to a bitmap; with the background set to null, only the
      // inflated layout appears, without the generator's default bubble.
      val iconFactory = IconGenerator(mContext)
      val marker = View.inflate(
        mContext,
        R.layout.view_map_marker_item_top,
        null
      )
      val textView =
        marker.findViewById<View>(R.id.tv_shop_name_marker_top) as TextView
      textView.text = subStrShopName

//      店舗名が無添蔵の場合背景を変更
      if (tempTopShop.name.startsWith("無添蔵")) {
        val imageView = marker.findViewById<View>(R.id.iv_map_marker_top) as ImageView
        imageView.setImageResource(R.drawable.map_pin_balloonround_bk_top)
        textView.setTextColor(mContext!!.getColor(R.color.color_white))
      }

//      臨時休業時の画像
      if (tempTopShop.nearest_reservation_time == null &&
        tempTopShop.outOfBusiness_Reason == null
      ) {
        // The closure image is shown only when both the nearest reservation time and the
        // out-of-business reason are null.
        marker.findViewById<View>(R.id.iv_yasumi).visibility = View.VISIBLE
      }
      iconFactory.setContentView(marker)
      iconFactory.setBackground(null)
      val bitmapDescriptor =
        BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon())
      val location = LatLng(
        tempTopShop.latitude, tempTopShop.longitude
      )
      // The title carries the shop ID that the marker click listener parses. The z-index 10 minus
      // num places the nearest shop (num 0) at 10 and the tenth (num 9) at 1. The anchor at the
      // bottom centre places the icon above the point.
      markerOptions =
        MarkerOptions().position(location).icon(bitmapDescriptor)
          .title(tempTopShop.id.toString())
          .zIndex(10 - num.toFloat()).anchor(0.5f, 1f)
      drawMarker(markerOptions)
    }

    //下のマーカー
    if (tempBottomShop != null) {
      subStrShopName =
        CommonUtil.getSubStrShopName(tempBottomShop.name)
      val iconFactory = IconGenerator(mContext)
      val marker = View.inflate(
        mContext,
        R.layout.view_map_marker_item_bottom,
        null
      )
      val textView =
        marker.findViewById<View>(R.id.tv_shop_name_marker_bottom) as TextView
      textView.text = subStrShopName

      //      店舗名が無添蔵の場合背景を変更
      if (tempBottomShop.name.startsWith("無添蔵")) {
        val imageView = marker.findViewById<View>(R.id.iv_map_marker_bottom) as ImageView
        imageView.setImageResource(R.drawable.map_pin_balloonround_bk_bottom)
        textView.setTextColor(mContext!!.getColor(R.color.color_white))
      }

      //      臨時休業時の画像
      if (tempBottomShop.nearest_reservation_time == null &&
        tempBottomShop.outOfBusiness_Reason == null
      ) {
        marker.findViewById<View>(R.id.iv_yasumi).visibility = View.VISIBLE
      }
      iconFactory.setContentView(marker)
      iconFactory.setBackground(null)
      val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon())
      val location = LatLng(
        tempBottomShop.latitude, tempBottomShop.longitude
      )
      // The anchor at the top centre hangs the icon below the point, so a stacked pair at one
      // coordinate does not overlap.
      markerOptions = MarkerOptions().position(location).icon(bitmapDescriptor)
        .title(tempBottomShop.id.toString())
        .zIndex(10 - num.toFloat()).anchor(0.5f, 0f)
      drawMarker(markerOptions)
    }
  }

  /**
   * ショップメニューの表示
   * @param shopId
   */
  fun showShopMenu(shopId: Int) {
    //    ネットワークチェック
    if (!CommonUtil.isConnected(mContext)) {
      mDialogHelper.buildAlertDialog(
        this.getString(R.string.dialogNetworkErrorTitle),
        this.getString(R.string.dialogNetworkErrorBody), null, null,
        this.getString(R.string.dialogNetworkErrorNegative)
      )
      // These two dialogs pass no listener, so onDialogClick is not called for them.
      mDialogHelper.showAlertDialog(null, "networkErrorDialog")
      return
    }

//    サーバー死活監視
    if (!kuraPrefs.getIsApiAlive()) {
      mDialogHelper.buildAlertDialogFromId("ERROR_SERVICE_UNAVAILABLE")
      mDialogHelper.showAlertDialog(null, API_IS_NOT_ALIVE)
      return
    }

    //    ショップ情報を取得
    getInfoShopId = shopId
    val shop: Shop? = mRealmHelper.getShop(shopId)
    if (shop != null) {
      getShopInfoRetryCount = 0
      requireActivity().supportFragmentManager.beginTransaction().run {
        // The detail fragment is added over the over_view container and recorded on the back
        // stack, so pressing back removes it.
        add(R.id.over_view, SearchClickFragment(shop.id.toString(), shop.name, false))
        addToBackStack(null)
        commit()
      }
    } else {
//      もしIDの取得に失敗した場合、shop情報を再度取得し、再度表示に試みる（最大3回）
      if (getShopInfoRetryCount < 3) {
        getShopInfoRetryCount++
        updateShopList(true)
      } else {
        LogUtil.d("店舗情報が取得できませんでした。")
      }
    }
  }

  /**
   * ショップリストの更新
   * @param isRetry
   */
  private fun updateShopList(isRetry: Boolean) {
    //APIが実行時のtargetDatetimeを取得
    var targetDatetime: String = kuraPrefs.getTargetDatetime()
    if (targetDatetime.isEmpty()) {
      //レスポンスの形式に合わせた時間格納
      targetDatetime = "2001-01-01 01:00:00"
    }
    val call: Call<ShoplistResponse> = mApiHelper.getShoplist(targetDatetime)
    call.enqueue(object : Callback<ShoplistResponse> {
      override fun onResponse(
        call: Call<ShoplistResponse>,
        response: Response<ShoplistResponse>
      ) {
        if (response.isSuccessful && (response.body() != null)) {
          LogUtil.i(response.body().toString())

          //shopをdatatimeが入ったinfoと一緒に配列を保存
          val datetime = response.body()!!.datetime
          // Saves the fetched shops together with the response's datetime.
          mRealmHelper.saveShops(response.body()!!.shoplist, datetime)

          //店舗リスト更新
          if (mGoogleMap != null && mRealmHelper.getAllShop().size > 0) {
            try {
              val cameraPosition = mGoogleMap!!.cameraPosition
              shopsSort(
                LatLng(
                  cameraPosition.target.latitude, cameraPosition.target.longitude
                )
              )
              createMarker()
            } catch (e: Exception) {
              e.printStackTrace()
            }
          }
          if (isRetry) {
            // Calls back into showShopMenu, which either opens the shop or counts another retry.
            showShopMenu(getInfoShopId)
          }
        }
      }

      override fun onFailure(
        call: Call<ShoplistResponse>,
        t: Throwable
      ) {
        // A failed call only logs, so a pending retry chain stops here.
        LogUtil.i(t.toString())
        LogUtil.d("店舗情報取得API 失敗")
      }
    })
  }

  /**
   * 入力文字列で店舗を検索
   */
  override fun onQueryTextSubmit(query: String): Boolean {
    searchQuery(query)
    // Returning false leaves the SearchView's default submit handling in place.
    return false
  }

  /**
   * 入力文字列で店舗を検索
   */
  override fun onQueryTextChange(newText: String): Boolean {
    searchQuery(newText)
    return false
  }

  /**
   * Every keystroke runs a Realm name search; an empty query clears and hides the results without
   * searching.
   */
  private fun searchQuery(text: String) {
    if (0 == text.length) {
      //入力が空の時
      mShopsAdapter!!.refreshList(ArrayList())
      mShopsAdapter!!.notifyDataSetChanged()
      mSearchResultView.visibility = View.GONE
      return
    }

    //入力がある時
    val shops = mRealmHelper.searchShopNames(text)
    // A null result and an empty result are both handled as no match.
    if ((null == shops) || (0 >= shops.size)) {
      //該当なし
      mShopsAdapter!!.refreshList(ArrayList())
      mSearchResultView.visibility = View.GONE
    } else {
      //該当あり
      mShopsAdapter!!.refreshList(shops)
      mSearchResultView.visibility = View.VISIBLE
    }
    mShopsAdapter!!.notifyDataSetChanged()
  }

  /**
   * 最寄店舗リストを閉じるボタンのアニメーションのリスナー
   */
  inner class NearestShopCloseListener : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
      super.onAnimationEnd(animation)
    }
  }

  inner class NearestShopOpenListener : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
      super.onAnimationEnd(animation)
    }
  }

  //最寄表示
  private fun shopsSort(latLng: LatLng) {
    //realmデータ取得（現在読み込んであるデータ全て）
    val shops = mRealmHelper.getAllShop()
    if (shops.size == 0) {
      //取得出来なかった場合のみAPIで取得
      updateShopList(false)
      return
    }

    // Cleared before the size check, so with ten or fewer stored shops allShops stays empty;
    // createMarker then draws nothing and getZoomLevel uses the default.
    allShops.clear()
    //講演端末の縦軸、横軸
    val myLat = latLng.latitude
    val myLon = latLng.longitude
    var distances: FloatArray
    //店舗数が10件を超える時のみ最寄算出
    if (shops.size > 10) {
      for (i in shops.indices) {
        // Only the listed fields are copied into fresh Shop objects, which then carry the distance
        // used for sorting.
        val locationShop = Shop()

        distances = getDistance(
          myLat, myLon, shops[i].latitude, shops[i].longitude
        )

        locationShop.kbn = shops[i].kbn
        locationShop.id = shops[i].id
        locationShop.name = shops[i].name
        locationShop.latitude = shops[i].latitude
        locationShop.longitude = shops[i].longitude

        locationShop.shop_kbn = shops[i].shop_kbn
        locationShop.nearest_reservation_time = shops[i].nearest_reservation_time
        locationShop.outOfBusiness_Reason = shops[i].outOfBusiness_Reason
        //2点間の距離
        locationShop.distance = distances[0]
        allShops.add(locationShop)
      }
      // 2点間距離で昇順にソートする
      Collections.sort(allShops, ShopComparator())
    }
  }

  inner class ShopComparator : Comparator<Shop> {
    override fun compare(
      s1: Shop,
      s2: Shop
    ): Int {
      // Compares the float distances in metres that shopsSort stored.
      return s1.distance.compareTo(s2.distance)
    }
  }

  /**
   * 最寄店舗のズームレベル取得
   */
  private fun getZoomLevel(): Float {
    //    デフォルトズーム
    var zoomLevel: Float = DEFAULT_ZOOM_LEVEL

    if (shopConfigs != null) {
      //現在のzoom設定がある場合、zoomLevel変数に挿入
      if ((shopConfigs!!.zoomLevel != null) && (allShops.size != 0)) {
        val index = arrayIds!!.indexOf(allShops[0].id)
        if (index != -1) {
          zoomLevel = shopConfigs!!.zoomLevel[index].androidZoom
        }
      }
    }
    return zoomLevel
  }

  /**
   * Delivered on the main thread while the fragment is resumed; the markers are redrawn only when
   * the map exists and Realm holds shops, so the event cannot trigger an API fetch.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onUpdateShopList(@Suppress("UNUSED_PARAMETER") event: UpdateShopListOnForeground?) {
    if (null != mGoogleMap && 0 < mRealmHelper.getAllShop().size) {
      //店舗リスト更新
      try {
        val cameraPosition = mGoogleMap!!.cameraPosition
        shopsSort(
          LatLng(
            cameraPosition.target.latitude, cameraPosition.target.longitude
          )
        )
        createMarker()
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }
}
