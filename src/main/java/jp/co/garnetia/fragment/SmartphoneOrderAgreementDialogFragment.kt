/*
 * Shows the smartphone-order agreement panel in one of two modes, chosen by whether shopId is
 * empty. It also drives the token and authorization requests that lead from the panel into the
 * order web view. On view creation it fetches user info, stores birth date and sex in the shared
 * kuraPrefs, then fetches and stores an order auth token. The reservation button later sends the
 * auth request with that token, fetching a new token first when CommonUtil.checkTimeLapse rejects
 * the stored expiry. Each request chain allows one retry, counted in soAuthTokenRetryCount or
 * soAuthRetryCount, and ends in an alert dialog once it is spent.
 */
package jp.co.garnetia.fragment

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import java.io.File
import java.io.FileOutputStream
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection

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

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Listens for clicks on its own views and for page-finished events from the terms web view it
 * opens; shopId and shopName are fixed at construction.
 */
class SmartphoneOrderAgreementDialogFragment(
    private val shopId:String?,
    private val shopName:String?
) : Fragment(), View.OnClickListener, WebViewExistBtnCloseFragment.OnWebViewLoadListener {
    // ACTIVITY
    internal var mActivity: Activity? = null
    /**
     * The activity's support fragment manager, captured in initializeAttributes; the !! uses in
     * the open methods assume onViewCreated has already run.
     */
    private var mFragmentManager: FragmentManager? = null

    /**
     * The four helpers are assigned in initializeAttributes; a method that touches them before
     * onViewCreated throws UninitializedPropertyAccessException.
     */
    private lateinit var mNavigationHelper: NavigationHelper
    private lateinit var mDialogHelper: DialogHelper
    private lateinit var mApiHelper: KuraApiHelper
    internal lateinit var mErrorHelper: KuraApiErrorHelper<*>

    /**
     * View references bound in initializeAttributes; onViewCreated toggles their visibility for
     * the chosen mode.
     */
    private lateinit var agreementDialogTitle:TextView
    private lateinit var agreementShopName:TextView
    private lateinit var agreementDialogTextTop:TextView
    private lateinit var smartphoneOrderAgreementText:TextView
    private lateinit var scanImage:ImageView
    private lateinit var btnOpenQrcodeReader:ImageView
    private lateinit var agreementDialogTrademark:TextView
    private lateinit var btnGoAdvanceReservation:ImageView
    private lateinit var btnCloseModal:ImageView

    /**
     * Retry counter for the auth request in smartphoneOrderAuth: 0 means no retry is in flight, 1
     * means the single retry or token refresh has been used. It is reset when the reservation
     * button is pressed and whenever a chain ends in a dialog.
     */
    private var soAuthRetryCount:Int = 0
    /**
     * Separate counter for getSmartphoneOrderAuthToken, cleared on success and after the final
     * failure, so each token fetch gets at most two attempts.
     */
    internal var soAuthTokenRetryCount:Int = 0

    /**
     * Remote path suffix of the pre-order image, filled from a string resource by saveCacheImage;
     * an empty value skips the download.
     */
    private var mPreOrderImageFilePath = ""
    internal var mPreOrderImageFileName = ""
    /**
     * Absolute path of the cached image, read by decodeFile in setOrderImage.
     */
    private var mPreOrderLocalImageFilePath = ""
    /**
     * Set by saveCachePreOrderImageFromUrl; it stays null if the URL is malformed, and the
     * download coroutine then returns at once.
     */
    private var imageUrl: URL? = null
    /**
     * Subfolder of cacheDir used by both the download and setOrderImage, so both build the same
     * path from it.
     */
    internal var saveFolder = "/so_order_images"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_smartphone_order_agreement_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeAttributes(view)
        // A non-empty shopId selects pre-order mode, with shop name and reservation button; a null
        // or empty one selects seat-order mode with the QR reader button.
        if(!shopId.isNullOrEmpty()){
            //事前注文
            agreementDialogTitle.setText(R.string.ttl_advance_order)
            agreementShopName.visibility = View.VISIBLE
            agreementDialogTextTop.visibility = View.GONE
            agreementDialogTrademark.visibility = View.GONE
            btnOpenQrcodeReader.visibility = View.GONE
            btnGoAdvanceReservation.visibility = View.VISIBLE
            // INVISIBLE keeps the image's space in the layout; setOrderImage makes it VISIBLE only
            // after a bitmap decodes.
            scanImage.visibility = View.INVISIBLE
            agreementShopName.text = shopName
            getOrderImage()
        }else{
            agreementDialogTitle.setText(R.string.ttl_seat_order)
            agreementShopName.visibility = View.GONE
            agreementDialogTextTop.visibility = View.VISIBLE
            agreementDialogTrademark.visibility = View.VISIBLE
            btnOpenQrcodeReader.visibility = View.VISIBLE
            btnGoAdvanceReservation.visibility = View.GONE
        }
        // Runs in both modes so a token is stored before the reservation button needs it; the flag
        // passed on is false, so no auth request is sent from here.
        getUserInfo()
    }

    private fun initializeAttributes(view: View) {
        mActivity = activity
        mFragmentManager = requireActivity().supportFragmentManager

        agreementDialogTitle = view.findViewById(R.id.agreement_dialog_title)
        agreementShopName = view.findViewById(R.id.agreement_shop_name)
        agreementDialogTextTop = view.findViewById(R.id.agreement_dialog_text_top)
        smartphoneOrderAgreementText = view.findViewById(R.id.smartphone_order_agreement_text)
        scanImage = view.findViewById(R.id.scan_image)
        btnOpenQrcodeReader = view.findViewById(R.id.btn_open_qrcode_reader)
        agreementDialogTrademark = view.findViewById(R.id.agreement_dialog_trademark)
        btnGoAdvanceReservation = view.findViewById(R.id.btn_go_advance_reservation)
        btnCloseModal = view.findViewById(R.id.btn_close_modal)
        smartphoneOrderAgreementText.setOnClickListener(this)
        btnOpenQrcodeReader.setOnClickListener(this)
        btnGoAdvanceReservation.setOnClickListener(this)
        btnCloseModal.setOnClickListener(this)
        mNavigationHelper = NavigationHelper_.getInstance_(activity, this)
        mDialogHelper = DialogHelper_.getInstance_(activity, this)
        mApiHelper = KuraApiHelper_.getInstance_(activity, this)
        mErrorHelper = KuraApiErrorHelper_.getInstance_(activity, this)
    }

    /**
     * Dispatches on view id; a null view or any other id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_open_qrcode_reader -> {
                goToQrScan()
            }
            R.id.btn_go_advance_reservation -> {
                goAdvanceReservation()
            }
            R.id.btn_close_modal -> {
                closeModal()
            }
            R.id.smartphone_order_agreement_text -> {
                goToTermsOfUse()
            }
        }
    }

    private fun goToQrScan() {
        // The QR reader is added over R.id.over_view and pushed on the back stack, so Back removes
        // it and returns to this panel.
        val fr = mFragmentManager!!.beginTransaction()
        fr.setCustomAnimations(
                R.anim.modal_slide_up,
                R.anim.modal_slide_down,
                R.anim.modal_slide_up,
                R.anim.modal_slide_down)
                .add(R.id.over_view, QrCodeReaderFragment())
                .addToBackStack(null).commit()
    }

    private fun goAdvanceReservation() {
        // Clears soAuthRetryCount before each user-started attempt so an earlier chain's count
        // cannot use up this one's retry; the auth callbacks hide the loading dialog.
        mDialogHelper.showLoadingDialog()
        soAuthRetryCount = 0
        smartphoneOrderAuth()
    }

    private fun closeModal() {
        mActivity!!.onBackPressed()
    }

    private fun webViewOpen(url: String, title: String) {
        val fr = mFragmentManager!!.beginTransaction()
        fr.setCustomAnimations(
                R.anim.modal_slide_up,
                R.anim.modal_slide_down,
                R.anim.modal_slide_up,
                R.anim.modal_slide_down)
        // The terms page is added without addToBackStack, unlike the QR reader and the order view;
        // registering this fragment as its load listener lets the terms text be re-enabled.
        val existBtnCloseFragment = WebViewExistBtnCloseFragment.newInstance(url, title, true)
        existBtnCloseFragment.setOnWebViewLoadListener(this)
        fr.add(R.id.over_view, existBtnCloseFragment).commit()
    }

    private fun orderWebViewOpen(url: String?) {
        val fr = mFragmentManager!!.beginTransaction()
        // Tagged and back-stacked as orderWebView so closeFragment can find and remove it by that
        // tag.
        fr.setCustomAnimations(
                R.anim.modal_slide_up,
                R.anim.modal_slide_down,
                R.anim.modal_slide_up,
                R.anim.modal_slide_down).add(R.id.over_view, WebViewNoContentsFragment.newInstance(false,url), "orderWebView")
                .addToBackStack("orderWebView")
                .commit()
    }

    private fun goToTermsOfUse() {
        // Disabled until onWebViewPageFinished fires, so repeated taps cannot stack several terms
        // pages.
        smartphoneOrderAgreementText.isEnabled = false
        val url = getString(R.string.smartphone_order_terms_of_use)
        val title = getString(R.string.smartphone_order_agreement)
        webViewOpen(url, title)
    }


    /*
    ユーザー情報の取得
     */
    private fun getUserInfo() {
        // With no connection the network texts are shown (isApiError false) and no request is
        // made.
        if (!CommonUtil.isConnected(mActivity)) {
            showConnectErrorDialog(false)
            return
        }
        val resCall = mApiHelper.getUserInfo()
        resCall.enqueue(object : Callback<CreateResponse> {
            override fun onResponse(call: Call<CreateResponse>, response: Response<CreateResponse>) {
                if (response.isSuccessful && response.body() != null) {
                    // Birth date and sex go to kuraPrefs because the token requests, both here and
                    // in smartphoneOrderAuth, read them from there.
                    kuraPrefs.userDateOfBirth = response.body()!!.me.date_of_birth
                    kuraPrefs.userSex = response.body()!!.me.sex
                    getSmartphoneOrderAuthToken(kuraPrefs.memberId, kuraPrefs.userDateOfBirth, kuraPrefs.userSex,false)
                } else {
                    // A 401 is handed to mErrorHelper with the call and this callback, and its
                    // lambda shows the API error dialog; any other failure code shows that dialog
                    // directly.
                    if (response.code() == 401) {
                        mErrorHelper.errorCheckForKotlin(response, resCall, this) {
                            showConnectErrorDialog(true)
                        }
                    } else {
                        showConnectErrorDialog(true)
                    }
                }
            }

            // Transport failures get no retry here, unlike the token and auth calls.
            override fun onFailure(call: Call<CreateResponse>, t: Throwable) {
                LogUtil.i(t.toString())
                showConnectErrorDialog(true)
            }
        })
    }

    /*
     スマートフォンオーダー認証トークンの取得
     */
    internal fun getSmartphoneOrderAuthToken(user_id: Int?, date_of_birth: String?, sex: Int?,isSmartphoneOrderAuth:Boolean) {
        // On success the token, its fetch day as yyyyMMdd, its expiry and the usable shop id are
        // all written to kuraPrefs before anything else runs.
        val smartphoneOrderAuthToken = mApiHelper.getSmartphoneOrderAuthToken(user_id, date_of_birth, sex)
        smartphoneOrderAuthToken.enqueue(object : Callback<SmartphoneOrderAuthToken> {
            override fun onResponse(
                    call: Call<SmartphoneOrderAuthToken>,
                    response: Response<SmartphoneOrderAuthToken>
            ) {
                // 正常に帰ってきた場合の処理
                if (response.isSuccessful && response.body() != null) {
                    // Success clears the counter so a later failure gets its own retry.
                    soAuthTokenRetryCount = 0
                    val date = Date(System.currentTimeMillis())
                    val sdf = SimpleDateFormat("yyyyMMdd")
                    val tokenGetDate = sdf.format(date)
                    // 認証トークン関連データを保存
                    kuraPrefs.smartphoneOrderAuthTokenGetDate = tokenGetDate
                    kuraPrefs.smartphoneOrderAuthToken = response.body()!!.smartphoneOrderToken.so_auth_token
                    // expires_in is turned into a stored expiry by CommonUtil.getTokenExpires;
                    // smartphoneOrderAuth later passes that stored value to
                    // CommonUtil.checkTimeLapse.
                    val expires = response.body()!!.smartphoneOrderToken.expires_in
                    val tokenExpires = CommonUtil.getTokenExpires(expires)
                    kuraPrefs.smartphoneOrderAuthTokenExpire = tokenExpires
                    kuraPrefs.smartphoneOrderUseShopId = response.body()!!.smartphoneOrderToken.so_use_shop_id
                    // Only the refresh calls from smartphoneOrderAuth pass true, which resumes the
                    // pending authorization; getUserInfo passes false.
                    if(isSmartphoneOrderAuth){
                        smartphoneOrderAuth()
                    }
                } else {
                    when {
                        response.code() == 401 -> {
                            mErrorHelper.errorCheckForKotlin(response, smartphoneOrderAuthToken, this) {
                                showConnectErrorDialog(true)
                            }
                        }
                        // Non-401 failures retry once with the same arguments: a first failure
                        // raises the count from 0 to 1 and calls again, and a second failure sees
                        // 1, resets it to 0 and shows the dialog.
                        soAuthTokenRetryCount < 1 -> {
                            soAuthTokenRetryCount += 1
                            getSmartphoneOrderAuthToken(user_id,date_of_birth,sex,isSmartphoneOrderAuth)
                        }
                        else -> {
                            soAuthTokenRetryCount = 0
                            showConnectErrorDialog(true)
                        }
                    }
                }
            }

            // 通信エラー時、タイムアウト時の処理
            override fun onFailure(call: Call<SmartphoneOrderAuthToken>, t: Throwable) {
                LogUtil.i(t.toString())
                when{
                    // Same one-retry rule as failed responses, and the counter is shared, so a
                    // failed response followed by a transport failure also ends the chain.
                    soAuthTokenRetryCount < 1 -> {
                        soAuthTokenRetryCount += 1
                        getSmartphoneOrderAuthToken(user_id,date_of_birth,sex,isSmartphoneOrderAuth)
                    }
                    else -> {
                        soAuthTokenRetryCount = 0
                        showConnectErrorDialog(true)
                    }
                }
            }
        })
    }

    /*
    認証作成APIを呼び出し、認証IDを取得する
    */
    internal fun smartphoneOrderAuth() {
        // The stored expiry goes to CommonUtil.checkTimeLapse; true sends the auth request with
        // the stored token, and false fetches a new token with the flag true, which calls back
        // into this method once the token is stored.
        if(CommonUtil.checkTimeLapse(kuraPrefs.smartphoneOrderAuthTokenExpire)){
            val date = Date(System.currentTimeMillis())
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val time = sdf.format(date)
            // Request body: the device UUID, the shop id from the constructor, the request time as
            // yyyy-MM-dd HH:mm:ss, and an empty reserve array.
            val json = JsonObject()
            json.addProperty("deviceId",kuraPrefs.kuraUUID)
            json.addProperty("shopId",shopId)
            json.addProperty("requestedAt",time)
            json.add("reserve", JsonArray())

            val resCall = mApiHelper.getSmartphoneOrderAuth(kuraPrefs.smartphoneOrderAuthToken, json)
            resCall.enqueue(object : Callback<JsonObject> {
                override fun onResponse(
                        call: Call<JsonObject>,
                        response: Response<JsonObject>
                ) {
                    // Hidden first on every response, before any branch runs.
                    mDialogHelper.hideLoadingDialog()
                    // 正常に帰ってきた場合の処理
                    if (response.isSuccessful) {
                        // On success this panel and any order view registered under those tags are
                        // removed, the activity switches to tab 0 and the order view opens; the
                        // cast requires the host activity to be MainActivity.
                        closeFragment("smartphoneOrderAgreementDialogFragment")
                        closeFragment("orderWebView")
                        (mActivity as MainActivity).gotoTab(0)
                        // viewURL is read only when it is present and not JSON null; a missing,
                        // null or empty value falls back to the smartphone_order_webview_url
                        // resource, and the chosen URL is stored before the view opens.
                        val viewUrl = response.body()?.get("viewURL")?.takeIf { !it.isJsonNull }?.asString
                        if(viewUrl != null && viewUrl != ""){
                            kuraPrefs.smartphoneOrderWebViewUrlTypePreorder = viewUrl
                        }else{
                            kuraPrefs.smartphoneOrderWebViewUrlTypePreorder = getString(R.string.smartphone_order_webview_url)
                        }
                        orderWebViewOpen(kuraPrefs.smartphoneOrderWebViewUrlTypePreorder)
                    } else {
                        when{
                            // A 401 within the one allowed retry fetches a new token with the flag
                            // set to true, which calls smartphoneOrderAuth again after the token is stored.
                            response.code() == 401 && soAuthRetryCount < 1 -> {
                                soAuthRetryCount += 1
                                getSmartphoneOrderAuthToken(kuraPrefs.memberId, kuraPrefs.userDateOfBirth, kuraPrefs.userSex, true)
                            }
                            // A 400 gets no retry and shows the separate last-error texts; the
                            // counter is reset even when a 401 refresh led here.
                            response.code() == 400 -> {
                                soAuthRetryCount = 0
                                mDialogHelper.buildAlertDialog(
                                        getString(R.string.dialogPreSOrderLastErrorTitle),
                                        getString(R.string.dialogPreSOrderLastErrorBody),
                                        null,
                                        null,
                                        getString(R.string.dialogPreSOrderAuthErrorNegative))
                                mDialogHelper.showAlertDialog(this@SmartphoneOrderAgreementDialogFragment, PRE_ORDER_AUTH_ERROR_TAG)
                            }
                            // Any other code retries the same request once; a second 401 goes to
                            // the else branch, because by then the count is already 1.
                            soAuthRetryCount < 1 -> {
                                soAuthRetryCount += 1
                                smartphoneOrderAuth()
                            }
                            else -> {
                                soAuthRetryCount = 0
                                //エラー表示
                                mDialogHelper.buildAlertDialog(
                                        getString(R.string.dialogPreSOrderAuthErrorTitle),
                                        getString(R.string.dialogPreSOrderAuthErrorBody),
                                        null,
                                        null,
                                        getString(R.string.dialogPreSOrderAuthErrorNegative))
                                mDialogHelper.showAlertDialog(this@SmartphoneOrderAgreementDialogFragment, PRE_ORDER_AUTH_ERROR_TAG)
                            }
                        }
                        // Both fragments are closed after a non-success code only when no retry
                        // or token refresh is still running.
                        if (soAuthRetryCount == 0) {
                            closeFragment("smartphoneOrderAgreementDialogFragment")
                            closeFragment("orderWebView")
                        }
                    }
                }

                // 通信エラー時、タイムアウト時の処理
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    // Transport failures retry once, then show the generic auth error; unlike
                    // failed responses, they do not close the fragments.
                    mDialogHelper.hideLoadingDialog()
                    LogUtil.i(t.toString())
                    when{
                        soAuthRetryCount < 1 -> {
                            soAuthRetryCount += 1
                            smartphoneOrderAuth()
                        }
                        else -> {
                            soAuthRetryCount = 0
                            //エラー表示
                            mDialogHelper.buildAlertDialog(
                                    getString(R.string.dialogPreSOrderAuthErrorTitle),
                                    getString(R.string.dialogPreSOrderAuthErrorBody),
                                    null,
                                    null,
                                    getString(R.string.dialogPreSOrderAuthErrorNegative))
                            mDialogHelper.showAlertDialog(this@SmartphoneOrderAgreementDialogFragment, PRE_ORDER_AUTH_ERROR_TAG)
                        }
                    }
                }
            })
        }else{
            getSmartphoneOrderAuthToken(kuraPrefs.memberId, kuraPrefs.userDateOfBirth, kuraPrefs.userSex, true)
        }
    }

    private fun closeFragment(closeFragmentTag:String){
        // Does nothing once the fragment has lost its activity, since network callbacks can arrive
        // after that.
        if (activity != null) {
            val closeFragment = requireActivity().supportFragmentManager.findFragmentByTag(closeFragmentTag)
            // Removes the fragment under the tag only if it is this class or
            // WebViewNoContentsFragment; a missing tag or any other type is ignored. The removal
            // is not added to the back stack.
            if (closeFragment is SmartphoneOrderAgreementDialogFragment || closeFragment is WebViewNoContentsFragment) {
                requireActivity().supportFragmentManager.beginTransaction()
                        .setCustomAnimations(
                                R.anim.modal_slide_up,
                                R.anim.modal_slide_down,
                                R.anim.modal_slide_up,
                                R.anim.modal_slide_down)
                        .remove(closeFragment)
                        .commit()
            }
        }
    }

    /**
     * スマートフォンオーダー認証に失敗した際のメッセージ表示
     */
    internal fun showConnectErrorDialog( isApiError: Boolean) {
        // Callbacks can run after the fragment is removed; these checks skip the dialog then, so
        // no string or dialog call is made on a detached fragment.
        if (isAdded && mActivity != null) {
            // isApiError true picks the user-info API texts and false the network texts; both use
            // the same button label.
            val title = mActivity!!.getString(if (isApiError)
                R.string.dialogSOrderUserInfoApiErrorTitle
            else
                R.string.dialogNetworkErrorTitle)
            val body = mActivity!!.getString(if (isApiError)
                R.string.dialogSOrderUserInfoApiErrorBody
            else
                R.string.dialogNetworkErrorBody)
            mDialogHelper.buildAlertDialog(title, body,
                    null, null,
                    mActivity!!.getString(R.string.dialogNetworkErrorNegative))
            mDialogHelper.showAlertDialog(this@SmartphoneOrderAgreementDialogFragment, "networkErrorDialog")
        }
    }

    private fun getOrderImage() {
        val date = Date(System.currentTimeMillis())
        try {
            // The stored expiry must match this pattern; a value that fails to parse throws
            // ParseException, which is only printed, and no image is loaded.
            val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
            val expire = kuraPrefs.orderImageExpire

            if (expire != null && "" != expire) {
                // When the current time is at or past the expiry (compareTo ≥ 0), a fresh download
                // starts; before it, the cached file is used.
                if (date.compareTo(sdf.parse(expire)) >= 0) {
                    // キャッシュ有効期限切れの場合は、サーバーから画像を取得する
                    saveCacheImage()
                } else {
                    setOrderImage()
                }
            }else{
                // 有効期限が無い場合は作成する
                saveCacheImage()
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    internal fun setOrderImage() {
        mPreOrderImageFileName = "soPreOrderImage"
        // listFiles returns null when the folder does not exist or is not a directory; the path
        // then keeps its earlier value, which starts empty.
        val files = File(mActivity!!.cacheDir.toString() + saveFolder).listFiles()
        if (files != null) {
            mPreOrderLocalImageFilePath = mActivity!!.cacheDir.toString() + saveFolder + "/" + mPreOrderImageFileName
        }
        // decodeFile returns null for a missing or unreadable file, and the image then keeps the
        // visibility set in onViewCreated.
        val scanBitmap = BitmapFactory.decodeFile(mPreOrderLocalImageFilePath)
        if(scanBitmap != null){
            scanImage.visibility = View.VISIBLE
            scanImage.setImageBitmap(scanBitmap)
        }
    }

    private fun saveCacheImage() {
        // The cached file name is fixed, so each download overwrites the previous image.
        mPreOrderImageFileName = "soPreOrderImage"
        mPreOrderImageFilePath = getString(R.string.so_pre_order_image_path)
        saveCachePreOrderImageFromUrl()
    }

    private fun saveCachePreOrderImageFromUrl() {
        if ("" != mPreOrderImageFilePath) {
            // The full URL is the assets base resource followed by the image path resource.
            val imagePath = getString(R.string.smartphone_order_tutorial_assets_url) + mPreOrderImageFilePath
            try {
                imageUrl = URL(imagePath)
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }
            // The subfolder is created before the write because FileOutputStream does not create
            // parent folders.
            val folderPath = mActivity!!.cacheDir.path + saveFolder
            val folder = File(folderPath)
            if (!folder.exists()) {
                folder.mkdirs()
            }
            // Runs on Main and switches to IO for network and disk; any exception in the block,
            // including a failed HttpsURLConnection cast for a non-https URL, is caught and
            // printed.
            CoroutineScope(Dispatchers.Main).launch {
                if(imageUrl == null){
                    return@launch
                }
                try {
                    val bitmap = withContext(Dispatchers.IO) {
                        // Accepts a host only when the session exists, the host equals the host of
                        // imageUrl and the default verifier also accepts it; a URI parse error
                        // rejects it.
                        val verifier: HostnameVerifier = HostnameVerifier { hostname, session ->
                            try {
                                session != null && hostname == URI(imageUrl.toString()).host &&
                                        HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
                            } catch (e: URISyntaxException) {
                                e.printStackTrace()
                                return@HostnameVerifier false
                            }
                        }
                        val connection = FirebasePerfUrlConnection.instrument(imageUrl!!.openConnection()) as HttpsURLConnection
                        connection.hostnameVerifier = verifier
                        try {
                            // use closes the stream after decoding, and finally disconnects even
                            // when decoding throws; decodeStream returns null for data it cannot
                            // decode.
                            connection.inputStream.use { BitmapFactory.decodeStream(it) }
                        } finally {
                            connection.disconnect()
                        }
                    }
                    if (bitmap == null) {
                        return@launch
                    }

                    withContext(Dispatchers.IO) {
                        val file = File(mActivity!!.cacheDir, "$saveFolder/$mPreOrderImageFileName")
                        val out = FileOutputStream(file)
                        // If the stream does not decode, the coroutine has already returned above,
                        // so no file is created and no expiry is saved.
                        bitmap?.compress(Bitmap.CompressFormat.PNG, 100, out)
                        out.close()
                    }

                    // The expiry is saved only after the file is written, so a failed download
                    // leaves the expiry missing or past and the next opening downloads again.
                    saveImagesCacheExpire()

                    withContext(Dispatchers.Main) {
                        // setOrderImage reads the file just written and shows it.
                        setOrderImage()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun saveImagesCacheExpire(){
        val date = Date(System.currentTimeMillis())
        val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
        val time = sdf.format(date)
        // 86340 and the formatted current time go to CommonUtil.getDateExpires; the result is
        // stored and later parsed by getOrderImage with the same yyyy/MM/dd HH:mm:ss pattern.
        kuraPrefs.orderImageExpire = CommonUtil.getDateExpires(86340, time)
    }

    override fun onWebViewPageFinished() {
        // Re-enables the terms link that goToTermsOfUse disabled.
        smartphoneOrderAgreementText.isEnabled = true
    }

    companion object{
        /**
         * Dialog tag shared by all three auth error dialogs in smartphoneOrderAuth.
         */
        private const val PRE_ORDER_AUTH_ERROR_TAG = "preOrderAuthError"
        /**
         * Fetched once when the companion is initialized and shared by every instance, so all
         * values written here go to the same preference store.
         */
        val kuraPrefs: KuraPreference = SharedPrefsProvider.getKuraPreference()
    }


}
