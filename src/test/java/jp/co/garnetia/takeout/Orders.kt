package jp.co.garnetia.takeout

import android.net.Uri
import android.util.SparseArray
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import jp.co.garnetia.MainActivity
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.fragment.QrCodeReaderFragment
import jp.co.garnetia.util.CommonUtil
import org.robolectric.Shadows.shadowOf
import start.Host
import stub.StubServers
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalTime

/** Shared steps of the takeout, delivery and smartphone-order tests. */
object Orders {
    private const val EMAIL = "hana@example.com"
    private const val PASSWORD = "Sushi2024a"

    /**
     * A member who signed in and agreed to the terms of the day on an earlier run: the stand-in's
     * account and consent, and the tokens and agreed version the app kept. Returns the member id.
     */
    fun signedIn(servers: StubServers): Int {
        val id = servers.api().addAccount(EMAIL, PASSWORD, "Hana")
        val token = request("v1/customer/accesstoken", "email=$EMAIL&password=$PASSWORD", null)
        val access = token["access_token"].asString
        request("v1/customer/consent/create", "terms_version=${servers.api().termsVersion}", access)
        val prefs = SharedPrefsProvider.kuraPreference
        prefs.accessToken = access
        prefs.refreshToken = token["refresh_token"].asString
        prefs.accessTokenExpire = CommonUtil.getTokenExpires(token["expires_in"].asInt)
        prefs.localAutoGuideAgreementVersion = servers.api().termsVersion
        return id
    }

    /** The terms version the stand-in holds as the member's consent (GET v1/customer/consent). */
    fun consentedVersion(): String? =
        request("v1/customer/consent", null, SharedPrefsProvider.kuraPreference.accessToken)["consent"].asJsonObject["terms_version"].asString

    private fun request(path: String, form: String?, bearer: String?): JsonObject {
        val c = URL("http://127.0.0.1:18081/$path").openConnection() as HttpURLConnection
        if (bearer != null) c.setRequestProperty("Authorization", "Bearer $bearer")
        if (form != null) {
            c.requestMethod = "POST"
            c.doOutput = true
            c.outputStream.use { it.write(form.toByteArray()) }
        }
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    }

    /** The shop takes smartphone orders from 00:00 to 23:59 (the stand-in checks the hours); waits out 23:59. */
    fun openAllDay(servers: StubServers, shopId: Int) {
        servers.api().updateShop(shopId, "open", "00:00")
        servers.api().updateShop(shopId, "close", "23:59")
        while (LocalTime.now() >= LocalTime.of(23, 59)) Thread.sleep(1000)
    }

    /** The fragment of this type on screen (the last one added). */
    inline fun <reified T> MainActivity.shown(): T = supportFragmentManager.fragments.filterIsInstance<T>().last()

    inline fun <reified T> MainActivity.isShown() = supportFragmentManager.fragments.any { it is T && it.isResumed }

    fun MainActivity.tap(id: Int) {
        findViewById<View>(id).performClick()
        Host.pump(1000)
    }

    /** The page finished loading, as the WebView reports it; returns the script the app ran on it. */
    fun finish(web: WebView, url: String = shadowOf(web).lastLoadedUrl): String? {
        shadowOf(web).webViewClient.onPageFinished(web, url)
        return shadowOf(web).lastEvaluatedJavascript
    }

    /** The page navigates to url (a link or the page's own call into the app). */
    fun navigate(web: WebView, url: String) = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

    /** The camera is absent: the reader's detector hands its processor this decoded QR text, as for a frame. */
    @Suppress("UNCHECKED_CAST")
    fun QrCodeReaderFragment.scan(text: String) {
        fun field(o: Any, type: Class<*>): Any {
            var c: Class<*>? = o.javaClass
            while (c != null) {
                c.declaredFields.firstOrNull { type.isAssignableFrom(it.type) }?.let { it.isAccessible = true; return it.get(o)!! }
                c = c.superclass
            }
            error("no ${type.name} in ${o.javaClass}")
        }
        val camera = field(this, com.google.android.gms.vision.CameraSource::class.java)
        val detector = field(field(camera, Class.forName("com.google.android.gms.vision.CameraSource\$zzb")), Detector::class.java)
        val processor = field(detector, Detector.Processor::class.java) as Detector.Processor<Barcode>
        val code = Barcode().apply { rawValue = text; displayValue = text }
        processor.receiveDetections(Detector.Detections(SparseArray<Barcode>().apply { put(0, code) }, Frame.Metadata(), true))
        Host.pump(1500)
    }
}
