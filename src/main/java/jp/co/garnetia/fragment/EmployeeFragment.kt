/*
 * Shows the employee coupon barcode screen: it displays the stored employee name and loads the
 * barcode either by downloading it from the stored URL or by decoding a cached file, then starts
 * an animation and loads a banner. On every resume after the first, it re-authenticates the
 * employee with the stored hash code and name. When the result is "ok", it saves the auth result,
 * barcode URL, shop name and date to preferences and re-caches the barcode. Otherwise it shows an
 * error dialog whose positive button switches MainActivity to tab 0. Tapping the barcode toggles
 * the window to full brightness, and onPause restores it.
 */
package jp.co.garnetia.fragment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.squareup.picasso.Picasso

import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date

import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.DownloadTask
import jp.co.garnetia.helper.KuraGAHelper
import jp.co.garnetia.helper.UserHelper
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.model.api.EmployeeAuth
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.KuraApplication
import jp.co.garnetia.util.LogUtil
import jp.co.garnetia.util.ReservationUtil
import jp.co.garnetia.util.ReservationUtil_

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EmployeeFragment : Fragment(),
    AlertDialogFragment.OnAlertDialogClickListener, View.OnClickListener {
    /**
     * Set in initializeAttributes and used for the connectivity check, cache writes, window
     * brightness and the cast to MainActivity.
     */
    private var mActivity: Activity? = null
    lateinit var employeeName: TextView
    lateinit var barcodeImage: ImageView
    lateinit var animationImage: ImageView
    lateinit var bannerEmployee: ImageView
    lateinit var progressBar: ProgressBar

    /** 初回表示済みかどうか  */
    private var isAlreadyOpened = false

    /** バーコードタップによる輝度変更の判定  */
    private var isTappedBarcode = false

    // RestApi通信用クラス
    lateinit var mApiHelper: KuraApiHelper

    // ダイアログ表示用クラス
    lateinit var mDialogHelper: DialogHelper

    lateinit var mUserHelper: UserHelper

    lateinit var mReservationUtil: ReservationUtil
    private var task: DownloadTask? = null

    // 輝度の関連リソース
    private var brightness = 0
    /**
     * Only computed and logged in barcodeWrap; it is never applied to the window.
     */
    private var brightnessRatio = 0f

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_employee, container, false)
        initializeAttributes(rootView)
        employeeName.text = kuraPrefs.employeeName
        // The download runs only when there is a connection and a non-empty stored URL. Otherwise
        // the cached file is decoded, and if no readable file exists the progress bar stays
        // visible because showImage ignores a null bitmap.
        if (CommonUtil.isConnected(mActivity) && kuraPrefs.employeeCouponBarcodeUrl
                .isNotEmpty()
        ) {
            // ネット接続がある場合は最新のバーコードを取得してキャッシュ保存して表示
            showBarcodeImageFromURL()
        } else {
            showBarcodeImageFromCache()
        }

        // アニメーション
        animationImage.background = ContextCompat.getDrawable(
            requireActivity(),
            R.drawable.employee_animation
        )
        (animationImage.background as AnimationDrawable).start()

        // お知らせバナー
        Picasso.get().load(getString(R.string.image_src_banner_employee)).into(bannerEmployee)
        KuraGAHelper.sendGAEvent(activity, "view_open_employee_barcode")
        return rootView
    }

    override fun onClick(view: View?) {
        // Clicks from any other view id are ignored.
        when (view?.id) {
            R.id.iv_barcode -> barcodeWrap()
            R.id.banner_employee -> bannerEmployee()
        }
    }

    private fun initializeAttributes(rootView: View) {
        mActivity = activity
        employeeName = rootView.findViewById(R.id.tv_employee_name)
        barcodeImage = rootView.findViewById(R.id.iv_barcode)
        animationImage = rootView.findViewById(R.id.mutenmaru_animation)
        bannerEmployee = rootView.findViewById(R.id.banner_employee)
        progressBar = rootView.findViewById(R.id.progress_bar)
        barcodeImage.setOnClickListener(this)
        bannerEmployee.setOnClickListener(this)
        // Each helper is obtained with the fragment's context and the fragment itself.
        mDialogHelper = DialogHelper_.getInstance_(context, this)
        mApiHelper = KuraApiHelper_.getInstance_(context, this)
        mUserHelper = UserHelper_.getInstance_(context, this)
        mReservationUtil = ReservationUtil_.getInstance_(context, this)
    }

    override fun onResume() {
        super.onResume()
        KuraApplication.activityResumed()
        // On the first resume after creation, this only sets the flag, since onCreateView has
        // already loaded the barcode. Any later resume, or a resume while KuraApplication reports
        // the app as not visible, triggers employeeAuth.
        if (isAlreadyOpened || !KuraApplication.isActivityVisible()) {
            LogUtil.d(
                "KuraApplication.isActivityVisible(): "
                        + KuraApplication.isActivityVisible()
            )
            // 画像再度ロードの度に認証接続
            employeeAuth()
        } else {
            isAlreadyOpened = true
        }
    }

    override fun onPause() {
        super.onPause()
        KuraApplication.activityPaused()

        // バーコードタップで変更した輝度を元に戻す
        if (isTappedBarcode) {
            isTappedBarcode = false
            // Only runs if a barcode tap raised the brightness. BRIGHTNESS_OVERRIDE_NONE hands
            // control back to the system brightness setting.
            val layoutParams = requireActivity().window.attributes
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
            val window = if (mActivity != null) mActivity!!.window else null
            window?.attributes = layoutParams
        }
    }

    /**
     * A non-null bitmap is cached and shown. A null bitmap or a failed download falls back to the
     * cached file. Before the fallback or a new attempt, the listener is detached from the current
     * task.
     */
    private fun createListener(): DownloadTask.Listener {
        return object : DownloadTask.Listener {
            override fun onSuccess(bmp: Bitmap?) {
                if (bmp != null) {
                    mReservationUtil.saveCacheQrCodeFromBitmap(
                        mActivity, bmp, "/employee_barcode", "barcode"
                    )
                    showImage(bmp)
                } else {
                    if (task != null) {
                        task!!.setListener(null)
                    }
                    showBarcodeImageFromCache()
                }
            }

            override fun onFailure(e: Exception) {
                // Only one timeout retry is allowed per fragment instance, because imageRetryCount
                // is never reset. For example, the first timeout raises the count from 0 to 1 and
                // restarts the download, and a second timeout falls back to the cache.
                if (e is SocketTimeoutException && imageRetryCount < 1) {
                    imageRetryCount++
                    if (task != null) {
                        task!!.setListener(null)
                    }
                    showBarcodeImageFromURL()
                } else {
                    if (task != null) {
                        task!!.setListener(null)
                    }
                    showBarcodeImageFromCache()
                }
            }
        }
    }

    /**
     * Counts barcode-download retries after a socket timeout; it is shared by every download this
     * instance starts.
     */
    private var imageRetryCount = 0
    override fun onDestroy() {
        // Detaching the listener keeps a download that finishes after destruction from calling
        // back into this fragment.
        if (task != null) {
            task!!.setListener(null)
        }
        super.onDestroy()
    }

    // region バーコード画像や認証情報の設定・取得処理
    fun showBarcodeImageFromURL() {
        // Each call replaces task with a new DownloadTask, so setListener(null) elsewhere affects
        // only the latest task.
        task = DownloadTask()
        task!!.setListener(createListener())
        task?.execute(kuraPrefs.employeeCouponBarcodeUrl)
    }

    fun showBarcodeImageFromCache() {
        // The directory and file names match those passed to the save calls in the download
        // listener and saveCacheEmployeeAuthBarcode.
        val imageFile = requireActivity().cacheDir.toString() + "/employee_barcode/barcode"
        // ローカルから画像を取得
        val bitmap = BitmapFactory.decodeFile(imageFile)
        showImage(bitmap)
    }

    fun showImage(barcodeBmp: Bitmap?) {
        // A null bitmap leaves the progress bar and image views unchanged.
        if (barcodeBmp != null) {
            progressBar.visibility = View.GONE
            barcodeImage.visibility = View.VISIBLE
            barcodeImage.setImageBitmap(barcodeBmp)
        }
    }

    /**
     * Counts auth retries after a socket timeout; since it is never reset, at most one retry
     * happens per fragment instance.
     */
    private var retryCount = 0

    /**
     * HashCode,名前を使って認証を行う
     */
    fun employeeAuth() {
        /** ハッシュコードを持っている場合のみ認証する  */
        if (kuraPrefs.employeeHashCode.isNotEmpty()) {
            val call: Call<EmployeeAuth> = mApiHelper.getEmployeeAuth(
                kuraPrefs.employeeHashCode, kuraPrefs.employeeName
            )
            call.enqueue(object : Callback<EmployeeAuth?> {
                override fun onResponse(
                    call: Call<EmployeeAuth?>,
                    response: Response<EmployeeAuth?>
                ) {
                    // An unsuccessful HTTP status or an empty body shows the dialog without
                    // clearing the employee cache.
                    if (response.isSuccessful() && response.body() != null) {

                        // 認証OKの場合は、バーコード画像を取得
                        if (response.body()!!.employee?.auth == "ok") {
                            // 成功時の日付をKuraPreferenceに保存
                            val date =
                                SimpleDateFormat("yyyyMMdd").format(Date(System.currentTimeMillis()))
                            kuraPrefs.employeeAuthSuccessDate = date
                            // 最終認証結果をprefsに保存
                            response.body()!!.employee?.auth?.let {
                                kuraPrefs.employeeAuth = it
                            }

                            // バーコードURLをprefsに保存
                            response.body()!!.employee?.coupon_barcode_url?.let {
                                kuraPrefs.employeeCouponBarcodeUrl = it
                            }

                            // 所属店舗名をprefsに保存
                            response.body()!!.employee?.belonging_shop_name?.let {
                                kuraPrefs.employeeBelongingShopName = it
                            }
                            // Stays null when the response has no employee; that null is still
                            // passed to the cache step.
                            var employeeAuthBarcodeUrl: String? = null
                            if (response.body()!!.employee != null) {
                                employeeAuthBarcodeUrl =
                                    response.body()!!.employee!!.coupon_barcode_url
                            }
                            // This refreshes only the cached file; the barcode already on screen
                            // is not replaced here.
                            saveCacheEmployeeAuthBarcode(employeeAuthBarcodeUrl)
                        } else {
                            // 認証NGのためキャッシュを削除してアラートを出す
                            mUserHelper.clearEmployeeCache()
                            showFailRegistStaffDialog()
                        }
                    } else {
                        showFailRegistStaffDialog()
                    }
                }

                override fun onFailure(call: Call<EmployeeAuth?>, t: Throwable) {
                    LogUtil.i(t.toString())
                    // A timeout re-sends the whole request once; any other error, or a second
                    // timeout, shows the dialog.
                    if (t is SocketTimeoutException && retryCount < 1) {
                        retryCount++
                        employeeAuth()
                    } else {
                        showFailRegistStaffDialog()
                    }
                }
            })
        } else {
            showFailRegistStaffDialog()
        }
    }

    /**
     * If the string does not parse, url stays null, the exception is only printed, and the save
     * call is still made.
     */
    fun saveCacheEmployeeAuthBarcode(employeeAuthBarcodeUrl: String?) {
        var url: URL? = null
        try {
            url = URL(
                employeeAuthBarcodeUrl
            )
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        mReservationUtil.saveCacheQrCodeFromUrl(
            mActivity, url,
            "/employee_barcode", "barcode"
        )
    }
    //endregion
    /**
     * 認証エラー処理
     */
    fun showFailRegistStaffDialog() {
        // The dialog is built from the id "ERROR_FAIL_STAFF_AUTH" but shown under the tag
        // ERROR_FAIL_STAFF_AUTH, whose value onDialogClick compares against.
        mDialogHelper.buildAlertDialogFromId(
            "ERROR_FAIL_STAFF_AUTH"
        )
        mDialogHelper.showAlertDialog(this, ERROR_FAIL_STAFF_AUTH)
    }

    /**
     * Only the positive button of the dialog with this tag navigates; this requires the host
     * activity to be MainActivity.
     */
    override fun onDialogClick(which: Int, tag: String?) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (ERROR_FAIL_STAFF_AUTH == tag && which == DialogInterface.BUTTON_POSITIVE) {
                (mActivity as MainActivity).gotoTab(0)
            }
        }
    }

    /**
     * The first tap raises the brightness and the second tap restores it. onPause also restores it
     * if the flag is still set.
     */
    private fun barcodeWrap() {
        if (isTappedBarcode) {
            isTappedBarcode = false
            val layoutParams = requireActivity().window.attributes
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
            requireActivity().window.attributes = layoutParams
        } else {
            isTappedBarcode = true
            try {
                brightness = Settings.System.getInt(
                    requireActivity().contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS
                )
                LogUtil.d("輝度(0-255): $brightness")
                // For example, a system value of 128 gives 128 / 255 ≈ 0.502.
                brightnessRatio = brightness / 255f
                LogUtil.d("輝度(0.0-1.0): $brightnessRatio")
                // At 255, no override is applied, but the flag is still set, so the next tap or
                // onPause just writes BRIGHTNESS_OVERRIDE_NONE.
                if (brightness < 255) {
                    val layoutParams = requireActivity().window.attributes
                    layoutParams.screenBrightness = 1f
                    requireActivity().window.attributes = layoutParams
                }
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    private fun bannerEmployee() {
        // Opens the banner URL from resources with whatever app handles ACTION_VIEW.
        Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_banner_employee)))
            .also { startActivity(it) }
    }

    companion object {
        /**
         * Held in the companion, so it is fetched once and shared by all instances of this
         * fragment.
         */
        val kuraPrefs: KuraPreference = SharedPrefsProvider.getKuraPreference()

        private const val ERROR_FAIL_STAFF_AUTH = "errorFailStaffAuth"
    }
}
