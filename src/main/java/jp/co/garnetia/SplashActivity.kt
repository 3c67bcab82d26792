/*
 * Runs the app's startup sequence on a full-screen splash, then opens MainActivity. Control passes
 * through a chain of asynchronous callbacks: the config listener calls initMessageJson, the
 * shop-list callback calls checkPreviousAppInfo, that calls runUserInfoApi, and each of its
 * branches reaches startMainActivity directly or hands it as a lambda to the error helper. The
 * message download is enqueued alongside the shop list but does not hold up that chain. State
 * shared across steps lives in the companion's kuraPrefs and in the helper fields set up by
 * initializeAttributes.
 */
package jp.co.garnetia

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.io.IOException
import java.util.Objects
import java.util.UUID
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.helper.ConfigHelper
import jp.co.garnetia.helper.ConfigHelper_
import jp.co.garnetia.helper.KabuUUIDHelper
import jp.co.garnetia.helper.KabuUUIDHelper_
import jp.co.garnetia.helper.KuraGAHelper
import jp.co.garnetia.helper.NavigationHelper
import jp.co.garnetia.helper.NavigationHelper_
import jp.co.garnetia.helper.RealmHelper
import jp.co.garnetia.helper.RealmHelper_
import jp.co.garnetia.helper.RegisterPushSdkHelper
import jp.co.garnetia.helper.RegisterPushSdkHelper_
import jp.co.garnetia.helper.UserHelper
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.model.api.CreateResponse
import jp.co.garnetia.model.api.ShoplistResponse
import jp.co.garnetia.service.KuraApiErrorHelper
import jp.co.garnetia.service.KuraApiErrorHelper_
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.LogUtil
import jp.co.garnetia.util.MessageUtil
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashActivity : AppCompatActivity() {
    /**
     * Every helper is lateinit and assigned in initializeAttributes, so reading one before that
     * call throws UninitializedPropertyAccessException.
     */
    private lateinit var mApiHelper: KuraApiHelper
    private lateinit var mErrorHelper: KuraApiErrorHelper<*>
    private lateinit var mUserHelper: UserHelper
    private lateinit var mRegiPushHelper: RegisterPushSdkHelper
    private lateinit var mNavigationHelper: NavigationHelper
    private lateinit var mKabuUUIDHelper: KabuUUIDHelper
    private lateinit var mRealmHelper: RealmHelper
    private lateinit var mConfigHelper: ConfigHelper

    private lateinit var mContext: Context

    /**
     * The title and full-screen window flags are requested before super.onCreate and
     * setContentView, because window features must be set before content is attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)
        KuraGAHelper.sendGAEvent(applicationContext, "user_action_appStart", "App", "kuraApp.startAppSplash", CommonUtil.getLabelTimeString(), null)
        // This must run before initViews, which calls mConfigHelper.
        initializeAttributes()
        initViews()
    }

    private fun initializeAttributes() {
        mContext = this
        mApiHelper = KuraApiHelper_.getInstance_(mContext, null)
        mErrorHelper = KuraApiErrorHelper_.getInstance_(mContext, null)
        mUserHelper = UserHelper_.getInstance_(mContext, null)
        mRegiPushHelper = RegisterPushSdkHelper_.getInstance_(mContext, null)
        mNavigationHelper = NavigationHelper_.getInstance_(mContext, null)
        mKabuUUIDHelper = KabuUUIDHelper_.getInstance_(mContext, null)
        mRealmHelper = RealmHelper_.getInstance_(mContext, null)
        mConfigHelper = ConfigHelper_.getInstance_(mContext, null)
    }

    private fun initViews() {
        // The UUID is generated only when none is stored, so it stays the same across launches
        // once it is saved.
        if (kuraPrefs.kuraUUID.isEmpty()) {
            kuraPrefs.kuraUUID = UUID.randomUUID().toString()
            LogUtil.d("UUID: ${kuraPrefs.kuraUUID}")
        }
        putDefaultIsPushOnIfNeeded()

        // The listener is registered before getAppConfigs starts, and the rest of startup
        // continues only from inside this callback.
        mConfigHelper.setConfigHelperListener {
            initMessageJson()
        }
        mConfigHelper.getAppConfigs()
    }

    private fun initMessageJson() {
        // This is a one-time migration guarded by a flag that clearCache2_1_0 sets only when it
        // succeeds.
        if (!kuraPrefs.isClearCache2_1_0) {
            clearCache2_1_0()
        }
        // The bundled asset is copied only when the private file is missing, so a previously
        // downloaded messages.json is not overwritten by the default.
        val messageJson: File = getFileStreamPath("messages.json")
        if (!messageJson.exists()) {
            try {
                MessageUtil.copyInputStreamToFile(
                    mContext,
                    "messages.json",
                    assets.open("dialog_message/messages.json")
                )
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // Both requests are enqueued here, but only the shop-list callback moves startup forward.
        updateMessageJson()
        updateShopList()
    }

    /**
     * This deletes the cached messages file, resets targetDatetime to empty so updateShopList
     * falls back to the default date, and clears the database. If any step throws, the flag is
     * stored as false so the migration runs again on the next launch.
     */
    private fun clearCache2_1_0() {
        try {
            val file = getFileStreamPath("messages.json")
            LogUtil.d("メッセージJSONキャッシュ削除: ${file.delete()}")

            kuraPrefs.targetDatetime = ""

            mRealmHelper.dbDelete()

            kuraPrefs.isClearCache2_1_0 = true
        } catch (e: Exception) {
            kuraPrefs.isClearCache2_1_0 = false
        }
    }

    private fun updateMessageJson() {
        // On a successful, non-null response, the body stream overwrites messages.json. Failures
        // are only logged, and the existing file stays in place.
        val modifiedDate = MessageUtil.getModifiedDate(mContext)
        val res = mApiHelper.getMessageData(modifiedDate)
        res.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if (response.isSuccessful && !Objects.isNull(response.body())) {
                    try {
                        MessageUtil.copyInputStreamToFile(
                            mContext,
                            "messages.json",
                            response.body()!!.byteStream()
                        )
                    } catch (e: Exception) {
                        LogUtil.e(e.toString())
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                LogUtil.i(t.toString())
            }
        })
    }

    private fun updateShopList() {
        val datetime = kuraPrefs.targetDatetime

        // An empty stored datetime, as left by clearCache2_1_0, is replaced by the fixed early
        // timestamp. Any saved value is passed through unchanged.
        if (datetime.isEmpty()) {
            getShopList("2001-01-01 01:00:00")
        } else {
            getShopList(datetime)
        }
    }

    private fun getShopList(target_datetime: String) {
        val res = mApiHelper.getShoplist(target_datetime)
        res.enqueue(object : Callback<ShoplistResponse> {
            override fun onResponse(
                call: Call<ShoplistResponse>,
                response: Response<ShoplistResponse>
            ) {
                if (response.isSuccessful && !Objects.isNull(response.body())) {
                    LogUtil.i(response.body().toString())
                    mRealmHelper.saveShops(response.body()!!.shoplist, response.body()!!.datetime)
                }
                // This is called on both success and non-success responses and from onFailure, so
                // a shop-list error never stops startup.
                checkPreviousAppInfo()
            }

            override fun onFailure(call: Call<ShoplistResponse>, t: Throwable) {
                LogUtil.i(t.toString())
                checkPreviousAppInfo()
            }
        })
    }

    /**
     * This moves tokens from the separate "kura_prefrences" file into kuraPrefs. When either token
     * is missing, memberId is cleared and nothing is migrated. Both branches go on to
     * runUserInfoApi.
     */
    fun checkPreviousAppInfo() {
        val savedTokenPreference = getSharedPreferences("kura_prefrences", Context.MODE_PRIVATE)
        val tokenAccess = savedTokenPreference.getString("access_token", null)
        val tokenRefresh = savedTokenPreference.getString("refresh_token", null)

        if (tokenAccess == null || tokenRefresh == null) {
            kuraPrefs.memberId = null
            runUserInfoApi()
        } else {
            kuraPrefs.accessToken = tokenAccess
            kuraPrefs.refreshToken = tokenRefresh
            // Passing null to putString removes the key, so later launches take the first branch
            // unless the old file is written again.
            savedTokenPreference.edit().putString("access_token", null).commit()
            savedTokenPreference.edit().putString("refresh_token", null).commit()
            runUserInfoApi()
        }
    }

    private fun runUserInfoApi() {
        // Without an access token, no request is made: the token info is cleared and navigation
        // proceeds.
        if (kuraPrefs.accessToken.isNotEmpty()) {
            val resCall = mApiHelper.userInfo
            resCall.enqueue(
                object : Callback<CreateResponse?> {
                    override fun onResponse(
                        call: Call<CreateResponse?>,
                        response: Response<CreateResponse?>
                    ) {
                        if (response.isSuccessful && !Objects.isNull(response.body())) {
                            // isCallNameRegistered is set to true only when the name is non-empty
                            // and differs from the literal "会員". It is never reset to false here.
                            if (!TextUtils.isEmpty(response.body()!!.me.name)) {
                                if (response.body()!!.me.name != "会員") {
                                    kuraPrefs.isCallNameRegistered = true
                                }
                            }
                            kuraPrefs.memberId = response.body()!!.me.id

                            LogUtil.d("会員ID: ${response.body()!!.me.id}")

                            LogUtil.i(response.body().toString())
                            mUserHelper.onGetUserInfo(response.body()!!.me)
                            kuraPrefs.emailVerified = response.body()!!.me.email_verified
                            mNavigationHelper.refreshNavigation()
                            startMainActivity()
                        } else {
                            // For a non-success response, the call, this callback and
                            // startMainActivity as a lambda are handed to the error helper.
                            mErrorHelper.errorCheckForKotlin(response, resCall, this) { startMainActivity() }
                        }
                    }

                    override fun onFailure(call: Call<CreateResponse?>, t: Throwable) {
                        LogUtil.i(t.toString())
                        startMainActivity()
                    }
                }
            )
        } else {
            mErrorHelper.clearTokenInfo()
            startMainActivity()
        }
    }

    fun startMainActivity() {
        // Navigation waits 500 ms on the main looper. Because the posted block already runs on the
        // main thread, runOnUiThread executes its body immediately.
        Handler(Looper.getMainLooper()).postDelayed({
            runOnUiThread {
                createNotificationChannels()

                mKabuUUIDHelper.checkDeviceId()

                kuraPrefs.isCheckedLatestVersion = false
                // The splash's own launch data is captured before the local val intent shadows the
                // activity's intent property.
                val data = intent.data

                val intent = Intent(this, MainActivity::class.java).apply {
                    // When the launch carried a data URI, it is forwarded to MainActivity with
                    // FLAG_ACTIVITY_CLEAR_TOP. Otherwise a plain intent is used.
                    if (data != null) {
                        setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        setData(data)
                    }
                }
                startActivity(intent)
                // Finishing removes the splash from the back stack, so Back from MainActivity does
                // not return here.
                finish()
            }
        }, 500)
    }

    private fun putDefaultIsPushOnIfNeeded() {
        // The default is written only when the key is absent, so a stored value is never replaced
        // by the system notification setting.
        if (!kuraPrefs.containsKey("isPushOn")) {
            kuraPrefs.isPushOn = CommonUtil.isNotificationEnabled(this)
            LogUtil.d("isPushOn: ${kuraPrefs.isPushOn}")
        }
    }

    /**
     * Two channels are created on every launch, one with high importance and one with default
     * importance.
     */
    private fun createNotificationChannels() {
        CommonUtil.createNotificationChannel(
            getString(R.string.notification_channel_id1),
            getString(R.string.notification_channel_name1),
            NotificationManager.IMPORTANCE_HIGH,
            mContext)
        CommonUtil.createNotificationChannel(
            getString(R.string.notification_channel_id2),
            getString(R.string.notification_channel_name2),
            NotificationManager.IMPORTANCE_DEFAULT,
            mContext)
    }

    companion object {
        /**
         * A single preferences object is shared by every instance and read once when the class is
         * initialised.
         */
        val kuraPrefs: KuraPreference = SharedPrefsProvider.kuraPreference
    }
}
