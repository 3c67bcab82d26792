/*
 * Checks the dialogs a start can show: the published home modal, the terms and address prompts for
 * a member, the update offer from a newer version, and the sorry page during maintenance.
 */
package jp.co.garnetia.home

import android.view.View
import jp.co.garnetia.AppTest
import jp.co.garnetia.R
import jp.co.garnetia.pressDialog
import jp.co.garnetia.fragment.AutoGuideAgreementDialogFragment
import jp.co.garnetia.fragment.EmailRegistrationPromptDialogFragment
import jp.co.garnetia.fragment.InformationDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import start.Host
import java.io.File

class DialogsTest : AppTest() {
    /** appConfig.json with the home modal published. */
    private fun publishHomeModal(servers: stub.StubServers) = servers.setStaticFile("appConfig.json",
        File("stubs/server/stub/appConfig.json").readText().replace("home-modal-1.png\"}], \"isPublished\": 0", "home-modal-1.png\"}], \"isPublished\": 1"))

    @Test
    fun theHomeModalShowsAtStart() {
        val servers = Host.prepare()
        publishHomeModal(servers)
        val main = Host.startApp()
        assertTrue(Host.until { Steps.top<InformationDialogFragment>(main) != null })
        Steps.click(main, R.id.btn_close_modal)
        assertNull(Steps.top<InformationDialogFragment>(main))
    }

    @Test
    fun aMemberOfTheAppsOwnIdsIsAskedForAnEmailAddressBeforeTheHomeModal() {
        val servers = Host.prepare()
        publishHomeModal(servers)
        servers.api().addAccount(Steps.LOGIN, "pass1234", "Taro")
        Steps.login(Host.startApp())
        // the next start asks for the terms first; the terms page's script enables the button at its end
        var main = Host.startApp()
        assertTrue(Host.until { Steps.top<AutoGuideAgreementDialogFragment>(main) != null })
        // The bridge method is called by hand because no page script runs in this test.
        AutoGuideAgreementDialogFragment.WebAppInterface(Steps.top(main)!!).btnEnabled()
        Host.pump()
        Steps.click(main, R.id.btn_auto_guide_agreement)
        main = Host.startApp()
        assertTrue(Host.until { Steps.top<EmailRegistrationPromptDialogFragment>(main) != null })
        // On this start, the address prompt takes the home modal's place.
        assertNull(Steps.top<InformationDialogFragment>(main))
    }

    @Test
    fun aNewerVersionOnTheMonitoringServerOffersTheUpdate() {
        val servers = Host.prepare()
        // A newest version of 99.0.0 is above the app's own version, so the update dialog appears.
        servers.setAppVersions(null, "99.0.0")
        val main = Host.startApp()
        pressDialog(main, "updateApplication")
        // Pressing the dialog's button starts a view of the store review address.
        assertEquals(main.getString(R.string.url_review), shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun maintenanceShowsTheSorryPageAndStopsTheLogin() {
        val servers = Host.prepare()
        servers.setMaintenance(true)
        val main = Host.startApp()
        assertTrue(Host.until { main.findViewById<View>(R.id.ll_sorry_page).visibility == View.VISIBLE })
        // While the API is down, the gallery is hidden, and the drawer's login item opens the
        // apiIsNotAlive dialog instead of the login screen.
        assertEquals(View.GONE, main.findViewById<View>(R.id.ll_gallery).visibility)
        Steps.drawer(main, R.id.menu_login)
        assertNotNull(main.supportFragmentManager.findFragmentByTag("apiIsNotAlive"))
    }
}
