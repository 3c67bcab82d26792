/*
 * Shows one shop on a map with a marker labelled by the shop's name, plus a plain marker at the
 * device's GPS position when a fix is available. onViewCreated creates the helpers and starts
 * loading the map asynchronously. onMapReady stores the GoogleMap, draws the GPS marker, then
 * looks up the shop through RealmHelper, draws its marker and moves the camera to it. The
 * lifecycle callbacks pass resume, pause, destroy and low-memory events on to the MapView, and
 * onResume asks for the map again only while mGoogleMap is still null.
 */
package jp.co.garnetia.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.ui.IconGenerator

import jp.co.garnetia.R
import jp.co.garnetia.helper.GpsHelper
import jp.co.garnetia.helper.KuraGAHelper
import jp.co.garnetia.helper.RealmHelper
import jp.co.garnetia.helper.RealmHelper_
import jp.co.garnetia.service.KuraApiErrorHelper
import jp.co.garnetia.service.KuraApiErrorHelper_
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_

class ShopMapFragment(private val shopId: String?) : Fragment(),OnMapReadyCallback {

    /**
     * MapView変数
     */
    private lateinit var mMapView: MapView

    /**
     * Stays null until onMapReady runs. drawMarker and setCameraPosition skip their map calls
     * while it is null, and setUpMapIfNeeded checks it to decide whether to request the map again.
     */
    private var mGoogleMap: GoogleMap? = null
    private var mStartLocation: LatLng? = null //マップの初期表示用緯度経度
    private var mGpsHelper: GpsHelper? = null

    private var mApiHelper: KuraApiHelper? = null
    private var mErrorHelper: KuraApiErrorHelper<*>? = null
    private lateinit var mRealmHelper: RealmHelper


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_shop_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before initMap, because initMap uses mMapView, which is assigned here.
        initializeAttributes(view)
        initMap()
        KuraGAHelper.sendGAEvent(activity, "view_open_shopDirection")
    }

    private fun initializeAttributes(view: View) {
        mGpsHelper = GpsHelper(requireActivity().applicationContext)

        //マップの初期表示範囲変数に値を設定
        mStartLocation = LatLng(36.752576, 136.997487)
        mMapView = view.findViewById(R.id.shop_map)
        mApiHelper = KuraApiHelper_.getInstance_(activity, this)
        mErrorHelper = KuraApiErrorHelper_.getInstance_(activity, this)
        mRealmHelper = RealmHelper_.getInstance_(activity, this)

    }

    override fun onResume() {
        super.onResume()
        mMapView.onResume()
        setUpMapIfNeeded()
    }

    override fun onPause() {
        mMapView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // onDestroy can run without onViewCreated ever having assigned this lateinit field, and
        // reading it then would throw UninitializedPropertyAccessException.
        if (::mMapView.isInitialized) {
            mMapView.onDestroy()
        }
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mMapView.onLowMemory()
    }

    /** GoogleMap の初期化を実行する  */
    private fun initMap() {
        //マップを表示
        mMapView.onCreate(null)
        mMapView.onResume()
        // The map loads asynchronously, and this fragment's onMapReady receives the result later.
        mMapView.getMapAsync(this@ShopMapFragment)
    }

    /**
     * 地図の準備完了コールバック
     * 初回呼び出し時と、mGoogleMap に null が代入された時に動作する
     * @param googleMap GoogleMap
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mGoogleMap = googleMap
        mGpsHelper?.let {
            it.getLocation()
            // A marker is drawn whenever the helper reports a fix, even when a coordinate is 0.0,
            // which setCameraPosition instead treats as no fix.
            if (it.isGetLocation()) {
                val latitude = it.latitude
                val longitude = it.longitude
                val pos = LatLng(latitude, longitude)
                drawMarker(MarkerOptions().position(pos)) //マーカーの線表示。
            }
        }

        // Runs after mGoogleMap is assigned, so the shop marker and the camera moves reach the
        // map.
        setMarkers()
    }


    /** GoogleMap が未取得なら取得する  */
    private fun setUpMapIfNeeded() {
        //まだ取得できてない場合、GoogleMap オブジェクトを取得

        if (mGoogleMap == null) {
            mMapView.getMapAsync(this@ShopMapFragment)
        }
    }


    /**
     * 緯度経度のマーカーを点灯させる関数
     */
    private fun setMarkers() {

        // A null shopId or a shop that getShop does not find leaves shop null, so nothing is drawn
        // and the camera does not move. shopId must be a decimal integer string, otherwise toInt
        // throws NumberFormatException.
        val shop = shopId?.let { mRealmHelper.getShop(it.toInt()) }

        shop?.let {
            val position = LatLng(it.latitude, it.longitude)
            val iconFactory = IconGenerator(requireActivity().applicationContext)
            // Renders the shop name into a bitmap, which replaces the default pin as this marker's
            // icon.
            val icon = iconFactory.makeIcon(it.name)
            val descriptor = BitmapDescriptorFactory.fromBitmap(icon)

            drawMarker(MarkerOptions().position(position).icon(descriptor))
            setCameraPosition(position)
        }

    }

    /**
     * @param markerOptions マーカー
     * マーカーの線表示用関数
     */
    private fun drawMarker(markerOptions: MarkerOptions?) {
        markerOptions?.let {
            mGoogleMap?.let { googleMap ->
                val marker: Marker? = googleMap.addMarker(markerOptions)
                marker?.showInfoWindow()
            }
        }
    }


    /**
     * @param latLng LatLng
     * マーカーへのカメラ表示用関数
     */
    private fun setCameraPosition(latLng: LatLng?) {
        mGpsHelper?.let {
            it.getLocation()
            // A 0.0 latitude or longitude counts as no fix, so the camera falls back to the same
            // fixed point used in initializeAttributes.
            val startLocation = if (it.isGetLocation()
                && it.latitude != 0.0
                && it.longitude != 0.0
            ) {
                LatLng(it.latitude, it.longitude)
            } else {
                LatLng(36.752576, 136.997487)
            }

            // The camera first jumps to the device position, or to the fallback point, at zoom 6.
            // It then animates to the shop at zoom 12, so the user sees a move from a wide view to
            // a close one.
            mGoogleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(startLocation, 6f))
            // When latLng is null, only the zoom-6 jump above takes place.
            val currentPos = if (latLng != null) {
                CameraPosition.Builder()
                    .target(latLng)
                    .zoom(12f)
                    .build()
            } else {
                null
            }
            currentPos?.let {
                val cameraUpdate = CameraUpdateFactory.newCameraPosition(it)
                if (cameraUpdate != null) {
                    mGoogleMap?.animateCamera(cameraUpdate)
                }
            }
        }
    }
}
