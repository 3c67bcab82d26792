/*
 * Checks how the app loads its remote configs at start. The splash downloads them from the stub
 * server and saves them as files, and KuraApplication reads timeouts and dialog data back from
 * what was saved. The middle test skips the start and hands parsed responses straight to
 * setConfigsResponse.
 */
package jp.co.garnetia.core

import com.google.gson.Gson
import jp.co.garnetia.AppTest
import jp.co.garnetia.model.api.AppConfigsResponse
import jp.co.garnetia.util.KuraApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import start.Host

class ConfigsTest : AppTest() {
    @Test
    fun splashSavesTheThreeConfigsAndReadsThemBack() {
        val servers = Host.prepare()
        // One URL gets its own 45-second timeout, and every other URL falls back to the default of
        // 20.
        servers.api().setConfigs("""{"timeout":{"default":20,"config":[{"url":"v1/shop/detail","sec":45}]},"send_logs":{"default":true,"config":[]}}""")
        val main = Host.startApp()
        val app = main.application as KuraApplication
        assertTrue(main.getFileStreamPath("kuraconfig.json").readText().contains("v1/shop/detail"))
        assertEquals(45L, KuraApplication.getTimeoutSec("v1/shop/detail"))
        assertEquals(20L, KuraApplication.getTimeoutSec("v1/reservation/history"))
        // This title and this shop are not set in the test, so they come from what the stub server
        // serves by default.
        assertEquals("Shareholder tickets", app.informationResponse.configs.kabuTicketAlertModal.title)
        assertEquals("1003", app.shopDialogResponse.shopList.single().shopId)
    }

    @Test
    fun timeoutFallsBackToTheDefaultThenToOkHttpsOwn() {
        val app = RuntimeEnvironment.getApplication() as KuraApplication
        fun configs(json: String) = app.setConfigsResponse(Gson().fromJson(json, AppConfigsResponse::class.java))
        // An entry without sec falls back to the default, 25.
        configs("""{"configs":{"timeout":{"default":25,"config":[{"url":"v1/shop/detail"}]}}}""")
        assertEquals(25L, KuraApplication.getTimeoutSec("v1/shop/detail"))
        configs("""{"configs":{"timeout":{"config":[{"url":"v1/shop/detail","sec":45}]}}}""")
        // With neither a matching URL nor a default, 0 comes back, which the test name reads as
        // leaving OkHttp's own timeout in place.
        assertEquals(0L, KuraApplication.getTimeoutSec("v1/shop/search"))
    }

    @Test
    fun aBrokenDownloadKeepsTheCachedCopyAndAChangedKabuAlertShowsAgain() {
        val servers = Host.prepare()
        val app = RuntimeEnvironment.getApplication() as KuraApplication
        // what an earlier run left behind
        app.getFileStreamPath("appPopupShoplist.json").writeText("""{"shoplist":[{"shop_id":"1001","title":"Cached"}]}""")
        app.getFileStreamPath("appConfig.json").writeText(
            """{"configs":{"kabuTicketAlertModal":{"title":"Old","text":"t","imageUrl":"u","imageHookUrl":"h"}}}""")
        // The flag starts off, so seeing it switched back on proves that the changed alert reset
        // it.
        prefs.shouldShowKabuTicketAlert = false
        // An HTML page stands where JSON is expected, so the download cannot be used and the
        // cached shop list must stay.
        servers.setStaticFile("appPopupShoplist.json", "<html>busy</html>")
        Host.startApp()
        assertEquals("Cached", app.shopDialogResponse.shopList.single().title)
        // The served alert title differs from the cached "Old", and that difference is what
        // switches the flag back on.
        assertEquals("Shareholder tickets", app.informationResponse.configs.kabuTicketAlertModal.title)
        assertTrue(prefs.shouldShowKabuTicketAlert)
    }
}
