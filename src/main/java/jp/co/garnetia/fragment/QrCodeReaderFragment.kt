/*
 * Scans QR codes from the back camera and uses the scanned value to authenticate a smartphone
 * order, then opens the order web view. The camera source feeds a barcode detector; on the first
 * detection the value goes into the shared kuraPrefs, and getUserInfo runs, then
 * smartphoneOrderAuth, fetching a token through getSmartphoneOrderAuthToken when needed. The retry
 * counters and the isGettingSmartphoneOrderAuth flag are instance state shared by all these async
 * callbacks. Every terminal failure clears the flag and shows showDialogQrCodeReadError, which
 * lets a new scan start the chain again.
 */
package jp.co.garnetia.fragment

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector

import java.io.IOException
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.Date

import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.NavigationHelper
import jp.co.garnetia.helper.NavigationHelper_
import jp.co.garnetia.model.api.CreateResponse
import jp.co.garnetia.model.api.SmartphoneOrderAuthToken
import jp.co.garnetia.service.KuraApiErrorHelper
import jp.co.garnetia.service.KuraApiErrorHelper_
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.LogUtil

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * QRコードリーダーFragment
 */
class QrCodeReaderFragment : Fragment(), AlertDialogFragment.OnAlertDialogClickListener, View.OnClickListener {

    /** QRコード再Auth送信回数 */
    private var soAuthRetryCount = 0
    /**
     * Limits token-request retries to one. It is separate from soAuthRetryCount, so a token retry
     * does not use up an auth retry.
     */
    private var soAuthTokenRetryCount = 0
    /**
     * Counts 202 polls of the auth request; smartphoneOrderAuth gives up after 10.
     */
    private var soAuthAcceptedRetryCount = 0
    var mApiHelper: KuraApiHelper? = null
    /**
     * Set on the first detection and cleared on every terminal failure. The detector calls back
     * for each frame, and this flag stops repeated frames from starting parallel auth chains.
     */
    private var isGettingSmartphoneOrderAuth = false

    var mNavigationHelper: NavigationHelper? = null
    private var mActivity: Activity? = null

    /** プレビュー表示ビュー */
    var mSurfaceView: SurfaceView? = null
    private var mCameraSource: CameraSource? = null
    var mDialogHelper: DialogHelper? = null
    var mErrorHelper: KuraApiErrorHelper<*>? = null

