/*
 * Runs the app's main screen. On creation it binds views and helper instances and reads
 * push-notification extras to choose a start tab. It then asks the server whether the API is
 * alive, and it builds the pager only when that reply or failure arrives. After the pager exists,
 * a chain of checks picks one start-up overlay to show: auto-guide consent, delivery notice,
 * takeout link, reservation, order call, email prompt or home information, with each step passing
 * to the next when it has nothing to show. Most overlays are fragments added to R.id.over_view and
 * pushed on the back stack. The preferences in kuraPrefs carry state between these steps and
 * across launches: the API-alive flag, tokens and badge counts.
 */
package jp.co.garnetia

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.net.SocketTimeoutException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import jp.co.garnetia.adapter.MainPagerAdapter
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.eventbus.UpdateShopListOnForeground
import jp.co.garnetia.fragment.AlertDialogFragment
import jp.co.garnetia.fragment.AutoGuideAgreementDialogFragment
import jp.co.garnetia.fragment.DeliveryNoticeDialogFragment
import jp.co.garnetia.fragment.EmailRegistrationPromptDialogFragment
import jp.co.garnetia.fragment.InformationDialogFragment
import jp.co.garnetia.fragment.NavigationDrawerFragment
import jp.co.garnetia.fragment.PushBannerFragment
import jp.co.garnetia.fragment.RegistrationFragment
import jp.co.garnetia.fragment.ReservationInformationDialogFragment
import jp.co.garnetia.fragment.SearchClickFragment
import jp.co.garnetia.fragment.SmartphoneOrderAgreementDialogFragment
import jp.co.garnetia.fragment.TakeoutBranchDialogFragment
import jp.co.garnetia.fragment.TakeoutOrderCallDialogFragment
import jp.co.garnetia.fragment.WebViewNoContentsFragment
import jp.co.garnetia.fragment.WebViewTakeoutFragment
import jp.co.garnetia.fragment.kabu.KabuSerialCodeVerificationDialogFragment
import jp.co.garnetia.fragment.kabu.KabuTicketAlertDialogFragment
import jp.co.garnetia.fragment.kabu.KabuTicketNotLoginAlertDialogFragment
import jp.co.garnetia.helper.ConfigHelper
import jp.co.garnetia.helper.ConfigHelper_
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.KabuUUIDHelper
import jp.co.garnetia.helper.KabuUUIDHelper_
import jp.co.garnetia.helper.KuraGAHelper
import jp.co.garnetia.helper.NavigationHelper
import jp.co.garnetia.helper.NavigationHelper_
import jp.co.garnetia.helper.PagerTabHelper
import jp.co.garnetia.helper.PagerTabHelper_
import jp.co.garnetia.helper.RealmHelper
import jp.co.garnetia.helper.RealmHelper_
import jp.co.garnetia.helper.RegisterPushSdkHelper
import jp.co.garnetia.helper.RegisterPushSdkHelper_
import jp.co.garnetia.helper.UserHelper
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.helper.UserType
import jp.co.garnetia.model.api.AppLogsData
import jp.co.garnetia.model.api.InfomationsResponse
import jp.co.garnetia.model.api.OrderCountResponse
import jp.co.garnetia.model.api.ReservationResponse
import jp.co.garnetia.model.api.ShoplistResponse
import jp.co.garnetia.model.api.SmartphoneOrderAuthToken
import jp.co.garnetia.service.KuraApiAlive
import jp.co.garnetia.service.KuraApiAlive_
import jp.co.garnetia.service.KuraApiErrorHelper
import jp.co.garnetia.service.KuraApiErrorHelper_
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.FileUtil
import jp.co.garnetia.util.InformationUtil
import jp.co.garnetia.util.InformationUtil_
import jp.co.garnetia.util.KuraApplication
import jp.co.garnetia.util.KuraConstants
import jp.co.garnetia.util.LogUtil
import jp.co.garnetia.util.ReservationUtil
import jp.co.garnetia.util.ReservationUtil_
import jp.co.garnetia.util.ValidationUtil
import jp.co.valvilio.rennevia.partnersdk.RPCManager
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Alert buttons shown through DialogHelper come back to onDialogClick with their tag. The class
 * also implements OnBackStackChangedListener, but it never registers itself as that listener;
 * onBackStackChanged runs only when called directly, as onSuccessLogin does.
 */
