/*
 * Checks the notices tab and the notice detail: the unread badge counts down as notices are read,
 * the detail loads the push's page from the local notice server, and a restored app after process
 * death opens on home without the detail.
 */
package jp.co.garnetia.home

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import jp.co.garnetia.MainActivity
import jp.co.garnetia.AppTest
import jp.co.garnetia.tapRow
import jp.co.garnetia.R
import jp.co.garnetia.fragment.NoticeDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import start.Host

class NoticeTest : AppTest() {
    @Test
    fun noticesTabListsTheNoticesAndTheBadgeFollowsTheReadIds() {
        val servers = Host.prepare()
        servers.push().addPush(1, "Sale", "Half price")
        servers.push().addPush(1, "New shop", "Opening soon")
        val main = Host.startApp()
        val badge = main.findViewById<TextView>(R.id.badge_tab_notice)
        // Both pushes are unread, so the badge counts 2.
        assertTrue(Host.until { badge.text == "2" })
        Steps.click(main, R.id.notice_button)
        val list = main.findViewById<RecyclerView>(R.id.informarion_list_recycler_view)
        assertTrue(Host.until { list.adapter!!.itemCount == 2 })
        tapRow(list, 0)
        // Row 0 holds the push added last, New shop.
        assertEquals("New shop", Steps.top<NoticeDetailFragment>(main)!!.requireView().findViewById<TextView>(R.id.tv_ttl_news).text)
        // Opening the notice marks it read, and the badge drops by one.
        assertTrue(Host.until { badge.text == "1" })
        main.onBackPressed()
        Host.pump()
        // Back on the list, the read row's unread mark is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, list.layoutManager!!.findViewByPosition(0)!!.findViewById<View>(R.id.informationStatus).visibility)
    }

    @Test
    fun noticeDetailShowsThePageOfThePush() {
        val servers = Host.prepare()
        servers.push().addPush(1, "Menu", "See the page", "https://cdn.example/images/notice-menu.png", null, null, null)
        val main = Host.startApp()
        Steps.click(main, R.id.notice_button)
        val list = main.findViewById<RecyclerView>(R.id.informarion_list_recycler_view)
        assertTrue(Host.until { list.adapter!!.itemCount == 1 })
        tapRow(list, 0)
        val body = Steps.top<NoticeDetailFragment>(main)!!.requireView().findViewById<WebView>(R.id.wv_news_post_body)
        // get-push gives the body's address; the page comes from the notice server
        assertTrue(Host.until { body.visibility == View.VISIBLE && shadowOf(body).lastLoadedUrl != null })
        assertEquals("http://127.0.0.1:18084/images/notice-menu.png", shadowOf(body).lastLoadedUrl)
    }

    @Test
    fun theAppKilledOnANoticeComesBackOnItsHomeScreen() {
        val servers = Host.prepare()
        servers.push().addPush(1, "Sale", "Half price")
        val main = Host.startApp()
        Steps.click(main, R.id.notice_button)
        val list = main.findViewById<RecyclerView>(R.id.informarion_list_recycler_view)
        assertTrue(Host.until { list.adapter!!.itemCount == 1 })
        tapRow(list, 0)
        // the system ends the app while it is away, and brings it back with what it saved
        val saved = Bundle()
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        instrumentation.callActivityOnPause(main)
        instrumentation.callActivityOnStop(main)
        instrumentation.callActivityOnSaveInstanceState(main, saved)
        // Builds a new MainActivity from the old intent and the saved Bundle, as the system does
        // after ending the process.
        val again = Robolectric.buildActivity(MainActivity::class.java, main.intent).setup(saved).visible().get()
        Host.pump(1500)
        assertTrue(Host.texts(again).contains("Home"))
        // The restored app opens on Home and does not bring back the notice detail that was open.
        assertTrue(again.supportFragmentManager.fragments.none { it is NoticeDetailFragment })
    }
}