    var ivQrcodeReaderClose: ImageView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_qr_code_reader, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fields must be initialized before createCameraSource, which dereferences mSurfaceView
        // and mActivity.
        initializeAttributes(view)
        createCameraSource(true)
    }

    override fun onDestroyView() {
        // Releasing here frees the camera and detector; surfaceDestroyed only stops the preview.
        mCameraSource?.release()
        mCameraSource = null
        super.onDestroyView()
    }

    /**
     * 各種フィールド変数初期化
     */
    private fun initializeAttributes(view: View) {
        mActivity = activity
        mSurfaceView = view.findViewById(R.id.preview_window)
        ivQrcodeReaderClose = view.findViewById(R.id.iv_qrcode_reader_close)
        ivQrcodeReaderClose!!.setOnClickListener(this)
        // The helpers are looked up with this fragment as owner; every later `!!` on them relies
        // on this having run.
        mApiHelper = KuraApiHelper_.getInstance_(activity, this@QrCodeReaderFragment)
        mNavigationHelper = NavigationHelper_.getInstance_(activity, this@QrCodeReaderFragment)
        mDialogHelper = DialogHelper_.getInstance_(activity, this@QrCodeReaderFragment)
        mErrorHelper = KuraApiErrorHelper_.getInstance_(activity, this@QrCodeReaderFragment)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_qrcode_reader_close -> {
                closeWindow()
            }
        }
    }

    /**
     * BarcodeDetectorとCameraSourceを初期化する
     */
    private fun createCameraSource(autoFocus: Boolean) {
        // The detector and camera builder both take the application context.
        val context = requireActivity().applicationContext
        // QRコード(BarcodeFormat.QR_CODE)のトラッキングのためのディテクタを作成
        val barcodeDetector = BarcodeDetector.Builder(context)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build()

        // カメラソースを作成
        val cameraSourceBuilder = CameraSource.Builder(requireActivity().applicationContext, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(15.0f)

        // Only the flag passed to setAutoFocusEnabled differs; onViewCreated always passes true.
        if (autoFocus) {
            cameraSourceBuilder.setAutoFocusEnabled(true)
        } else {
            cameraSourceBuilder.setAutoFocusEnabled(false)
        }
        // The preview size of 1600x1024 and 15 fps are only requested; the camera picks its
        // nearest supported values.
        mCameraSource = cameraSourceBuilder.build()

        // プレビュー表示のビューに作成したカメラソースを渡す
        mSurfaceView!!.holder.addCallback(object : SurfaceHolder.Callback {
            // The preview can start only once the surface exists, so the camera permission check
            // happens here, on each surface creation.
            override fun surfaceCreated(holder: SurfaceHolder) {
                try {
                    // プレビュー表示のスタート
                    // 指定したSurfaceHolderにプレビュー画像の描画処理も含まれる
                    if (ContextCompat.checkSelfPermission(mActivity!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // When Android says a rationale should be shown, a dialog tagged for
                        // settings appears; its positive button reaches openSettings through
                        // onDialogClick. Otherwise the system permission prompt is requested.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity!!, Manifest.permission.CAMERA)) {
                            mDialogHelper!!.buildAlertDialog(getString(R.string.dialogCameraPermissionDeniedTitle),
                                    getString(R.string.dialogCameraPermissionDeniedBody),
                                    getString(R.string.dialogCameraPermissionDeniedPositive),
                                    null, getString(R.string.dialogCameraPermissionDeniedNegative))
                            mDialogHelper!!.showAlertDialog(this@QrCodeReaderFragment, OPEN_SETTINGS_FOR_CAMERA_PERMISSIONS_TAG)
                        } else {
                            requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)
                        }
                    } else {
                        // With the permission granted, start draws the preview into the holder and
                        // begins feeding frames to the detector.
                        mCameraSource?.start(mSurfaceView!!.holder)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                // do nothing
            }

            // Stopping on surface loss lets surfaceCreated restart the same source when the view
            // returns.
            override fun surfaceDestroyed(holder: SurfaceHolder) {
                mCameraSource?.stop()
            }
        })

        // バーコード検出のリスナーを設定する
        barcodeDetector.setProcessor(object : Detector.Processor<Barcode> {

            override fun release() {
                // do nothing
            }

            // Runs on the detector's thread for each processed frame, and only the first detected
            // barcode is used.
            override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                val barcodes = detections.detectedItems
                if (barcodes.size() > 0) {
                    LogUtil.d("QRコード取得成功: " + barcodes.valueAt(0).displayValue)
                    val smartphoneOrderAuthQrCodeUrl = barcodes.valueAt(0).displayValue.toString()
                    // Values that start with the configured order URL are parsed as a URI, and
                    // their "id" query parameter is stored. For example, "<prefix>?id=abc" stores
                    // "abc". Other values, or prefixed ones without id, are stored whole.
                    if (smartphoneOrderAuthQrCodeUrl.startsWith(getString(R.string.smartphone_order_qrcode_url))) {
                        val uri = Uri.parse(smartphoneOrderAuthQrCodeUrl)
                        val queryParameterId = uri.getQueryParameter("id")
                        if (queryParameterId != null) {
                            kuraPrefs.setSmartphoneOrderQrCode(queryParameterId)
                        } else {
                            kuraPrefs.setSmartphoneOrderQrCode(barcodes.valueAt(0).displayValue.toString())
                        }
                    } else {
                        kuraPrefs.setSmartphoneOrderQrCode(barcodes.valueAt(0).displayValue.toString())
                    }
                    // Resetting soAuthRetryCount here gives each new scan one fresh auth retry.
                    if (isGettingSmartphoneOrderAuth == false) {
                        isGettingSmartphoneOrderAuth = true
                        soAuthRetryCount = 0
                        getUserInfo()
                    }
                }

            }
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the first grant result is checked, and the preview starts with the same holder that
        // surfaceCreated would use.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (mCameraSource != null && mSurfaceView != null) {
                try {
                    // プレビュー表示のスタート
                    // 指定したSurfaceHolderにプレビュー画像の描画処理も含まれる
                    mCameraSource!!.start(mSurfaceView!!.holder)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
    }

    fun getUserInfo() {
        // Fetches the user profile, because the token request later needs the stored date of birth
        // and sex.
        mApiHelper!!.userInfo.enqueue(object : Callback<CreateResponse> {
            override fun onResponse(call: Call<CreateResponse>,
                                    response: Response<CreateResponse>) {
                // On success, the profile is saved before smartphoneOrderAuth reads it, which
                // keeps the order of steps correct.
                if (response.isSuccessful && response.body() != null) {
                    kuraPrefs.setUserDateOfBirth(response.body()!!.me.date_of_birth)
                    kuraPrefs.setUserSex(response.body()!!.me.sex)
                    mDialogHelper!!.hideLoadingDialog()
                    smartphoneOrderAuth()
                } else {
                    mDialogHelper!!.hideLoadingDialog()
                    isGettingSmartphoneOrderAuth = false
                    showDialogQrCodeReadError(null)
                }
            }

            // A network failure also removes any open agreement dialog or order web view, so only
            // the error dialog remains.
            override fun onFailure(call: Call<CreateResponse>, t: Throwable) {
                LogUtil.i(t.toString())
                mDialogHelper!!.hideLoadingDialog()
                isGettingSmartphoneOrderAuth = false
                closeFragment("smartphoneOrderAgreementDialogFragment")
                closeFragment("orderWebView")
                showDialogQrCodeReadError(null)
            }
        })
    }

    private fun closeWindow() {
        // Delegates to the activity's back handling; orderWebViewOpen also uses this before adding
        // the web view.
        mActivity!!.onBackPressed()
    }

    override fun onDialogClick(which: Int, tag: String?) {
        when (which) {
            // Only the positive button of the camera-permission dialog acts; other buttons and
            // tags are ignored.
            DialogInterface.BUTTON_POSITIVE -> if (OPEN_SETTINGS_FOR_CAMERA_PERMISSIONS_TAG == tag) {
                openSettings()
            }
        }
    }

    private fun openSettings() {
        // Opens this app's system settings page, where the user can grant the camera permission by
        // hand.
        val settingIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + mActivity!!.packageName))
        startActivity(settingIntent)
    }

    fun smartphoneOrderAuth() {
        // When CommonUtil.checkTimeLapse accepts the stored expiry, the auth request is sent with
        // the stored token. Otherwise the else branch fetches a token first, and that success path
        // calls back in here.
        if (CommonUtil.checkTimeLapse(kuraPrefs.getSmartphoneOrderAuthTokenExpire())) {
            if (!mDialogHelper!!.isShowingLoadingDialog) {
                mDialogHelper!!.showLoadingDialog()
            }
            // requestedAt uses the device's default time zone, in the form "yyyy-MM-dd HH:mm:ss".
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val postTime = sdf.format(Date(System.currentTimeMillis()))
            val postSoAuth = com.google.gson.JsonObject()
            postSoAuth.addProperty("qrCode", kuraPrefs.getSmartphoneOrderQrCode())
            postSoAuth.addProperty("deviceId", kuraPrefs.getKuraUUID())
            postSoAuth.addProperty("requestedAt", postTime)
            // The request always carries an empty reserve array alongside the QR code and device
            // id.
            postSoAuth.add("reserve", com.google.gson.JsonArray())
            mApiHelper!!.getSmartphoneOrderAuth(kuraPrefs.getSmartphoneOrderAuthToken(), postSoAuth).enqueue(object : Callback<com.google.gson.JsonObject> {

                override fun onResponse(call: Call<com.google.gson.JsonObject>, response: Response<com.google.gson.JsonObject>) {
                    if (response.isSuccessful) {
                        closeFragment("smartphoneOrderAgreementDialogFragment")
                        closeFragment("orderWebView")
                        // A 202 means the server has not finished, so the same request is sent
                        // again after 1000 ms on the main looper.
                        if (response.code() == HttpURLConnection.HTTP_ACCEPTED) {
                            // Counts 0 through 9 each reschedule, so at most 10 polls happen
                            // (about 10 seconds). The eleventh 202 shows the accepted-error
                            // dialog.
                            if (soAuthAcceptedRetryCount < 10) {
                                soAuthAcceptedRetryCount++
                                Handler(Looper.getMainLooper()).postDelayed(Runnable {
                                    smartphoneOrderAuth()
                                }, 1000)
                            } else {
                                mDialogHelper!!.hideLoadingDialog()
                                soAuthRetryCount = 0
                                soAuthAcceptedRetryCount = 0
                                isGettingSmartphoneOrderAuth = false
                                showDialogQrCodeReadError(response)
                            }
                        } else {
                            // Any other 2xx ends the chain: the loading dialog is hidden and the
                            // first tab is selected. The cast requires the host to be
                            // MainActivity.
                            mDialogHelper!!.hideLoadingDialog()
                            (mActivity as MainActivity).gotoTab(0)
                            // viewURL is used only if it is present, not JSON null, and non-empty;
                            // otherwise the default order URL from resources is saved.
                            if (response.body() != null && response.body()!!.get("viewURL") != null && !response.body()!!.get("viewURL").isJsonNull && response.body()!!.get("viewURL").asString != null && response.body()!!.get("viewURL").asString != "") {
                                kuraPrefs.setSmartphoneOrderWebViewUrlTypeSeat(response.body()!!.get("viewURL").asString)
                            } else {
                                kuraPrefs.setSmartphoneOrderWebViewUrlTypeSeat(getString(R.string.smartphone_order_webview_url))
                            }
                            // Reads the URL back from preferences, so the web view opens whichever
                            // URL was just stored.
                            orderWebViewOpen(kuraPrefs.getSmartphoneOrderWebViewUrlTypeSeat())
                        }
                    } else {
                        // A 401 fetches a new token once. A successful token response calls
                        // smartphoneOrderAuth again with the stored token.
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            mDialogHelper!!.hideLoadingDialog()
                            if (soAuthRetryCount < 1) {
                                soAuthRetryCount++
                                getSmartphoneOrderAuthToken(kuraPrefs.getMemberId(), kuraPrefs.getUserDateOfBirth(), kuraPrefs.getUserSex())
                            } else {
                                soAuthRetryCount = 0
                                soAuthAcceptedRetryCount = 0
                                isGettingSmartphoneOrderAuth = false
                                showDialogQrCodeReadError(response)
                            }
                        } else {
                            // Non-401 errors resend the auth request directly. The counter is
                            // shared with the 401 and onFailure paths, so a scan gets one retry in
                            // total across them.
                            if (soAuthRetryCount < 1) {
                                soAuthRetryCount++
                                smartphoneOrderAuth()
                            } else {
                                mDialogHelper!!.hideLoadingDialog()
                                soAuthRetryCount = 0
                                soAuthAcceptedRetryCount = 0
                                isGettingSmartphoneOrderAuth = false
                                showDialogQrCodeReadError(response)
                            }
                        }
                        // These removals run for every non-2xx response, whether the code retries
                        // or gives up.
                        closeFragment("smartphoneOrderAgreementDialogFragment")
                        closeFragment("orderWebView")
                    }
                }

                // A network failure follows the same single-retry rule, but passes null, so the
                // dialog shows the default message.
                override fun onFailure(call: Call<com.google.gson.JsonObject>, t: Throwable) {
                    LogUtil.i(t.toString())
                    if (soAuthRetryCount < 1) {
                        soAuthRetryCount++
                        smartphoneOrderAuth()
                    } else {
                        mDialogHelper!!.hideLoadingDialog()
                        soAuthRetryCount = 0
                        soAuthAcceptedRetryCount = 0
                        isGettingSmartphoneOrderAuth = false
                        showDialogQrCodeReadError(null)
                    }
                    closeFragment("smartphoneOrderAgreementDialogFragment")
                    closeFragment("orderWebView")
                }
            })
        } else {
            // No request is sent on this branch; the token call re-enters smartphoneOrderAuth on
            // success.
            getSmartphoneOrderAuthToken(kuraPrefs.getMemberId(), kuraPrefs.getUserDateOfBirth(), kuraPrefs.getUserSex())
        }
    }

    private fun showDialogQrCodeReadError(response: Response<com.google.gson.JsonObject>?) {
        // Callbacks may arrive after the fragment is detached, and getString would then throw, so
        // nothing is shown.
        if (isAdded == false) {
            return
        }
        var errorTitle: String? = getString(R.string.dialogQrcodeReaderErrorTitle)
        var errorText: String? = getString(R.string.dialogQrcodeDefaultErrorBody)
        if (response != null) {
            // Defaults are set first: 400 changes only the body, 202 sets its own title and body,
            // and other 4xx codes keep the defaults.
            when (response.code()) {
                HttpURLConnection.HTTP_BAD_REQUEST -> {
                    errorText = getString(R.string.dialogQrcodeReaderErrorBody)
                }
                // For 403, the body comes from the error JSON's "message". If the body is missing,
                // is not JSON, or has no message, the exception is caught and the default text
                // stays.
                HttpURLConnection.HTTP_FORBIDDEN -> {
                    errorTitle = getString(R.string.dialogQrcodeAuthErrorTitle)
                    if (response.errorBody() != null) {
                        try {
                            val responseBody = response.errorBody()
                            val responseBodyText = responseBody!!.string()
                            val responseBodyJson = JSONObject(responseBodyText)
                            if (responseBodyJson.getString("message") != null && responseBodyJson.getString("message") != "") {
                                errorText = responseBodyJson.getString("message")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                HttpURLConnection.HTTP_ACCEPTED -> {
                    errorTitle = getString(R.string.dialogQrcodeAuthErrorTitle)
                    errorText = getString(R.string.dialogQrcodeAcceptedErrorBody)
                }
            }
            // Checked after the when, so any 5xx overrides it; for example, 503 formats the
            // system-error text with 503.
            if (response.code() >= HttpURLConnection.HTTP_INTERNAL_ERROR) {
                errorTitle = getString(R.string.dialogQrcodeErrorTitle)
                val text = getString(R.string.dialogQrcodeSystemErrorBody)
                errorText = String.format(text, response.code())
            }
        }

        mDialogHelper!!.buildAlertDialog(
                errorTitle,
                errorText,
                null,
                null,
                getString(R.string.dialogQrcodeReaderErrorNegative))
        // The dialog has only a negative button, and onDialogClick ignores its tag.
        mDialogHelper!!.showAlertDialog(this, QR_CODE_AUTH_ERROR_TAG)
    }

    private fun orderWebViewOpen(url: String) {
        // The back handling runs before the transaction, so the web view is added over whatever
        // screen the back action leaves.
        closeWindow()
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
                R.anim.modal_slide_up,
                R.anim.modal_slide_down,
                R.anim.modal_slide_up,
                R.anim.modal_slide_down)
        // The "orderWebView" tag is the one closeFragment looks up, so later scans can remove this
        // web view.
        transaction.add(R.id.over_view, WebViewNoContentsFragment.newInstance(true, url), "orderWebView")
        transaction.addToBackStack("orderWebView")
        transaction.commit()
    }

    fun closeFragment(closeFragmentTag: String) {
        if (activity != null) {
            val fragment = requireActivity().supportFragmentManager.findFragmentByTag(closeFragmentTag)
            // A tag that matches no fragment gives null, which is neither type, so nothing is
            // removed. Fragments of other types under these tags are left alone.
            if (fragment is SmartphoneOrderAgreementDialogFragment || fragment is WebViewNoContentsFragment) {
                val transaction = requireActivity().supportFragmentManager.beginTransaction()
                transaction.setCustomAnimations(
                        R.anim.modal_slide_up,
                        R.anim.modal_slide_down,
                        R.anim.modal_slide_up,
                        R.anim.modal_slide_down)
                transaction.remove(fragment).commit()
            }
        }
    }

    /**
     * Requests a new order token for the member. On success it stores the token, fetch date,
     * expiry and shop id, then retries smartphoneOrderAuth.
     */
    fun getSmartphoneOrderAuthToken(user_id: Int?, date_of_birth: String?, sex: Int?) {
        val resCall = mApiHelper!!.getSmartphoneOrderAuthToken(user_id, date_of_birth, sex)
        resCall.enqueue(object : Callback<SmartphoneOrderAuthToken> {

            override fun onResponse(call: Call<SmartphoneOrderAuthToken>, response: Response<SmartphoneOrderAuthToken>) {
                if (response.isSuccessful && response.body() != null) {
                    // The fetch date is stored as an eight-digit yyyyMMdd string in the default
                    // time zone.
                    val sdf = SimpleDateFormat("yyyyMMdd")
                    val currentTime = sdf.format(Date(System.currentTimeMillis()))
                    kuraPrefs.setSmartphoneOrderAuthTokenGetDate(currentTime);
                    kuraPrefs.setSmartphoneOrderAuthToken(response.body()!!.smartphoneOrderToken.so_auth_token)
                    // Stores what CommonUtil.getTokenExpires makes of expires_in, which is the
                    // value smartphoneOrderAuth later passes to checkTimeLapse.
                    kuraPrefs.setSmartphoneOrderAuthTokenExpire(CommonUtil.getTokenExpires(response.body()!!.smartphoneOrderToken.expires_in))
                    kuraPrefs.setSmartphoneOrderUseShopId(response.body()!!.smartphoneOrderToken.so_use_shop_id)
                    smartphoneOrderAuth()
                } else {
                    when (response.code()) {
                        HttpURLConnection.HTTP_UNAUTHORIZED -> {
                            // A 401 hands the call, this callback and a block that clears token
                            // info and shows the auto-logout dialog to mErrorHelper. The loading
                            // dialog and the in-progress flag are not touched on this path.
                            mErrorHelper!!.errorCheckForKotlin(response, resCall as Call<Any>, this as Callback<Any>) {
                                mErrorHelper!!.clearTokenInfo()
                                mErrorHelper!!.showAutoLogoutDialog()
                            }
                        }
                        else -> {
                            // The token request is retried once through smartphoneOrderAuth. After
                            // the second failure the counter resets to 0 and the error dialog is
                            // shown.
                            if (soAuthTokenRetryCount < 1) {
                                soAuthTokenRetryCount++
                                smartphoneOrderAuth()
                            } else {
                                soAuthTokenRetryCount = 0
                                mDialogHelper!!.hideLoadingDialog()
                                isGettingSmartphoneOrderAuth = false
                                showDialogQrCodeReadError(null)
                            }
                        }
                    }
                }
            }

            // A network failure uses the same single retry as non-401 errors, re-entering through
            // smartphoneOrderAuth.
            override fun onFailure(call: Call<SmartphoneOrderAuthToken>, t: Throwable) {
                LogUtil.i(t.toString())
                if (soAuthTokenRetryCount < 1) {
                    soAuthTokenRetryCount++
                    smartphoneOrderAuth()
                } else {
                    soAuthTokenRetryCount = 0
                    mDialogHelper!!.hideLoadingDialog()
                    isGettingSmartphoneOrderAuth = false
                    showDialogQrCodeReadError(null)
                }
            }
        })
    }

    companion object {
        /**
         * Held in the companion, so every instance and every async callback reads and writes the
         * same preference store.
         */
        val kuraPrefs: KuraPreference = SharedPrefsProvider.kuraPreference
        /**
         * The request code passed to requestPermissions; onRequestPermissionsResult does not
         * compare against it.
         */
        private const val PERMISSIONS_REQUEST_CAMERA = 1000
        private const val QR_CODE_AUTH_ERROR_TAG = "qrCodeAuthError"
        private const val OPEN_SETTINGS_FOR_CAMERA_PERMISSIONS_TAG = "openSettingsForCameraPermissions"
    }
}