class MainActivity : AppCompatActivity(), AlertDialogFragment.OnAlertDialogClickListener,
    FragmentManager.OnBackStackChangedListener {

    /* ========== Const ========== */
    companion object {
        /**
         * Renders a Bundle for logs as Bundle[key=value, ...]. Arrays are printed by content
         * rather than identity, and nested bundles are rendered recursively. A null bundle gives
         * "Bundle[null]" and an empty one gives "Bundle[]". For example, a→IntArray(1, 2) and
         * b→"x" give Bundle[a=[1, 2], b=x], in keySet order.
         */
        fun bundleToString(bundle: Bundle?): String {
            val out = StringBuilder("Bundle[")
            if (bundle == null) {
                out.append("null")
            } else {
                // first only suppresses the ", " separator before the first key.
                var first = true
                for (key in bundle.keySet()) {
                    if (!first) out.append(", ")
                    out.append(key).append('=')
                    // The value is read untyped, so every stored type reaches the when below.
                    val value = bundle[key]
                    // contentToString is overloaded per array type, so each primitive array needs
                    // its own branch. Without these branches, the else branch would print an
                    // identity string such as [I@1b6d3586 instead of the elements.
                    when (value) {
                        is IntArray -> {
                            out.append(value.contentToString())
                        }
                        is ByteArray -> {
                            out.append(value.contentToString())
                        }
                        is BooleanArray -> {
                            out.append(value.contentToString())
                        }
                        is ShortArray -> {
                            out.append(value.contentToString())
                        }
                        is LongArray -> {
                            out.append(value.contentToString())
                        }
                        is FloatArray -> {
                            out.append(value.contentToString())
                        }
                        is DoubleArray -> {
                            out.append(value.contentToString())
                        }
                        is Array<*> -> {
                            out.append(value.contentToString())
                        }
                        is Bundle -> {
                            // A nested bundle shows up as an inner Bundle[...] block, and nesting
                            // can be to any depth.
                            out.append(bundleToString(value))
                        }
                        else -> {
                            // Everything else goes through StringBuilder.append(Any?), which
                            // writes toString(), or the text null for a null value.
                            out.append(value)
                        }
                    }
                    first = false
                }
            }
            out.append("]")
            return out.toString()
        }

        /**
         * バージョン文字列（"3.9.2" / "v3.9.2" / "v.3.9.1" など）を整数配列にして比較できる形にする。
         * 例: "v3.9.2" -> [3, 9, 2]
         */
        private fun normalizeVersion(raw: String): List<Int> {
            // "v." must be stripped before "v". In the other order, "v.3.9.1" would lose only the
            // "v", and ".3.9.1" would split into ["", "3", "9", "1"], giving [0, 3, 9, 1].
            val v = raw.removePrefix("v.").removePrefix("v") // よくあるブレを除去
            // Any part that is not a plain integer becomes 0. For example, "3.9.2-beta" gives [3,
            // 9, 0], and an empty string gives [0].
            return v.split(".").map { it.toIntOrNull() ?: 0 }
        }

        /**
         * Stored preferences held in the companion, so this activity, its callbacks and static
         * callers all read and write the same values; the property is fetched once, when the
         * companion is initialised.
         */
        val kuraPrefs: KuraPreference = SharedPrefsProvider.kuraPreference

        /**
         * Tags given to showAlertDialog. onDialogClick switches on them to choose what a positive
         * press does.
         */
        private const val CHANGE_INFO_DIALOG_TAG = "changeInfoDialog"
        private const val LOGOUT_SUCCESS_DIALOG_TAG = "logoutSuccessDialog"
        private const val UPDATE_APPLICATION_TAG = "updateApplication"
        private const val UPDATE_APPLICATION_FORCE_TAG = "updateApplicationForce"
        /**
         * Tag of the service-unavailable alert. onDialogClick has no branch for it, so its buttons
         * trigger nothing here.
         */
        private const val API_IS_NOT_ALIVE = "apiIsNotAlive"
    }

    /* ========== Variables ========== */
    private var recentAliveStatus = false
    /**
     * Set to true when the deep-link path contains the ticket-type string. It is passed to
     * KabuSerialCodeVerificationDialogFragment and is never set back to false in this class.
     */
    private var isExternalMealTicket = false
    /**
     * False until the first onPause after the pager exists. While false, every API check rebuilds
     * the views. Once true, onResume rechecks the API and rebuilds only if the alive flag changed.
     */
    private var isNeedCheckApi = false
    /**
     * Tab that gotoTab opens after a login with no pending serial code; it stays 0 unless
     * setLoginSuccessTargetTab changes it.
     */
    private var mLoginSuccessTargetTab = 0
    /**
     * Trimmed activation code from a ticket deep link. clearSerialNo removes it once
     * onSuccessLogin has shown the verification dialog.
     */
    private var externalSerialNo: String? = null
    /**
     * Shop id parsed from a shop-reservation deep link. Only values above zero let the reservation
     * path run.
     */
    private var externalShopId = 0
    /**
     * Tab to switch to after the views are built: 4 for a normal push, or the tab that was showing
     * at the last onPause. 0 means no switch is pending.
     */
    private var startTab = 0
    /**
     * Label for the push-open analytics event. initViews sends it once and then empties it, so a
     * rebuild does not send it again.
     */
    private var typeName = ""
    /**
     * Retries of the auth-token request so far. It never goes above 1 and is reset to 0 after a
     * success or after the retry also fails.
     */
    private var soAuthTokenRetryCount = 0
    /**
     * The repeating timeout check posted on handler. It is kept so onPause and the next
     * checkTimeout can remove it.
     */
    private var runnable: Runnable? = null
    /**
     * Kept so each rebuild in initViews can unregister the previous callback instead of stacking
     * duplicates.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    /**
     * Same purpose for the back-stack listener that initViews adds on every rebuild.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    var isRunningRegisterPushSdk = false

    /**
     * Read from string resources in initializeAttributes and sent with every takeout order-count
     * request. Reading it before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var takeoutServerAccessKey: String

    /* ========== APIfields ========== */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Tracking entries from the most recent successful order-count reply. A non-empty list makes
     * checkAndHandleDialogs show the delivery notice instead of every later dialog.
     */
    private var woltTrackingInfo: List<OrderCountResponse.WoltTrackingInfo?> = emptyList()

    /* ========== Push通知 ========== */
    private var fbPushId: String? = null
    private var fbShopId: String? = null
    private var fbPushTitle: String? = null
    private var fbPushBody: String? = null
    /**
     * Push click action. In onCreate, two fixed action strings choose the normal-push path and the
     * category-push path.
     */
    private var fbClickAction: String? = null
    /**
     * Push category from kbn_type. In onCreate, the values "1", "2" and "3" choose an analytics
     * label, and any other value leaves typeName empty.
     */
    private var fbKbnType: String? = null
    /**
     * Screen name recorded by setTransitionSourceScreen. It is cleared whenever the pager selects
     * a page other than 3, and shouldShowKabuTicketNotLoginAlert checks it.
     */
    private var mTransitionSourceScreen: String? = null


    /* ========== Helpers ========== */
    /**
     * PagerTabHelper
     *
     * @return mPagerTabHelper
     */
    lateinit var mPagerTabHelper: PagerTabHelper

    /**
     * InformationUtil
     *
     * @return infoUtil
     */
    lateinit var infoUtil: InformationUtil

    /**
     * ReservationUtil
     *
     * @return reservationUtil
     */
    lateinit var reservationUtil: ReservationUtil

    /**
     * KuraApiAlive
     *
     * @return mApiAlive
     */
    lateinit var mApiAlive: KuraApiAlive

    /**
     * NavigationHelper
     *
     * @return mNavigationHelper
     */
    lateinit var mNavigationHelper: NavigationHelper

    /**
     * ダイアログ管理 Helper
     *
     * @return mDialogHelper
     */
    lateinit var mDialogHelper: DialogHelper

    /**
     * API管理 Helper
     *
     * @return mApiHelper
     */
    lateinit var mApiHelper: KuraApiHelper

    /**
     * User Helper
     *
     * @return mUserHelper
     */
    lateinit var mUserHelper: UserHelper

    /**
     * Kuraエラー管理 Helper
     *
     * @return mErrorHelper
     */
    lateinit var mErrorHelper: KuraApiErrorHelper<*>

    /**
     * Kabu UUID Helper
     *
     * @return mKabuUUIDHelper
     */
    lateinit var mKabuUUIDHelper: KabuUUIDHelper
    private lateinit var mFBAnalytics: FirebaseAnalytics

    /**
     * Realm Helper
     *
     * @return mRealmHelper
     */
    lateinit var mRealmHelper: RealmHelper

    /**
     * Progress overlay, which initViews hides once the pager has its adapter.
     */
    lateinit var mFlProgressBar: FrameLayout

    /**
     * Register Push SDK  Helper
     *
     * @return mRegiPushHelper
     */
    lateinit var mRegiPushHelper: RegisterPushSdkHelper

    /**
     * マスター管理 Helper
     *
     * @return mConfigHelper
     */
    lateinit var mConfigHelper: ConfigHelper

    /* ========== Widgets ========== */
    /**
     * Navigation Drawer
     *
     * @return mDrawerLayout
     */
    lateinit var mDrawerLayout: DrawerLayout

    /**
     * Drawer List
     *
     * @return mNavigationView
     */
    lateinit var mNavigationView: NavigationView

    /**
     * ViewPager
     *
     * @return mViewPager
     */
    lateinit var mViewPager: ViewPager2

    /**
     * ViewPager のアダプター
     *
     * @return mSectionsPagerAdapter
     */
    var mSectionsPagerAdapter: MainPagerAdapter? = null

    /**
     * A new receiver is created in every onResume and unregistered in onPause. onPause
     * force-unwraps it, so it relies on onResume having run first.
     */
    private var mPushBroadcastReceiver: BroadcastReceiver? = null

    /**
     * Launcher for the barcode screen opened by the point button. The result callback below is
     * empty, so whatever that screen returns is ignored.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent>

    /**
     * registerForActivityResult must be called before the activity reaches STARTED, so the
     * launcher is registered during construction.
     */
    init {
        activityResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { _: ActivityResult ->
        }
    }

    /**
     * Unread-notice count badge, set by refreshUnReadInfoCount.
     */
    lateinit var mBadgeTabNoticeView: TextView

    /**
     * Badge for the combined reservation, takeout and delivery count, set by
     * refreshBadgeTabScheduleCount.
     */
    lateinit var mBadgeTabSchedule: TextView

    /**
     * Becomes true at the first onPause. From then on, onResume also refreshes shops, badges and
     * configs.
     */
    var isAlreadyOpened = false

    /**
     * Compares the two versions part by part after normalizeVersion, treating missing parts as 0.
     * It returns true when the first version is greater or equal. For example, "3.10" vs "v3.9.2"
     * gives 3=3 and then 10>9, so true; "3.9" vs "3.9.0" ends all equal, so also true.
     */
    private fun isApiVersionSameOrNewer(apiVersion: String, deviceVersion: String): Boolean {
        val apiParts: List<Int> = normalizeVersion(apiVersion)
        val deviceParts: List<Int> = normalizeVersion(deviceVersion)

        // 長さが違っても安全に比較（足りない桁は 0 とみなす）
        val maxSize = maxOf(apiParts.size, deviceParts.size)
        for (i in 0 until maxSize) {
            val a = apiParts.getOrElse(i) { 0 }
            val d = deviceParts.getOrElse(i) { 0 }
            if (a > d) return true   // サーバ側が新しい
            if (a < d) return false  // ローカルが新しい
        }
        return true // 全桁等しいのでOK
    }

    /**
     * onCreate
     * @param savedInstanceState Bundle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The saved state is dropped and the screens are built afresh: most of the app's fragments
        // take their data through their constructors, so they could not be re-created from it.
        savedInstanceState?.clear()
        // super runs after the clear, so nothing is restored. setContentView must come before
        // initializeAttributes, because that method looks up views from this layout.
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        // mContext is this activity. The toast, file, dialog and push helpers below use it as
        // their Context.
        mContext = this
        // Must run before everything that follows: the permission handling, setActionBar,
        // setNavigationView and checkApiAlive all use the lateinit views and helpers it assigns.
        initializeAttributes()
        // From API 33, posting notifications needs the POST_NOTIFICATIONS runtime permission, so
        // registration goes through that request. Older versions register at once.
        if (Build.VERSION.SDK_INT >= 33) {
            requestPostNotificationsPermission()
        } else {
            registerPushSdkIfUnregistered()
        }
        startTab = 0

        // Any launch with extras at all, not only a push, clears both stored push expiry values.
        val extras = intent.extras
        if (extras != null) {
            LogUtil.d("\u25a0 MainActivity > onCreate() > bundleToString(extras): " + bundleToString(extras))
            kuraPrefs.pushNoticeExpire = "" // Ｐｕｓｈお知らせ取得期限クリア
            kuraPrefs.pushEmergencyExpire = "" // ＰｕｓｈEmergency取得期限クリア

            fbPushTitle = intent.getStringExtra("title") // プッシュ通知：標題
            fbPushBody = intent.getStringExtra("body") // プッシュ通知：本文
            fbPushId = intent.getStringExtra("push_id") // プッシュ通知：Push ID
            fbShopId = intent.getStringExtra("shop_id") // プッシュ通知：Shop ID
            // Calling toString() on a missing key gives the text "null", which matches neither
            // action below, so such a launch keeps startTab 0.
            fbClickAction = extras["click_action"].toString() // プッシュ通知：Click Action
            // A normal push targets tab 4 and schedules the switch here. Because startTab stays
            // non-zero, initViews calls startFromPush again once the pager is built.
            if (fbClickAction == "jp.co.wellevex.push.OPEN_ACTIVITY") {
                // 通常プッシュ
                startTab = 4
                typeName = CommonUtil.getLabelTimeString() + " \u901a\u5e38\u304a\u77e5\u3089\u305b"
                startFromPush()
            } else if (fbClickAction == "jp.co.wellevex.push.OPEN_KUBUN_PUSH") {
                // 予約お知らせ or お持ち帰りお知らせ or どこでもくらお知らせ
                if (extras["kbn_type"] != null) {
                    // kbn_type only chooses the analytics label. Unknown values leave typeName
                    // empty, so initViews sends no event.
                    fbKbnType = extras["kbn_type"].toString()
                    when (fbKbnType) {
                        "1" -> typeName = CommonUtil.getLabelTimeString() + " \u4e88\u7d04\u304a\u77e5\u3089\u305b"
                        "2" -> typeName = CommonUtil.getLabelTimeString() +
                                " \u304a\u6301\u3061\u5e30\u308a\u304a\u77e5\u3089\u305b"
                        "3" -> typeName = CommonUtil.getLabelTimeString() +
                                " \u3069\u3053\u3067\u3082\u304f\u3089\u304a\u77e5\u3089\u305b"
                        else -> {}
                    }
                }
                // Category pushes stay on the home tab. The push id is still saved to preferences.
                startTab = 0
                if (fbPushId != null) {
                    kuraPrefs.firebasePushId = fbPushId!!
                }
            }
        }

        // Reset so that the first API check builds the views whatever its result.
        isNeedCheckApi = false

        // アクションバーの設定
        setActionBar()
        // ドロワーのリスト設定
        setNavigationView()

        // Views are built only inside this call's callbacks. Until the server answers or the
        // request fails, the pager has no adapter and the start-up chain has not begun.
        checkApiAlive()
    }

    /**
     * 初期化処理
     * onCreate の中でコールする
     */
    private fun initializeAttributes() {
        // Assigns every lateinit view and helper the rest of the class uses. Each helper comes
        // from its underscore class's getInstance_ with this activity as the context.
        mDrawerLayout = findViewById(R.id.drawer_layout)
        mNavigationView = findViewById(R.id.navigation_view)
        mViewPager = findViewById(R.id.main_pager)
        mFlProgressBar = findViewById(R.id.sub_contents_progress_layout)
        mBadgeTabNoticeView = findViewById(R.id.badge_tab_notice)
        mBadgeTabSchedule = findViewById(R.id.badge_tab_schedule)

        // The pager-tab helper is set up before any tab switch, because gotoTab, checkSelectedTab
        // and the badge refreshes all go through it.
        mPagerTabHelper = PagerTabHelper_.getInstance_(this, null)
        mPagerTabHelper.initializeViews()
        mPagerTabHelper.setClickListeners()

        infoUtil = InformationUtil_.getInstance_(this, null)
        reservationUtil = ReservationUtil_.getInstance_(this, null)
        mApiAlive = KuraApiAlive_.getInstance_(this, null)
        mDialogHelper = DialogHelper_.getInstance_(this, null)
        mApiHelper = KuraApiHelper_.getInstance_(this, null)
        mNavigationHelper = NavigationHelper_.getInstance_(this, null)
        mUserHelper = UserHelper_.getInstance_(this, null)
        mErrorHelper = KuraApiErrorHelper_.getInstance_(this, null)
        mKabuUUIDHelper = KabuUUIDHelper_.getInstance_(this, null)
        mRealmHelper = RealmHelper_.getInstance_(this, null)
        mRegiPushHelper = RegisterPushSdkHelper_.getInstance_(this, null)
        mConfigHelper = ConfigHelper_.getInstance_(this, null)
        mFBAnalytics = FirebaseAnalytics.getInstance(this)
        takeoutServerAccessKey = getString(R.string.takeout_server_access_key)
    }

    /**
     * Takes a snapshot of the stored alive flag before the request, so the callbacks can tell
     * whether this check changed it.
     */
    private fun checkApiAlive() {
        recentAliveStatus = kuraPrefs.isApiAlive
        // Runs asynchronously. On Android, Retrofit delivers these callbacks on the main thread,
        // so they can touch views directly.
        mApiAlive.getAlive().enqueue(
            object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    // Any HTTP reply counts as alive, even an error code. The exception is 503,
                    // which sets the flag back to false below.
                    kuraPrefs.isApiAlive = true

                    if (response.isSuccessful && response.body() != null) {
                        // Both values come from response headers. A missing header passes null to
                        // CommonUtil.isNeedUpdateApp.
                        val latestVersion = response.headers()["Latest-App-Version"]
                        val requiredVersion = response.headers()["Required-App-Version"]

                        // The required version is checked first, so a forced update wins over the
                        // optional prompt. The optional prompt also needs isCheckedLatestVersion
                        // to be false, and this method sets that flag to true once the prompt is
                        // shown.
                        if (CommonUtil.isNeedUpdateApp(mContext, requiredVersion)) {
                            // 強制アップデートのダイアログを表示する
                            mDialogHelper.buildAlertDialogFromIdNotCancelable("INFO_UPDATE_APPLICATION_FORCE")
                            mDialogHelper.showAlertDialog(null, UPDATE_APPLICATION_FORCE_TAG)
                        } else if (CommonUtil.isNeedUpdateApp(mContext, latestVersion) &&
                            !kuraPrefs.isCheckedLatestVersion
                        ) {
                            // アップデートを促すダイアログを表示する
                            mDialogHelper.buildAlertDialogFromId("INFO_UPDATE_APPLICATION")
                            mDialogHelper.showAlertDialog(null, UPDATE_APPLICATION_TAG)
                            kuraPrefs.isCheckedLatestVersion = true
                        }
                    } else if (response.code() == 503) {
                        // Only 503 marks the API as down. Any other failed reply leaves the flag
                        // true from above.
                        kuraPrefs.isApiAlive = false
                    }

                    // 初回、またはAPIサーバの生存確認の結果が変化した場合のみViewを初期化する。
                    if (!isNeedCheckApi || recentAliveStatus != kuraPrefs.isApiAlive) {
                        // The first check always rebuilds. Later checks from onResume rebuild only
                        // when the alive flag differs from the snapshot, so the pager keeps its
                        // pages otherwise.
                        initViews()
                    }
                }

                override fun onFailure(
                    call: Call<JsonObject>,
                    t: Throwable
                ) {
                    LogUtil.i(t.toString())
                    // 初回、またはAPIサーバの生存確認の結果が変化した場合のみViewを初期化する。
                    if (!isNeedCheckApi || recentAliveStatus != kuraPrefs.isApiAlive) {
                        // A failure never touches the stored flag, so it always equals the
                        // snapshot. Only the first check can build the views from here.
                        initViews()
                    }
                }
            }
        )
    }

    /**
     * Viewの初期化処理
     */
    private fun initViews() {
        // A fresh adapter is made on every rebuild. onPause treats a non-null adapter as the sign
        // that the views exist.
        mSectionsPagerAdapter = MainPagerAdapter(this)

        // With swiping off and a transformer that does nothing, pages change only through gotoTab
        // and the tab helper. Up to 4 pages on each side of the current one stay alive.
        mViewPager.isUserInputEnabled = false // タブのスライド操作を無効に
        mViewPager.setPageTransformer { _: View, _: Float -> }
        mViewPager.adapter = mSectionsPagerAdapter
        mViewPager.offscreenPageLimit = 4
        mPagerTabHelper.checkSelectedTab()

        // Removes the previous build's callback before the new one is added.
        pageChangeCallback?.let { mViewPager.unregisterOnPageChangeCallback(it) }
        mViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Leaving page 3 forgets the recorded source screen, so a source set for page 3
                // does not outlive a move to another page.
                if (position != 3) {
                    mTransitionSourceScreen = null
                }
            }
        }.also { pageChangeCallback = it })

        // The progress overlay is hidden only here, once the pager has an adapter.
        mFlProgressBar.visibility = View.GONE

        getAndUpdateNoticeBadge()
        getAndUpdateReservationBadge()

        backStackListener?.let { supportFragmentManager.removeOnBackStackChangedListener(it) }
        // Shows the back button whenever the back stack has entries, except while a fragment
        // tagged selectPointCardDialogFragment exists. Each change also refreshes both badges.
        backStackListener = FragmentManager.OnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount > 0
                && supportFragmentManager.findFragmentByTag("selectPointCardDialogFragment") == null
            ) {
                findViewById<View>(R.id.back_button).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.back_button).visibility = View.GONE
            }
            getAndUpdateNoticeBadge()
            getAndUpdateReservationBadge()
        }
        // Registered anew on each rebuild; the removal just above keeps a single listener.
        supportFragmentManager.addOnBackStackChangedListener(backStackListener!!)

        // Sends the push-open event once per label. Clearing typeName stops later rebuilds from
        // repeating it.
        if (typeName.isNotEmpty()) {
            KuraGAHelper.sendGAEvent(
                this, "user_action_pushNotification", "Notification",
                "kuraApp.openPushNotification", typeName, ""
            )
            typeName = ""
        }

        // The order of these branches sets priority. A pending tab (from a push or restored after
        // onPause) wins over deep links, and deep links win over the start-up dialog chain. On the
        // first build, the API cache is also deleted when the API is alive. On later builds, a
        // non-zero startTab only restores the tab.
        if (!isNeedCheckApi && startTab != 0) {
            if (kuraPrefs.isApiAlive) {
                CommonUtil.deleteApiCache(this)
            }
            startFromPush()
        } else if (startTab != 0) {
            startFromPush()
        } else if (isExternalStartTicketAddDialog()) {
            // The deep link's code must pass ValidationUtil.isSerialCode. Otherwise a QR error
            // alert with a single negative button is shown, and the start-up chain does not run.
            if (ValidationUtil.isSerialCode(externalSerialNo)) {
                handleShowTicketAddDialog()
            } else {
                mDialogHelper.buildAlertDialog(
                    getString(R.string.dialogQrcodeErrorTitle),
                    getString(R.string.dialogTicketQrcodeReaderErrorBody),
                    null, null,
                    getString(R.string.dialogNetworkErrorNegative)
                )
                mDialogHelper.showAlertDialog(null, null)
            }
        } else if (isExternalStartShowShopReserveDialog()) {
            handleShowShopReserveDialog()
        } else {
            // The dialog chain suspends on network calls, so it runs in a coroutine on the
            // activity's lifecycle scope. That scope is cancelled when the activity is destroyed.
            lifecycleScope.launch(Dispatchers.Main) {
                checkAndHandleDialogs()
            }
        }
    }

    /**
     * 起動時に表示するダイアログを順番に判定して表示する
     */
    suspend fun checkAndHandleDialogs() {
        // region AutoGuide関連のダイアログ
        if (mUserHelper.getUserType() != UserType.NOTLOGIN) {
            // For logged-in users, the auto-guide HTML and consent requests finish before the
            // check below reads the stored versions. Logged-out users skip straight to the check.
            getAutoGuideDialogInfo()
        }
        // Showing the agreement dialog ends the chain, so none of the later dialogs appear on this
        // launch.
        if (shouldShowAutoGuideAgreementDialog()) {
            handleShowAutoGuideAgreementDialog()
            return
        }
        // Clearing the in-app agreement version makes shouldShowAutoGuideAgreementDialog return
        // false on later calls, until something stores a version again.
        kuraPrefs.autoGuideAgreementVersion = ""
        // endregion

        // region TakeoutとWoltの番号をとる(情報取得のみ)
        getTakeoutAndDeliveryOrderNumber()
        // endregion

        if (woltTrackingInfo.isNotEmpty()) {
            // Exactly one of these runs, in order: delivery notice, takeout web-view link, takeout
            // dialog link, and otherwise the reservation chain.
            showDeliveryInfoDialog(woltTrackingInfo)
        } else if (isExternalStartTakeoutWebView()) {
            handleTakeoutCustomSchemeIfExists()
        } else if (isExternalStartShowTakeoutDialog()) {
            handleShowTakeoutDialog()
        } else {
            ifNecessaryReservationInformationDialog()
        }
    }

    /**
     * onResume
     *
     * メイン画面から戻った際などの再表示処理を行う。
     */
    override fun onResume() {
        super.onResume()
        // Runs only after a previous onPause with built views. The first resume relies on the
        // check started in onCreate.
        if (isNeedCheckApi) {
            checkApiAlive()
        }
        // ConnectionTimeoutが発生した場合の表示を行う
        checkTimeout()
        // アプリログの送信を行う
        sendAppLogs()

        // Runs only on resumes after the first pause.
        if (isAlreadyOpened) {
            updateShopList()

            // Push履歴数、予約有無を更新
            getAndUpdateNoticeBadge()
            getAndUpdateReservationBadge()

            mConfigHelper.getInfoConfigs()
        }

        // プッシュ通知：受信ブロードキャスト
        mPushBroadcastReceiver = object : BroadcastReceiver() {
            // Each local push_received broadcast overwrites the push fields with the new push. It
            // then slides a PushBannerFragment into over_view on the back stack and refreshes the
            // notice badge.
            override fun onReceive(context: Context, intent: Intent) {
                // Unlike in onCreate, click_action and kbn_type are read here as string extras, so
                // a missing key gives null rather than the text "null".
                fbPushTitle = intent.getStringExtra("title")
                fbPushBody = intent.getStringExtra("body")
                fbPushId = intent.getStringExtra("push_id")
                fbShopId = intent.getStringExtra("shop_id")
                fbClickAction = intent.getStringExtra("click_action")
                fbKbnType = intent.getStringExtra("kbn_type")
                if (fbPushTitle != null) {
                    LogUtil.d("FCM\u30e1\u30c3\u30bb\u30fc\u30b8\uff08\u30bf\u30a4\u30c8\u30eb\uff09: " + fbPushTitle)
                    LogUtil.d("FCM\u30e1\u30c3\u30bb\u30fc\u30b8\uff08\u672c\u6587\uff09: " + fbPushBody)
                    LogUtil.d("FCM\u30e1\u30c3\u30bb\u30fc\u30b8\uff08Push ID\uff09: " + fbPushId)
                    LogUtil.d("FCM\u30e1\u30c3\u30bb\u30fc\u30b8\uff08Shop ID\uff09: " + fbShopId)
                    LogUtil.d("FCM\u30e1\u30c3\u30bb\u30fc\u30b8\uff08Click Action\uff09: " + fbClickAction)
                    LogUtil.d("FCM\u30e1\u30c3\u30bb\u30fc\u30b8\uff08kbn type\uff09: " + fbKbnType)
                }
                LogUtil.d("currentTab: " + mViewPager.currentItem)

                val ft = supportFragmentManager.beginTransaction()
                ft.setCustomAnimations(
                    R.anim.banner_slide_down,
                    R.anim.banner_slide_up
                )
                ft.add(
                    R.id.over_view, PushBannerFragment(
                        fbPushTitle, fbPushBody, fbPushId, fbShopId, fbClickAction, fbKbnType
                    )
                )
                // The back-stack name PushBannerFragment is not a fragment tag, so onBackPressed's
                // lookup by name does not find the banner and pops it instead.
                ft.addToBackStack("PushBannerFragment")
                ft.commit()
                getAndUpdateNoticeBadge()
            }
        }
        // Registered through LocalBroadcastManager, so only broadcasts sent within this app
        // through that manager arrive. It stays registered from here until onPause.
        try {
            LocalBroadcastManager.getInstance(this)
                .registerReceiver(mPushBroadcastReceiver!!, IntentFilter("push_received"))

            // プッシュ通知：受信
            if (intent.extras != null) {
                // Re-reads the push extras from the launch intent on every resume. click_action is
                // not read again here, so fbClickAction keeps its last value.
                val bundle = intent.extras
                LogUtil.d("bundle$bundle")
                LogUtil.d("\u25a0 MainActivity > onResume() > bundleToString(bundle): " + bundleToString(bundle))
                fbPushTitle = intent.getStringExtra("title")
                fbPushBody = intent.getStringExtra("body")
                fbPushId = intent.getStringExtra("push_id")
                fbShopId = intent.getStringExtra("shop_id")
                fbKbnType = intent.getStringExtra("kbn_type")
                LogUtil.d("fbPushTitle$fbPushTitle")
                LogUtil.d("fbPushBody$fbPushBody")
                LogUtil.d("fbPushId$fbPushId")
                LogUtil.d("fbShopId$fbShopId")
                LogUtil.d("fbKbnType$fbKbnType")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * onPause
     */
    override fun onPause() {
        super.onPause()
        // Marks that the activity has been shown once, which turns on the extra refreshes in
        // onResume.
        isAlreadyOpened = true

        // 起動状態
        if (mSectionsPagerAdapter != null) {
            // Once views exist, later resumes must recheck the API. The current tab is saved in
            // startTab, so a rebuild returns to it through startFromPush.
            isNeedCheckApi = true
            startTab = mViewPager.currentItem
        }

        // Stops the 5-second timeout check while paused. checkTimeout starts a new loop on the
        // next resume.
        runnable?.let { handler.removeCallbacks(it) }
        // プッシュ通知：受信ブロードキャスト解除
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPushBroadcastReceiver!!)
    }

    /**
     * ActionBarの設定
     */
    private fun setActionBar() {
        // menu_button, point_button and back_button live in the custom action-bar layout. They can
        // be found only after setCustomView below.
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        toolbar.setBackgroundResource(R.drawable.navbar_bg)
        toolbar.setContentInsetsAbsolute(0, 0)
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        actionBar?.setDisplayShowCustomEnabled(true)
        actionBar?.setCustomView(R.layout.custom_actionbar)

        // ドロワーアクションイベントの設定
        findViewById<View>(R.id.menu_button).setOnClickListener {
            // Toggles the drawer, refreshing its contents through the navigation helper before
            // each open.
            if (mDrawerLayout.isDrawerOpen(mNavigationView)) {
                mDrawerLayout.closeDrawer(mNavigationView)
            } else {
                mNavigationHelper.refreshNavigation()
                mDrawerLayout.openDrawer(mNavigationView)
            }
        }

        // ポイントボタンイベントの設定
        findViewById<View>(R.id.point_button).setOnClickListener {
            // Opens the partner SDK's barcode screen through the launcher registered at
            // construction. mContext is set in onCreate before any click can arrive.
            activityResultLauncher.launch(RPCManager.INSTANCE.newBarcodeIntent(mContext!!))
        }

        findViewById<View>(R.id.back_button).setOnClickListener {
            // Hides the keyboard, then runs the same handling as the system back key.
            CommonUtil.hideKeybord(this)
            onBackPressed()
        }
    }

    /**
     * ナビゲーションViewの設定
     */
    private fun setNavigationView() {
        // With the drawer locked closed, edge swipes cannot open it. Only the menu button opens
        // it, through openDrawer.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        try {
            // The drawer content fragment is committed allowing state loss, so a commit after the
            // state is saved does not throw. Such a commit may be dropped on restore.
            if (this::mNavigationView.isInitialized) {
                val ft = supportFragmentManager.beginTransaction()
                ft.replace(R.id.navigation_view, NavigationDrawerFragment())
                ft.commitAllowingStateLoss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 戻るボタンの処理
     */
    override fun onBackPressed() {
        val fm = supportFragmentManager
        val index = fm.backStackEntryCount
        // Looks up the top entry's fragment by the entry's name. It finds only fragments whose
        // back-stack name matches their tag, such as orderWebView; other entries fall through to a
        // plain pop.
        val prevFragment: Fragment? = if (index > 0) {
            val backEntry = fm.getBackStackEntryAt(index - 1)
            fm.findFragmentByTag(backEntry.name)
        } else {
            null
        }
        // Order of handling: an open drawer closes first, then a top fragment implementing
        // OnBackPressedListener handles the key, then the stack is popped. Only with an empty
        // stack does the default activity handling run.
        if (mDrawerLayout.isDrawerOpen(mNavigationView)) {
            mDrawerLayout.closeDrawer(mNavigationView)
        } else if (prevFragment is OnBackPressedListener) {
            // The fragment gets the key instead of a pop, so it must close itself if it wants to
            // go away.
            prevFragment.onBackPressed()
        } else if (supportFragmentManager.backStackEntryCount != 0) {
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * プッシュ通知から起動した場合、少し待ってから対象タブへ遷移する
     */
    private fun startFromPush() {
        // Posts the switch 500 ms later on the main looper. startTab is read when the switch runs,
        // not when it is posted, so changes made in between take effect.
        Handler(Looper.getMainLooper()).postDelayed({
            runOnUiThread {
                if (fbPushId != null) {
                    kuraPrefs.firebasePushId = fbPushId!!
                }
                gotoTab(startTab)
            }
        }, 500L)
    }

    /**
     * 引数の Index への遷移を行う。
     * [PagerTabHelper.gotoTab]
     *
     * @param tabIndex
     */
    fun gotoTab(tabIndex: Int) {
        mPagerTabHelper.gotoTab(tabIndex)
    }

    fun gotoHome() {
        gotoTab(0)
    }

    /**
     * ログイン後の遷移先タブを設定する。
     *
     * @param targetTab
     */
    fun setLoginSuccessTargetTab(targetTab: Int) {
        mLoginSuccessTargetTab = targetTab
    }

    /**
     * スマートフォン注文
     * [UserHelper.clearSmartphoneOrderCache]
     */
    private fun gotoSmartphoneOrder(shopId: String? = null, shopName: String? = null) {
        // Today's date is turned into a yyyyMMdd integer so the stored fetch date can be compared
        // by subtraction. A difference of 1 means the token was fetched the previous calendar day,
        // 2 or more means it is older, and 0 means it was fetched today.
        val sdf: DateFormat = SimpleDateFormat("yyyyMMdd")
        val date = Date(System.currentTimeMillis())
        val strDate = sdf.format(date)
        LogUtil.d("SO認証トークン取得成功 年月日: " + kuraPrefs.smartphoneOrderAuthTokenGetDate)
        LogUtil.d("現在時刻（年月日）: $strDate")
        // 認証トークン取得日
        if (kuraPrefs.smartphoneOrderAuthTokenGetDate.isNotEmpty()) {
            // For a token fetched the previous day, the cache is cleared only once the local hour
            // is 2 or later. For example, at hour 1 it is kept, and at hour 2 it is cleared.
            if (strDate.toInt() - kuraPrefs.smartphoneOrderAuthTokenGetDate.toInt() == 1) { //取得した次の日の2時以降
                val simpleDateFormat = SimpleDateFormat("HH")
                val hour = simpleDateFormat.format(date)
                LogUtil.d("現在時刻（時刻部分のみ）: " + hour.toInt())

                if (hour.toInt() >= 2) {
                    // 認証トークンクリアー
                    mUserHelper.clearSmartphoneOrderCache()
                }
            } else if (strDate.toInt() - kuraPrefs.smartphoneOrderAuthTokenGetDate.toInt() >= 2) { //２日以上前
                // 認証トークンクリアー
                mUserHelper.clearSmartphoneOrderCache()
            } else if (strDate.toInt() - kuraPrefs.smartphoneOrderAuthTokenGetDate.toInt() == 0) { //取得日と同じ日
                LogUtil.d("SO認証トークン取得当日です")
            }
        }
        // スマートフォン注文用認証トークン有効期限
        if (kuraPrefs.smartphoneOrderAuthTokenExpire.isNotEmpty()) {
            // トークンの期限が残っているかチェック
            if (CommonUtil.checkTimeLapse(kuraPrefs.smartphoneOrderAuthTokenExpire)) { //有効期間内の場合
                // With an unexpired token, a call from a shop opens the preorder web view if its
                // URL is stored, and otherwise the agreement dialog. A call without a shop always
                // shows the agreement dialog.
                if (shopId != null) { //店舗画面から
                    // 希望する注文形態判定
                    if (kuraPrefs.smartphoneOrderWebViewUrlTypePreorder.isNotEmpty()) { //URLを取得している場合
                        // 予約用WebViewを開く
                        orderWebViewOpen(false, kuraPrefs.smartphoneOrderWebViewUrlTypePreorder)
                    } else { //URLを取得していない場合
                        // 同意ポップアップを表示する
                        openSmartphoneOrderAgreementDialog(shopId, shopName)
                    }
                } else {
                    // 同意ポップアップを表示する
                    openSmartphoneOrderAgreementDialog(null, shopName)
                }
            } else { //有効期間外の場合
                // With an expired token, a stored URL for the wanted order type (preorder for a
                // shop, seat for the home screen) starts a token fetch. On success, that fetch
                // calls this method again. Without the URL, the agreement dialog is shown.
                if (shopId != null) { //店舗画面から
                    // 希望する注文形態判定
                    if (kuraPrefs.smartphoneOrderWebViewUrlTypePreorder.isNotEmpty()) { //URLを取得している場合
                        // 認証トークン取得処理
                        getSmartphoneOrderAuthToken(shopId, shopName, kuraPrefs.memberId, kuraPrefs.userDateOfBirth, kuraPrefs.userSex)
                    } else { //URLを取得していない場合
                        // 同意ポップアップを表示する
                        openSmartphoneOrderAgreementDialog(shopId, shopName)
                    }
                } else {
                    if (kuraPrefs.smartphoneOrderWebViewUrlTypeSeat.isNotEmpty()) { //URLを取得している場合
                        // 認証トークン取得処理
                        getSmartphoneOrderAuthToken(null, shopName, kuraPrefs.memberId, kuraPrefs.userDateOfBirth, kuraPrefs.userSex)
                    } else { // URLを取得していない場合
                        // 同意ポップアップを表示する
                        openSmartphoneOrderAgreementDialog(null, shopName)
                    }
                }
            }
        } else { //有効期間外の場合
            // No stored expiry is handled like an expired token.
            if (shopId != null) { //店舗画面から
                // 希望する注文形態判定
                if (kuraPrefs.smartphoneOrderWebViewUrlTypePreorder.isNotEmpty()) { //URLを取得している場合
                    // 認証トークン取得処理
                    getSmartphoneOrderAuthToken(shopId, shopName, kuraPrefs.memberId, kuraPrefs.userDateOfBirth, kuraPrefs.userSex)
                } else { //URLを取得していない場合
                    // 同意ポップアップを表示する
                    openSmartphoneOrderAgreementDialog(shopId, shopName)
                }
            } else { //ホーム画面から
                if (kuraPrefs.smartphoneOrderWebViewUrlTypeSeat.isNotEmpty())
                    getSmartphoneOrderAuthToken(null, shopName, kuraPrefs.memberId, kuraPrefs.userDateOfBirth, kuraPrefs.userSex)
                else { // URLを取得していない場合
                    // 同意ポップアップを表示する
                    openSmartphoneOrderAgreementDialog(null, shopName)
                }

            }
        }
    }

    /**
     * Slides a web view up over the content. Its back-stack name equals its tag, so onBackPressed
     * can find it and delegate to it if it implements OnBackPressedListener.
     */
    private fun orderWebViewOpen(isSeatTypeOrder: Boolean, url: String) {
        val ft = supportFragmentManager.beginTransaction()
        ft.setCustomAnimations(
            R.anim.modal_slide_up, R.anim.modal_slide_down,
            R.anim.modal_slide_up, R.anim.modal_slide_down
        )
        ft.add(
            R.id.over_view, WebViewNoContentsFragment.Companion.newInstance(isSeatTypeOrder, url),
            "orderWebView"
        )
        ft.addToBackStack("orderWebView")
        ft.commit()
    }

    /**
     * スマートフォン注文用同意ダイアログ表示処理
     *
     * @param shopId 店舗ID
     * @param shopName 店舗名
     */
    fun openSmartphoneOrderAgreementDialog(shopId: String?, shopName: String?) {
        // Opened both for a first agreement and after every token refresh that comes from the home
        // screen. The shop id and name travel through the fragment's constructor.
        val ft = supportFragmentManager.beginTransaction()
        ft.add(
            R.id.over_view,
            SmartphoneOrderAgreementDialogFragment(
                shopId, shopName
            ), "smartphoneOrderAgreementDialogFragment"
        )
        ft.addToBackStack(null)
        ft.commit()
    }

    /**
     * スマートフォン注文用 認証トークン取得処理
     * [KuraApiHelper.getSmartphoneOrderAuthToken]
     *
     * @param shopId 店舗ID
     * @param shopName 店舗名
     * @param user_id 会員ID
     * @param date_of_birth 生年月日
     * @param sex 性別
     */
    private fun getSmartphoneOrderAuthToken(
        shopId: String?,
        shopName: String?,
        user_id: Int?,
        date_of_birth: String?,
        sex: Int?
    ) {
        // Keeps the Call in a variable so a 401 can hand the same request to the error helper.
        val smartphoneOrderAuthToken =
            mApiHelper.getSmartphoneOrderAuthToken(user_id, date_of_birth, sex)

        smartphoneOrderAuthToken.enqueue(object : Callback<SmartphoneOrderAuthToken> {
            override fun onResponse(
                call: Call<SmartphoneOrderAuthToken>,
                response: Response<SmartphoneOrderAuthToken>
            ) {
                // On success, the fetch date, token and expiry are stored and the retry count
                // resets. Then gotoSmartphoneOrder runs again. With today's date and a fresh
                // expiry, it takes the unexpired branch: a shop call opens the preorder web view,
                // and a home call shows the agreement dialog.
                if (response.isSuccessful && response.body() != null) { //正常時
                    val sdf = SimpleDateFormat("yyyyMMdd")
                    val strDate = sdf.format(Date(System.currentTimeMillis()))
                    soAuthTokenRetryCount = 0
                    kuraPrefs.smartphoneOrderAuthTokenGetDate = strDate
                    // スマートフォン注文用認証トークン
                    kuraPrefs.smartphoneOrderAuthToken =
                        response.body()!!.getSmartphoneOrderToken().getSo_auth_token()
                    // スマートフォン注文用認証トークン有効期間
                    val seconds = response.body()!!.getSmartphoneOrderToken().getExpires_in()
                    // The expiry is computed by CommonUtil.getTokenExpires from expires_in, which
                    // is given in seconds and converted with toInt.
                    kuraPrefs.smartphoneOrderAuthTokenExpire = CommonUtil.getTokenExpires(seconds.toInt())
                    gotoSmartphoneOrder(shopId, shopName)
                } else if (response.code() == 401) {
                    // A 401 is handed to mErrorHelper.errorCheckForKotlin with the original call
                    // and this callback. The retry counter is not touched on this path.
                    mErrorHelper.errorCheckForKotlin(response, smartphoneOrderAuthToken, this)
                } else {
                    // 失敗時は1回だけリトライする
                    if (soAuthTokenRetryCount < 1) {
                        // At most two requests are made in total. The first failure retries once
                        // with the same arguments. The second failure resets the counter and stops
                        // without showing anything.
                        soAuthTokenRetryCount++
                        getSmartphoneOrderAuthToken(shopId, shopName, user_id, date_of_birth, sex)
                    } else {
                        soAuthTokenRetryCount = 0
                    }
                }
            }

            override fun onFailure(
                call: Call<SmartphoneOrderAuthToken>,
                t: Throwable
            ) {
                // Network failures follow the same single-retry rule as HTTP errors other than
                // 401.
                LogUtil.i(t.toString())
                // 失敗時は1回だけリトライする
                if (soAuthTokenRetryCount < 1) {
                    soAuthTokenRetryCount++
                    getSmartphoneOrderAuthToken(shopId, shopName, user_id, date_of_birth, sex)
                } else {
                    soAuthTokenRetryCount = 0
                }
            }
        })
    }

    fun refreshBadge() {
        mPagerTabHelper.refreshBadge()
    }

    /* ===========================================================================================
     *
     *
     * ライフサイクル関係 [EVENT]
     *
     *
     ============================================================================================ */
    /* ========== InfoCheck ========== */
    // ダイアログ押下時
    override fun onDialogClick(which: Int, tag: String?) {
        // Only positive presses on tagged dialogs act. Other buttons, and dialogs shown without a
        // tag, do nothing here.
        if (which == DialogInterface.BUTTON_POSITIVE && tag != null) {
            when (tag) {
                // Sets the post-login tab to home, then opens the registration screen in modify
                // mode over sub_contents_container.
                CHANGE_INFO_DIALOG_TAG -> {
                    // プロフィール画面に遷移
                    setLoginSuccessTargetTab(0)

                    val ft = supportFragmentManager.beginTransaction()
                    ft.add(
                        R.id.sub_contents_container,
                        RegistrationFragment.newInstance("modify")
                    )
                    ft.addToBackStack("callNameSettingComplete")
                    ft.commit()
                }
                LOGOUT_SUCCESS_DIALOG_TAG ->                     // ログアウト時：
                    mPagerTabHelper.selectTabForce(0)

                // Opens the review URL. If no app can handle it, the market URL is opened instead.
                UPDATE_APPLICATION_TAG -> {
                    try {
                        val uri =
                            Uri.parse(
                                getString(R.string.url_review)
                            )
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setData(uri)
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.url_market_for_kura))
                        )
                        startActivity(intent)
                    }
                }

                // Same store-opening steps as the optional update. Then finish closes this
                // activity.
                UPDATE_APPLICATION_FORCE_TAG -> {
                    try {
                        val uri =
                            Uri.parse(
                                getString(R.string.url_review)
                            )
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setData(uri)
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.url_market_for_kura))
                        )
                        startActivity(intent)
                    }
                    finish()
                }
            }
        }
    }

    /* ===========================================================================================
     *
     *
     * Dialog 関連 [SHOW]
     *
     *　すべてのダイアログ表示を制御する処理
     *
     *
     ============================================================================================ */
    private var mContext: Context? = null

    /**
     * Timeoutした時に、timeoutした画面に警告をトーストで表示する
     * 削除不要
     */
    private fun checkTimeout() {
        // 前回登録した定期処理を解除する
        this.runnable?.let { handler.removeCallbacks(it) }
        // Re-posts itself every 5000 ms on the main handler, so the timeout flag is polled every 5
        // seconds while the activity is resumed. The previous runnable is removed first, so
        // repeated onResume calls keep a single loop.
        val runnable = object : Runnable {
            override fun run() {

                checkTimeoutFlag()
                //処理を繰り返す
                handler.postDelayed(this, 5000)
            }

        }
        this.runnable = runnable
        //処理を繰り返すために呼び出し
        handler.post(runnable)

    }

    /**
     * When the stored timeout flag is set, shows a white-on-translucent-black toast near the top
     * of the screen. It then clears the flag, so each set flag produces one toast.
     */
    private fun checkTimeoutFlag() {
        if (kuraPrefs.isConnectionTimeout) {
            val timeout_text = TextView(mContext)
            timeout_text.text = getString(R.string.timeout_toast)
            timeout_text.textSize = 16f
            timeout_text.setTextColor(Color.WHITE)
            timeout_text.setPadding(10, 10, 10, 10)
            val toast = Toast(mContext)
            toast.setView(timeout_text)
            toast.setGravity(Gravity.TOP, 0, 110)
            toast.duration = Toast.LENGTH_LONG
            // toast.view returns the TextView set just above, so this unwrap has a value.
            val toastView = toast.view!!
            toastView.setBackgroundColor(Color.argb(200, 0, 0, 0))
            toast.show()
            kuraPrefs.isConnectionTimeout = false
        }
    }

    /* ========== Application Log ========== */
    private fun sendAppLogs() {
        // Returns early when FileUtil.fileToJsonString gives null for event_log.json. Otherwise
        // the contents are parsed and sent.
        val contents = FileUtil.fileToJsonString(
            mContext,
            "event_log.json"
        ) ?: return

        // Contents that cannot be parsed, or whose root is not a JSON object, are logged and
        // become null. The null is still sent to sendAppLogs.
        val jsonObject: JsonObject? = try {
            val gson = GsonBuilder().serializeNulls().create()
            gson.fromJson(contents, JsonElement::class.java).asJsonObject
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            null
        }

        mApiHelper.sendAppLogs(jsonObject).enqueue(object : Callback<AppLogsData> {
            override fun onResponse(
                call: Call<AppLogsData>,
                response: Response<AppLogsData>
            ) {
                // Server codes 500 to 510 keep the file, so the next onResume sends it again. Any
                // other reply deletes it, including 4xx codes.
                if (response.code() >= 500 && 510 >= response.code()) {
                    return
                }

                FileUtil.deleteLocalFile(mContext, "event_log.json")
            }

            override fun onFailure(
                call: Call<AppLogsData>,
                t: Throwable
            ) {
                LogUtil.i(t.toString())
                // A socket timeout keeps the file for the next attempt. Any other failure deletes
                // it, and those logs are dropped.
                if (t is SocketTimeoutException) {
                    return
                }
                FileUtil.deleteLocalFile(mContext, "event_log.json")
            }
        })
    }

    /**
     * 店舗情報を更新します。
     */
    private fun updateShopList() {
        // Reads the last update time through SplashActivity's preference handle. An empty value
        // falls back to a fixed early timestamp.
        val lastUpdateTime = SplashActivity.kuraPrefs.targetDatetime
        getShopList(if (lastUpdateTime.isEmpty()) "2001-01-01 01:00:00" else lastUpdateTime)
    }

    /**
     * 店舗情報をAPIから取得します。成功時に情報をデータベースに保存します。
     *
     * @param target_datetime  前回の更新日時
     */
    private fun getShopList(target_datetime: String) {
        // Called from onResume after the first pause. It fetches shops changed since the given
        // time.
        val shopListResponseCall = mApiHelper.getShoplist(target_datetime)

        shopListResponseCall.enqueue(object : Callback<ShoplistResponse> {
            override fun onResponse(
                call: Call<ShoplistResponse>,
                response: Response<ShoplistResponse>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    LogUtil.i(response.body().toString())

                    // Saves the returned shops with the server's datetime, then posts
                    // UpdateShopListOnForeground on the default EventBus so subscribers learn of
                    // the change. Failures are only logged.
                    val datetime = response.body()!!.getDatetime()
                    mRealmHelper.saveShops(response.body()!!.getShoplist(), datetime)
                    // 店舗更新イベントを送信する
                    EventBus.getDefault().post(UpdateShopListOnForeground())
                }
            }

            override fun onFailure(
                call: Call<ShoplistResponse>,
                t: Throwable
            ) {
                LogUtil.i(t.toString())
            }
        })
    }

    /**
     * 自動ガイド同意ダイアログを表示すべきかを判定する
     *
     * @return 判定結果（true: 表示する）
     */
    private fun shouldShowAutoGuideAgreementDialog(): Boolean {
        // アプリ内の同意バージョンがない場合は表示しない
        if (kuraPrefs.autoGuideAgreementVersion.isEmpty()) {
            // With no in-app agreement version there is nothing to agree to, and the start-up
            // chain also clears this value after each run in which no dialog was needed.
            return false
        }

        // APIから同意バージョンを受け取っていない場合
        if (kuraPrefs.apiAutoGuideAgreementVersion.isEmpty()) {
            // Without an API version, the local consent version decides: the dialog shows when it
            // differs from the in-app version.
            return kuraPrefs.localAutoGuideAgreementVersion != kuraPrefs.autoGuideAgreementVersion
        }

        // APIの同意バージョンがローカルと同じか新しい場合
        if (isApiVersionSameOrNewer(
                kuraPrefs.apiAutoGuideAgreementVersion,
                kuraPrefs.localAutoGuideAgreementVersion)
        ) {
            // For example, with API "2.0", local "1.5" and app "2.0", the API is newer and equals
            // the app's version, so the result is false. With API "1.5" and local "2.0", the else
            // branch runs instead.
            return kuraPrefs.apiAutoGuideAgreementVersion != kuraPrefs.autoGuideAgreementVersion
        } else {
            // Fire-and-forget: the in-app version is posted to the consent endpoint, and the
            // method returns without waiting for CustomerConsentCreateCallback.
            mApiHelper.getCustomerConsentCreate(kuraPrefs.autoGuideAgreementVersion)
                .enqueue(CustomerConsentCreateCallback())

            return kuraPrefs.localAutoGuideAgreementVersion != kuraPrefs.autoGuideAgreementVersion
        }
    }

    /**
     * Opens the takeout web view only when the API is alive and the launch URI's host contains the
     * takeout host string. Otherwise it does nothing and ends the start-up chain.
     */
    private fun handleTakeoutCustomSchemeIfExists() {
        if (kuraPrefs.isApiAlive) {
            val uri: Uri? =  intent.getData()

            if (uri != null && uri.getHost() != null) {
                val host = uri.getHost()
                if  (host!!.contains(getString(R.string.custom_scheme_host_takeout))) {
                    val url = uri.getQueryParameter("url")
                    if (url != null && (url.startsWith("http:") || url.startsWith("https:"))) {
                        val ft: FragmentTransaction = getSupportFragmentManager().beginTransaction()
                        ft.add(R.id.over_view, WebViewTakeoutFragment.newInstance(url))
                        ft.addToBackStack(null)
                        ft.commit()
                    }
                }
            }
        }
    }

    /**
     * True for any launch URI whose host contains the takeout host string, even without a url
     * parameter. checkAndHandleDialogs then ends in handleTakeoutCustomSchemeIfExists, which may
     * show nothing.
     */
    private fun isExternalStartTakeoutWebView(): Boolean {
        val uri: Uri? = getIntent().getData()
        if (uri != null && uri.getHost() != null) {
            val host = uri.getHost()
            return host!!.contains(getString(R.string.custom_scheme_host_takeout))
        }

        return false
    }

    /**
     * Shows InformationDialogFragment at most once per call. It needs the API alive, a cached
     * information response on KuraApplication, a home modal with at least one non-empty image URL,
     * and isPublished equal to 1.
     */
    private fun handleInformationDialog() {
        if (!kuraPrefs.isApiAlive) {
            return
        }

        val kuraApplication = getApplication() as KuraApplication
        val informationResponse = kuraApplication.getInformationResponse() ?: return

        if (informationResponse.getConfigs() != null
            && informationResponse.getConfigs().getHomeModal() != null
        ) {
            val imageUrlList = informationResponse.getConfigs().getHomeModal().getImageUrlList()

            if (imageUrlList != null && !imageUrlList.isEmpty()) {
                // The loop only looks for the first non-empty image URL. The publish flag does not
                // depend on the image, so an unpublished modal returns at that first usable image.
                for (image in imageUrlList) {
                    if (image.getImageUrl() == null || image.getImageUrl().length == 0) {
                        continue
                    }

                    val isPublished = informationResponse
                        .getConfigs()
                        .getHomeModal()
                        .getIsPublished()

                    if (isPublished == null || isPublished != 1) {
                        return
                    }

                    val ft: FragmentTransaction = getSupportFragmentManager().beginTransaction()
                    ft.add(R.id.over_view, InformationDialogFragment(), "informationDialogFragment")
                    ft.addToBackStack(null)
                    // commitAllowingStateLoss lets this run from a network callback after the
                    // state is saved. In that case, the transaction is not restored with the
                    // activity.
                    ft.commitAllowingStateLoss()

                    break
                }
            }
        }
    }

    /**
     * Prefers the email-registration modal. Missing or empty text, or an unpublished modal, falls
     * back to handleInformationDialog. With the API down, no cached response or null configs,
     * neither dialog is shown.
     */
    private fun handlePromptMailRegistrationDialog() {
        if (!kuraPrefs.isApiAlive) {
            return
        }

        val kuraApplication = getApplication() as KuraApplication
        val informationResponse = kuraApplication.getInformationResponse() ?: return

        if (informationResponse.getConfigs() == null) {
            return
        }

        // メールアドレス登録を促すモーダル
        if (informationResponse.getConfigs().getEmailRegistrationPromptModal() != null) {
            val text = informationResponse
                .getConfigs()
                .getEmailRegistrationPromptModal()
                .getText()
            if (text != null && text.length != 0) {
                val isPublished = informationResponse
                    .getConfigs()
                    .getEmailRegistrationPromptModal()
                    .getIsPublished()

                // Any isPublished value other than 1, including null, counts as unpublished.
                if (isPublished == null || isPublished != 1) {
                    handleInformationDialog()
                    return
                }
                val dialogText: String = informationResponse
                    .getConfigs()
                    .getEmailRegistrationPromptModal()
                    .getText()

                val ft: FragmentTransaction = getSupportFragmentManager().beginTransaction()
                ft.add(
                    R.id.over_view,
                    EmailRegistrationPromptDialogFragment(dialogText, false),
                    "emailRegistrationPromptDialogFragment"
                )
                ft.addToBackStack(null)
                ft.commitAllowingStateLoss()
                return
            }
        }
        handleInformationDialog()
    }

    // お持ち帰りダイアログ Start
    private fun isExternalStartShowTakeoutDialog(): Boolean {
        // Matches the URI path against the takeout-dialog path string. The web-view check, by
        // contrast, matches the host.
        val uri = intent.data
        if (uri != null && uri.path != null) {
            return uri.path!!.contains(
                getString(R.string.custom_scheme_path_dialog_takeout)
            )
        }
        return false
    }

    private fun handleShowTakeoutDialog() {
        // Logged-out users get the login screen instead of the takeout branch dialog.
        if (mUserHelper.getUserType() == UserType.NOTLOGIN) {
            mPagerTabHelper.addLoginFragment()
        } else {
            val ft = supportFragmentManager.beginTransaction()
            ft.add(R.id.over_view, TakeoutBranchDialogFragment())
            ft.addToBackStack(null)
            ft.commit()
        }
    }

    /**
     * 指定した店舗詳細を開くかどうかを判定する
     *
     * @return 表示とする場合は true
     */
    private fun isExternalStartShowShopReserveDialog(): Boolean {
        val uri = intent.data
        if (uri != null && uri.path != null) {
            if (uri.path!!.contains(
                    getString(R.string.custom_scheme_path_dialog_shop_reservation)
                )) {
                val paramShopId = getString(R.string.custom_scheme_query_param_shop_id)
                // A missing shop id returns false. A non-numeric id is caught and also returns
                // false. For example, 12 gives 12 and true, -3 is stored but gives false, and abc
                // gives false.
                val shopIdStr = uri.getQueryParameter(paramShopId) ?: return false
                var shopId = 0
                try {
                    shopId = shopIdStr.toInt()
                } catch (e: NumberFormatException) {
                    return false
                }
                // The parsed value is stored even when it is 0 or negative. Only the return value
                // filters it.
                externalShopId = shopId
                return shopId > 0
            }
        }
        return false
    }

    private fun handleShowShopReserveDialog() {
        //ネットワークが未接続の場合、ネットワーク接続を促す
        if (!CommonUtil.isConnected(this)) {
            // ネットワーク通信エラーダイアログ
            mDialogHelper.buildAlertDialog(
                getString(R.string.dialogNetworkErrorTitle),
                getString(R.string.dialogNetworkErrorBody),
                null, null,
                getString(R.string.dialogNetworkErrorNegative)
            )
            mDialogHelper.showAlertDialog(null, "networkErrorDialog")
            return
        }

        // The checks run in order: network, then the API alive flag. Each failure shows its own
        // alert and stops.
        if (!kuraPrefs.isApiAlive) {
            mDialogHelper.buildAlertDialogFromId("ERROR_SERVICE_UNAVAILABLE")
            mDialogHelper.showAlertDialog(null, API_IS_NOT_ALIVE)
            return
        }

        // Reads the locally saved shop list. A shop missing from the last saved list only produces
        // a log line.
        val shop = mRealmHelper.getShop(externalShopId)
        if (shop != null) {
            val ft = supportFragmentManager.beginTransaction()
            ft.add(
                R.id.over_view,
                SearchClickFragment(
                    shop.getId().toString(),
                    shop.getName(),
                    true
                )
            )
            ft.addToBackStack(null)
            ft.commit()
        } else {
            LogUtil.d("handleShowShopReserveDialog : 店舗情報の取得失敗")
        }
    }

    /**
     * 外部URLからのチケット追加ダイアログ表示判定
     *
     * @return 外部URL遷移の場合：true
     */
    private fun isExternalStartTicketAddDialog(): Boolean {
        // Either path string starts the check. Both need the activation-code parameter, which is
        // trimmed. For example, "  ab12 " becomes "ab12" and gives true, while "   " becomes ""
        // and gives false.
        val uri = intent.data

        if (uri != null && uri.path != null) {
            if (uri.path!!.contains(
                    getString(R.string.custom_scheme_path_dialog_add_ticket)
                )
            || uri.path!!.contains(
                    getString(R.string.custom_scheme_query_param_ticket_type)
                )) {
                externalSerialNo = uri.getQueryParameter(
                    getString(R.string.custom_scheme_query_param_activation_code)
                )
                if (externalSerialNo == null) {
                    return false
                }
                externalSerialNo = externalSerialNo!!.trim()
                if (uri.path!!.contains(
                        getString(
                            R.string.custom_scheme_query_param_ticket_type
                        )
                    )
                ) {
                    // The ticket-type string from resources is matched against the path, not a
                    // query parameter. When it matches, the ticket counts as a meal ticket.
                    isExternalMealTicket = true
                }
                return externalSerialNo != ""
            }
        }
        return false
    }

    /**
     * 外部URL遷移のチケット追加ダイアログ表示処理
     */
    private fun handleShowTicketAddDialog() {
        val accessToken = kuraPrefs.accessToken

        // && binds tighter than ||, so the condition reads: UUID empty, OR (not synced AND token
        // present). A missing UUID is always created. A logged-in, unsynced user creates one too.
        // A synced, logged-in user fetches sync info. Everyone else goes straight to the dialog.
        if (kuraPrefs.kabuUUID.isEmpty() || !kuraPrefs.isUuidSync && accessToken.isNotEmpty()) {
            // Kabu UUIDが未作成、または未同期の場合は作成する
            mKabuUUIDHelper.setKabuUUIDListener(object : KabuUUIDHelper.KabuUUIDListener {

                override fun onStart() {
                    if (!mDialogHelper.isShowingLoadingDialog()) {
                        mDialogHelper.showLoadingDialog()
                    }
                }

                override fun onFinish() {
                    mDialogHelper.hideLoadingDialog()
                }

                // The dialog opens only after the UUID step succeeds. A failure shows a network
                // error instead.
                override fun onSuccess() {
                    ifNecessaryShowTicketAddDialog()
                }

                override fun onFail() {
                    // ネットワーク通信エラーダイアログ
                    mDialogHelper.buildAlertDialog(
                        getString(R.string.dialogNetworkErrorTitle),
                        getString(R.string.dialogNetworkErrorBody2),
                        null, null,
                        getString(R.string.dialogNetworkErrorNegative)
                    )
                    mDialogHelper.showAlertDialog(null, "networkErrorDialog")
                }
            })
            mKabuUUIDHelper.createKabuUuid()
        } else if (kuraPrefs.isUuidSync && accessToken.isNotEmpty()) {
            mKabuUUIDHelper.setKabuUUIDListener(object : KabuUUIDHelper.KabuUUIDListener {
                override fun onStart() {
                    if (!mDialogHelper.isShowingLoadingDialog()) {
                        mDialogHelper.showLoadingDialog()
                    }
                }

                override fun onFinish() {
                    mDialogHelper.hideLoadingDialog()
                }

                override fun onSuccess() {
                    ifNecessaryShowTicketAddDialog()
                }

                // In the sync-info path, a failure shows nothing and the ticket dialog does not
                // open.
                override fun onFail() {
                }
            })
            mKabuUUIDHelper.getUuidSyncInfo()
        } else {
            ifNecessaryShowTicketAddDialog()
        }
    }

    /**
     * AutoGuide関連のデータの取得・保存
     */
    private suspend fun getAutoGuideDialogInfo() {
        // The two requests run one after the other. Each suspends until its callback object
        // resumes the continuation it is given.
        suspendCoroutine { continuation ->
            mConfigHelper.getAutoGuideAgreementHTML(AutoGuideHtmlCallback(continuation))
        }

        suspendCoroutine { continuation ->
            mApiHelper.getCustomerConsent().enqueue(CustomerConsentCallback(continuation))
        }
    }

    // 配達件数取得
    private suspend fun getTakeoutAndDeliveryOrderNumber() = suspendCoroutine { continuation ->
        mApiHelper.getTakeoutOrderNumber(takeoutServerAccessKey, kuraPrefs.memberId)
            .enqueue(object : Callback<OrderCountResponse> {
                override fun onResponse(
                    call: Call<OrderCountResponse>,
                    response: Response<OrderCountResponse>
                ) {
                    if (response.isSuccessful && response.body() != null) {
                        // A null list in the body becomes empty. An unsuccessful reply or a
                        // failure leaves woltTrackingInfo as it was before the call.
                        woltTrackingInfo = response.body()!!.getWoltTrackingInfo() ?: emptyList()
                    }
                    // The continuation is resumed exactly once on each path, so
                    // checkAndHandleDialogs always goes on.
                    continuation.resume(Unit)
                }

                override fun onFailure(
                    call: Call<OrderCountResponse>,
                    t: Throwable
                ) {
                    LogUtil.i(t.toString())
                    continuation.resume(Unit)
                }
            })
    }

    /**
     * 自動ガイド登録同意ダイアログ表示
     */
    private fun handleShowAutoGuideAgreementDialog() {
        // Returns silently with no network or with the API marked down. The start-up chain ends
        // there, because the caller has already returned.
        if (!CommonUtil.isConnected(this)) {
            return
        }

        if (!kuraPrefs.isApiAlive) {
            return
        }

        val ft = supportFragmentManager.beginTransaction()
        ft.add(R.id.over_view, AutoGuideAgreementDialogFragment())
        ft.addToBackStack(null)
        ft.commit()
    }

    /**
     * ログイン済みなら予約情報ダイアログの表示判定を行う
     */
    private fun ifNecessaryReservationInformationDialog() {
        // Logged-in users check reservations first, and that check falls back to the takeout step.
        // Logged-out users go straight to the takeout step.
        if (mUserHelper.getUserType() != UserType.NOTLOGIN) {
            getReservationAllShop(true)
        } else {
            ifNecessaryTakeoutInformationDialog()
        }
    }

    /**
     * Takeout関連のDialog表示判定
     */
    private fun ifNecessaryTakeoutInformationDialog() {
        // Only a logged-in user with a real member id has order counts fetched. Everyone else
        // moves on to the email-prompt step.
        if (canGetTakeoutOrderNumber()) {
            getTakeoutAndDeliveryOrderNumber(true, false)
        } else {
            ifNecessaryPromptMailRegistrationDialog()
        }
    }

    /**
     * メールアドレス登録を促すダイアログ、またはお知らせダイアログの表示判定
     */
    fun ifNecessaryPromptMailRegistrationDialog() {
        // メールアドレスログインの場合のみ登録を促すDialogを表示
        if (mUserHelper.isKuraIdUser(kuraPrefs.userName)) {
            // Only users whose stored user name passes isKuraIdUser go through the email-prompt
            // path. Others go straight to the information dialog.
            handlePromptMailRegistrationDialog()
        } else {
            handleInformationDialog()
        }
    }

    private fun ifNecessaryShowTicketAddDialog() {
        val ft = supportFragmentManager.beginTransaction()

        // Logged-out users see the not-logged-in alert. Logged-in users get the serial-code
        // verification with the stored code and the fixed source label.
        if (mUserHelper.getUserType() == UserType.NOTLOGIN) {
            ft.add(
                R.id.over_view, KabuTicketNotLoginAlertDialogFragment(true),
                "KabuTicketNotLoginAlertDialogFragment"
            )
            ft.addToBackStack(null)
        } else {
            ft.add(
                R.id.over_view, KabuSerialCodeVerificationDialogFragment(
                    externalSerialNo, isExternalMealTicket, true, "外部URL"
                ), "KabuSerialCodeVerificationDialogFragment"
            )
            // The back-stack name differs from the tag, so onBackPressed's lookup by name does not
            // find this dialog.
            ft.addToBackStack("KabuTicketFragment")
        }

        ft.commit()
    }

    // InfoCheck: 予約データがある時に予約情報ダイアログを表示
    fun getReservationAllShop(isAppStart: Boolean) {
        val reservationAllCall = mApiHelper.getReservationAll()

        reservationAllCall.enqueue(object : Callback<ReservationResponse?> {
            override fun onResponse(
                call: Call<ReservationResponse?>,
                response: Response<ReservationResponse?>
            ) {
                // A reservation counts only if the body holds one with a non-zero id and
                // is_push_sent true. Otherwise the chain moves on to the takeout step, but only at
                // start-up.
                if (response.isSuccessful && response.body() != null && response.body()!!
                        .reservation != null && response.body()!!
                        .reservation!!.id != 0 && response.body()!!
                        .reservation!!.is_push_sent
                ) {
                    handleReservationInformationDialog()
                } else if (isAppStart) {
                    ifNecessaryTakeoutInformationDialog()
                }
            }

            // A failure always moves on to the takeout step, even when the call did not come from
            // start-up.
            override fun onFailure(call: Call<ReservationResponse?>, t: Throwable) {
                ifNecessaryTakeoutInformationDialog()
            }
        })
    }

    private fun handleReservationInformationDialog() {
        // Does nothing while the API is marked down, which also ends the start-up chain here.
        if (!kuraPrefs.isApiAlive) {
            return
        }

        val ft = supportFragmentManager.beginTransaction()
        ft.add(
            R.id.over_view,
            ReservationInformationDialogFragment(),
            "reservationInformationDialogFragment"
        )
        ft.addToBackStack(null)
        ft.commitAllowingStateLoss()
    }
    // InfoCheck End

    private fun canGetTakeoutOrderNumber(): Boolean {
        if (mUserHelper.getUserType() != UserType.NOTLOGIN) {
            kuraPrefs.memberId.let {
                // memberId values -1 and 0 both mean there is no member to query.
                if (it != -1 && it != 0) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Non-suspending variant. TakeoutOrderNumberCallback decides what follows, and the two flags
     * and this activity are handed to it.
     */
    fun getTakeoutAndDeliveryOrderNumber(isAppStart: Boolean, isTakeoutPush: Boolean) {
        mApiHelper.getTakeoutOrderNumber(takeoutServerAccessKey, kuraPrefs.memberId)
            .enqueue(TakeoutOrderNumberCallback(isTakeoutPush, this, isAppStart))
    }

    /**
     * お持ち帰り、Woltの注文呼び出しダイアログを表示する
     *
     * @param isAppStart アプリ起動時かどうか
     */
    fun getParametersForOrderCallDialog(
        notification: OrderCountResponse.Notification?,
        isDelivery: Boolean, isAppStart: Boolean
    ) {
        // isDelivery chooses the title and fragment tag. For example, with true the dialog is
        // tagged deliveryOrderCallDialogFragment.
        var fragmentTag: String
        var title: String
        if (isDelivery) {
            title = getString(R.string.delivery_order_dialog_title)
            fragmentTag = "deliveryOrderCallDialogFragment"
        } else {
            title = getString(R.string.takeout_order_dialog_title)
            fragmentTag = "takeoutOrderCallDialogFragment"
        }
        // A notification needs both a message and a link URL to be shown, and a missing additional
        // message becomes "". Without one, only the start-up path continues to the email prompt.
        if (notification != null && notification.getMessage() != null && notification.getLinkUrl() != null) {
            val message = notification.getMessage()
            val linkUrl = notification.getLinkUrl()
            val additionalMessage = notification.getAdditionalMessage()
            handleTakeoutOrDeliveryOrderCallDialog(
                title, message, additionalMessage ?: "", linkUrl, fragmentTag
            )
        } else if (isAppStart) {
            // メールアドレス登録を促すDialogの表示判定
            ifNecessaryPromptMailRegistrationDialog()
        }
    }

    // お持ち帰り・Wolt共通部分のダイアログ ###START
    private fun handleTakeoutOrDeliveryOrderCallDialog(
        takeoutOrderDialogTitle: String, takeoutOrderMessage: String,
        takeoutOrderAdditionalMessage: String,
        takeoutOrderLinkUrl: String, fragmentTag: String
    ) {
        // Skipped while the API is marked down, which ends the start-up chain without the later
        // dialogs.
        if (!kuraPrefs.isApiAlive) {
            return
        }

        val ft = supportFragmentManager.beginTransaction()
        ft.add(
            R.id.over_view,
            TakeoutOrderCallDialogFragment(
                takeoutOrderDialogTitle,
                takeoutOrderMessage,
                takeoutOrderAdditionalMessage,
                takeoutOrderLinkUrl
            ), fragmentTag
        )
        ft.addToBackStack(null)
        ft.commitAllowingStateLoss()
    }
    // お持ち帰り・Wolt共通部分のダイアログ ###END

    fun goToCouponsTab() {
        val accessToken = kuraPrefs.accessToken

        // Same UUID gating as handleShowTicketAddDialog. Here success opens tab 3, and both helper
        // paths show a network error on failure.
        if (kuraPrefs.kabuUUID.isEmpty() || !kuraPrefs.isUuidSync && accessToken.isNotEmpty()) {
            // Kabu UUIDが未作成、または未同期の場合は作成する
            mKabuUUIDHelper.setKabuUUIDListener(object : KabuUUIDHelper.KabuUUIDListener {
                override fun onStart() {
                    if (!mDialogHelper.isShowingLoadingDialog()) {
                        mDialogHelper.showLoadingDialog()
                    }
                }

                override fun onFinish() {
                    mDialogHelper.hideLoadingDialog()
                }

                override fun onSuccess() {
                    gotoTab(3)
                }

                override fun onFail() {
                    // ネットワーク通信エラーダイアログ
                    mDialogHelper.buildAlertDialog(
                        getString(R.string.dialogNetworkErrorTitle),
                        getString(R.string.dialogNetworkErrorBody2),
                        null, null,
                        getString(R.string.dialogNetworkErrorNegative)
                    )
                    mDialogHelper.showAlertDialog(null, "networkErrorDialog")
                }
            })
            mKabuUUIDHelper.createKabuUuid()
        } else if (kuraPrefs.isUuidSync && accessToken.isNotEmpty()) {
            mKabuUUIDHelper.setKabuUUIDListener(object : KabuUUIDHelper.KabuUUIDListener {
                override fun onStart() {
                    if (!mDialogHelper.isShowingLoadingDialog()) {
                        mDialogHelper.showLoadingDialog()
                    }
                }

                override fun onFinish() {
                    mDialogHelper.hideLoadingDialog()
                }

                override fun onSuccess() {
                    gotoTab(3)
                }

                override fun onFail() {
                    // ネットワーク通信エラーダイアログ
                    mDialogHelper.buildAlertDialog(
                        getString(R.string.dialogNetworkErrorTitle),
                        getString(R.string.dialogNetworkErrorBody2),
                        null, null,
                        getString(R.string.dialogNetworkErrorNegative)
                    )
                    mDialogHelper.showAlertDialog(null, "networkErrorDialog")
                }
            })
            mKabuUUIDHelper.getUuidSyncInfo()
        } else {
            gotoTab(3)
        }
    }

    /**
     * PushSDKが未登録の場合に登録する
     */
    private fun registerPushSdkIfUnregistered() {
        // Registers when either stored registration flag is false, passing whether notifications
        // are currently enabled.
        if (!kuraPrefs.isPushServerRegistered || !kuraPrefs.isPushSdkRegisteredAfterVer3_4_2) {
            mRegiPushHelper.registerPushSdk(
                mContext,
                CommonUtil.isNotificationEnabled(mContext)
            )
        }
    }


    /**
     * Property initialisers run during construction, before onCreate, as the activity-result API
     * requires. Registration runs whether or not the permission was granted, and it does not check
     * the stored registration flags.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            // 許可の結果に関わらず登録する
            mRegiPushHelper.registerPushSdk(
                mContext,
                CommonUtil.isNotificationEnabled(mContext)
            )
        }

    private fun requestPostNotificationsPermission() {
        // When the permission is already granted, registration happens now if it is needed. When
        // the system asks for a rationale, the request is skipped and registration goes ahead.
        // Only otherwise is the permission dialog launched, with registration left to its
        // callback.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.POST_NOTIFICATIONS)
            == PackageManager.PERMISSION_GRANTED) {
            registerPushSdkIfUnregistered()
            return
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            registerPushSdkIfUnregistered()
            return
        }
        requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    fun showKabuTicketAlert() {
        val ft = supportFragmentManager.beginTransaction()
        ft.add(
            R.id.over_view, KabuTicketAlertDialogFragment(),
            "kabuTicketDialogFragment"
        )
        ft.addToBackStack(null)
        ft.commit()
    }

    fun shouldShowKabuTicketNotLoginAlert(): Boolean {
        // True when the recorded source screen is not one of the names in the constant array. The
        // spread copies that array into a list for the contains check.
        return !listOf(
            *KuraConstants.KABU_TICKET_SCREEN_NAME_NOT_REQUIRED_NOT_LOGIN_ALERT
        )
            .contains(
            mTransitionSourceScreen
        )
    }

    fun setTransitionSourceScreen(value: String?) {
        mTransitionSourceScreen = value
    }

    // バックスタックの一括消去
    override fun onBackStackChanged() {
        // popBackStack only queues a pop, so the count is read once and one pop is queued per
        // entry. A loop on the live count would never see it fall.
        var entryCount = supportFragmentManager.backStackEntryCount
        while (entryCount > 0) {
            supportFragmentManager.popBackStack()
            entryCount--
        }
    }

    fun onSuccessLogin(isFromLogin: Boolean) {
        // Refreshes the unread badge first. A pending serial code clears the back stack, opens the
        // verification dialog and forgets the code, so a later login does not repeat it.
        refreshUnReadInfoCount()
        if (externalSerialNo != null) {
            onBackStackChanged()
            val ft = supportFragmentManager.beginTransaction()
            ft.add(
                R.id.over_view,
                KabuSerialCodeVerificationDialogFragment(
                    externalSerialNo,
                    isExternalMealTicket,
                    true,
                    "外部URL"
                ),
                "KabuSerialCodeVerificationDialogFragment"
            )
            ft.addToBackStack("KabuTicketFragment")
            ft.commit()
            clearSerialNo()
        } else {
            // Without a pending code, the stored target tab opens. Only logins from the login
            // screen run the auto-guide check again.
            gotoTab(mLoginSuccessTargetTab)
            // ログイン画面から遷移した場合のみ。
            if (isFromLogin) {
                // Unlike the start-up chain, no other dialog follows here when the agreement
                // dialog is not needed.
                lifecycleScope.launch(Dispatchers.Main) {
                    getAutoGuideDialogInfo()
                    if (shouldShowAutoGuideAgreementDialog()) {
                        handleShowAutoGuideAgreementDialog()
                    }
                }
            }
        }
    }

    fun clearSerialNo() {
        externalSerialNo = null
    }


    private fun showDeliveryInfoDialog(deliveries: List<OrderCountResponse.WoltTrackingInfo?>?) {
        val ft = supportFragmentManager.beginTransaction()
        // A null list and null entries are dropped before the fragment receives them.
        ft.add(R.id.over_view, DeliveryNoticeDialogFragment(deliveries.orEmpty().filterNotNull()))
        ft.addToBackStack(null)
        ft.commit()
    }

    /* ========== Badge関連 ========== */
    /**
     * Push履歴取得(未読INFOカウント)し、その件数をもとにBadgeを更新する
     */
    fun getAndUpdateNoticeBadge() {

        infoUtil.getPushInfomations(object : InformationUtil.LoadInfoCallback {
            override fun onSuccess(pushInfos: MutableList<InfomationsResponse.Information>) {
                // The received list is not used. The badge is redrawn from the stored unread
                // count.
                refreshUnReadInfoCount()
            }

            override fun onFailure(errorMessage: String) {
                LogUtil.d("Push全体取得エラー！！: $errorMessage")
            }
        })
    }

    fun refreshUnReadInfoCount() {
        val count = kuraPrefs.unReadInfoCount
        LogUtil.w("getUnReadInfoCount: $count")

        // Zero hides the badge and keeps its space (INVISIBLE). Any other value, including a
        // negative one, is shown as it is.
        if (count == 0) {
            mBadgeTabNoticeView.visibility = View.INVISIBLE
        } else {
            mBadgeTabNoticeView.visibility = View.VISIBLE
            mBadgeTabNoticeView.text = count.toString()
        }
    }

    /**
     * 注文・予約・配達件数を取得して、その件数をもとにBadgeを更新する
     */
    fun getAndUpdateReservationBadge() {
        // Re-applies the stored reservation count, then fetches order counts. The schedule badge
        // is redrawn in the callback.
        reservationUtil.updateReservationCount(kuraPrefs.reservationCount)

        //takeout,delivery取得
        reservationUtil.handleOrderNumberAndBadge { refreshBadgeTabScheduleCount() }
    }

    /**
     * 予約ありの状態でBadgeを更新する
     */
    fun updateWithReservation(data: ReservationResponse.Reservation?) {
        // A null reservation takes the no-reservation path, so both branches end by redrawing the
        // schedule badge.
        if (null != data) {
            reservationUtil.hasReservation(data)
            reservationUtil.handleOrderNumberAndBadge { refreshBadgeTabScheduleCount() }
        } else {
            updateWithoutReservation()
        }
    }

    /**
     * 予約なしの状態でBadgeを更新する
     */
    fun updateWithoutReservation() {
        reservationUtil.hasNotReservation()
        reservationUtil.handleOrderNumberAndBadge { refreshBadgeTabScheduleCount() }
    }

    private fun refreshBadgeTabScheduleCount() {
        // -1 in any stored count counts as 0. For example, reservation 1, takeout -1 and delivery
        // 2 sum to 3.
        val count = (if (kuraPrefs.reservationCount == -1) 0 else kuraPrefs.reservationCount) +
                (if (kuraPrefs.takeoutOrderNumber == -1) 0 else kuraPrefs.takeoutOrderNumber) +
                (if (kuraPrefs.deliveryOrderNumber == -1) 0 else kuraPrefs.deliveryOrderNumber)

        if (count == 0) {
            mBadgeTabSchedule.visibility = View.INVISIBLE
        } else if (count > 99) {
            // A total above 99 is capped at "99", so the badge never shows three digits.
            mBadgeTabSchedule.visibility = View.VISIBLE
            mBadgeTabSchedule.text = "99"
        } else {
            mBadgeTabSchedule.visibility = View.VISIBLE
            mBadgeTabSchedule.text = count.toString()
        }
    }

    /**
     * onBackPressed時にフラグメントの処理を挟むときのインタフェース
     */
    interface OnBackPressedListener {
        /**
         * A fragment on top of the back stack implements this to take over the back key. It runs
         * in place of a pop, so the fragment must remove itself if it wants to close.
         */
        fun onBackPressed()
    }
}
