/*
 * The host's part for this app under Robolectric: what a device does around the program. It runs
 * the stand-in servers of stubs/server, trusts their HTTPS certificate as the device's trust store would,
 * gives the device an ANDROID_ID, its key store and its sticky battery
 * broadcast, creates the Firebase and Picasso content providers that Android would create, pumps the main
 * looper while the app's network calls come back, and reads what the screen shows.
 */
package start

import android.app.Activity
import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import android.content.Intent
import android.net.Uri
import android.os.BatteryManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.logging.LoginManager
import com.google.firebase.provider.FirebaseInitProvider
import com.squareup.picasso.PicassoProvider
import core.BarcodeManager
import jp.co.garnetia.MainActivity
import jp.co.garnetia.SplashActivity
import jp.co.valvilio.rennevia.partnersdk.RPCManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.StubServers
import java.io.File
import java.security.KeyStore
import java.time.Duration
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/** The device has Play services, which Robolectric's has not; its maps still cannot draw here. */
@Implements(GoogleApiAvailability::class)
class PlayServicesShadow {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
}

object Host {
    /** Starts fresh stand-in servers and gets the device ready; call before the app's first screen. */
    fun prepare(): StubServers {
        val servers = StubServers.start()
        servers.reset()
        trustServers()
        DeviceKeyStore.install()
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f3c0d2a9b8e7a61")
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100))
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // the user allows notifications when MainActivity asks (API 33+)
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        return servers
    }

    /** The device's trust store: the system's certificates and, installed by the user, the stand-in's. */
    private fun trustServers() {
        val store = KeyStore.getInstance(KeyStore.getDefaultType())
        File(System.getProperty("java.home"), "lib/security/cacerts").inputStream().use { store.load(it, null) }
        store.setCertificateEntry("stub-servers", StubServers.certificate())
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trust.init(store)
        val tls = SSLContext.getInstance("TLS")
        tls.init(null, trust.trustManagers, null)
        SSLContext.setDefault(tls)
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.socketFactory)
    }

    /** The partner SDK keeps process-wide singletons; a new process (the next test) starts without them. */
    fun endProcess() {
        RPCManager.INSTANCE = RPCManager()
        BarcodeManager.instance = BarcodeManager()
        val uninitialized = Class.forName("app.logging.UninitializedLoginManager").getDeclaredConstructor()
        uninitialized.isAccessible = true
        LoginManager.instance = uninitialized.newInstance() as LoginManager
    }

    /** Runs the main looper for a while, letting the network threads answer in between. */
    fun pump(millis: Long = 300) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }

    /** Draws the activity's frames for a second of the device's time, as the display would, so that scroll and drawer animations run. */
    fun frames(activity: Activity, count: Int = 60) {
        val root = activity.window.decorView
        val canvas = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
            root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), android.graphics.Bitmap.Config.ARGB_8888))
        repeat(count) {
            root.draw(canvas)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
    }

    /** Pumps until the condition holds, for at most timeoutMillis; returns whether it held. */
    fun until(timeoutMillis: Long = 10000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < end) {
            if (condition()) return true
            pump(100)
        }
        return condition()
    }

    /** Launches SplashActivity as the launcher does (with a deep link's data, if any) and follows it to MainActivity. */
    fun startApp(data: Uri? = null): MainActivity {
        val launch = Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
        if (data != null) launch.setAction(Intent.ACTION_VIEW).setData(data)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (app.nextStartedActivity != null) continue  // what an earlier run left started
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        var next: Intent? = null
        check(until(20000) {
            next = shadowOf(splash).nextStartedActivity
            next != null && next!!.component?.className == MainActivity::class.java.name
        }) { "SplashActivity did not go on" }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().visible().get()
        pump(1500)
        return main
    }

    /** The texts of the views on screen, in layout order. */
    fun texts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown || !v.getGlobalVisibleRect(android.graphics.Rect())) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    /** The fragment on top: the last one stacked over the tabs, else the one of the tab on screen. */
    fun topFragment(activity: FragmentActivity): Fragment? {
        val fm = activity.supportFragmentManager
        val pager = activity.findViewById<androidx.viewpager2.widget.ViewPager2>(jp.co.garnetia.R.id.main_pager)
        return fm.fragments.lastOrNull { it.isVisible && it.id in setOf(jp.co.garnetia.R.id.over_view, jp.co.garnetia.R.id.sub_contents_container) }
            ?: fm.findFragmentByTag("f" + pager.currentItem)
    }
}
