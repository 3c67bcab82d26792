package jp.co.garnetia

import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import jp.co.garnetia.fragment.HomeFragment
import jp.co.garnetia.fragment.LoginFragment
import jp.co.garnetia.fragment.NavigationNotloginFragment
import jp.co.garnetia.fragment.NoticeFragment
import jp.co.garnetia.fragment.SearchFragment
import jp.co.garnetia.fragment.kabu.KabuTicketListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import start.Host

/**
 * Presses the bottom bar's buttons and the menu button on a logged-out start and checks which
 * screen comes up.
 */
class TabsTest : AppTest() {
    /**
     * A fragment only counts when it is resumed and its view is on screen, not merely held by the
     * fragment manager.
     */
    private fun MainActivity.shown(type: Class<out Fragment>) =
        supportFragmentManager.fragments.any { type.isInstance(it) && it.isResumed && it.view?.isShown == true }

    @Test
    fun eachTabButtonShowsItsScreen() {
        Host.prepare()
        val main = Host.startApp()
        val pager = main.findViewById<ViewPager2>(R.id.main_pager)
        val tabs = listOf(R.id.search_button to SearchFragment::class.java, R.id.coupons_button to KabuTicketListFragment::class.java,
            R.id.notice_button to NoticeFragment::class.java, R.id.home_button to HomeFragment::class.java)
        // Each button is pressed in turn and the test waits until its screen shows before pressing
        // the next.
        for ((button, screen) in tabs) {
            main.findViewById<android.view.View>(button).performClick()
            assertTrue(screen.simpleName, Host.until { main.shown(screen) })
        }
        // Home was pressed last, so the pager is expected back on its first page.
        assertEquals(0, pager.currentItem)
        // logged out, the schedule tab asks for login instead
        main.findViewById<android.view.View>(R.id.schedule_button).performClick()
        // The schedule button brings up the login screen and leaves the pager where it was.
        assertTrue(Host.until { main.shown(LoginFragment::class.java) })
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun menuButtonOpensTheDrawerLoggedOut() {
        Host.prepare()
        val main = Host.startApp()
        main.findViewById<android.view.View>(R.id.menu_button).performClick()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Draws frames so the drawer's opening animation runs to its end; without them
        // isDrawerOpen would still be false.
        Host.frames(main)
        assertTrue(drawer.isDrawerOpen(main.findViewById<android.view.View>(R.id.navigation_view)))
        // The drawer holds the menu for a user who is not logged in.
        assertTrue(Host.until { main.shown(NavigationNotloginFragment::class.java) })
    }
}
