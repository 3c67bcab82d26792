/*
 * Checks the home tab: banners loaded after start, the urgent notice strip and its detail, the
 * menu tiles, and the guide that leads to the tutorial. Each test starts from fresh stub servers
 * and drives the app through Steps.
 */
package jp.co.garnetia.home

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import jp.co.garnetia.AppTest
import jp.co.garnetia.R
import jp.co.garnetia.fragment.HowtoFragment
import jp.co.garnetia.fragment.NoticeDetailFragment
import jp.co.garnetia.fragment.TutorialFragment
import jp.co.garnetia.fragment.WebViewFragment
import jp.co.garnetia.view.LoopViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import start.Host

class HomeTabTest : AppTest() {
    @Test
    fun topAndGalleryBannersLoad() {
        Host.prepare()
        val main = Host.startApp()
        val top = main.findViewById<LoopViewPager>(R.id.viewPager)
        // the polling loads the top banners of v1/notification/banner-image once home is shown
        assertTrue(Host.until { top.realCount == 2 })
        // appConfig.json: the gallery lists the published banner only, and the single banner shows
        assertEquals(1, main.findViewById<RecyclerView>(R.id.banner_list_recycler_view).adapter!!.itemCount)
        assertTrue(main.findViewById<android.view.View>(R.id.iv_home_banner).isShown)
    }

    @Test
    fun emergencyNoticeOpensItsDetail() {
        val servers = Host.prepare()
        servers.push().addPush(1, "Sale", "Half price")
        // Only this second push, added with 2 as its first argument, is expected on the urgent
        // strip. Its id is kept to check the read list.
        val id = servers.push().addPush(2, "Closed", "Closed by the storm")
        val main = Host.startApp()
        assertTrue(Host.until { main.findViewById<TextView>(R.id.tv_urgent_ttl1).text == "Closed" })
        Steps.click(main, R.id.fl_urgent)
        val detail = Steps.top<NoticeDetailFragment>(main)!!
        assertEquals("Closed by the storm", detail.requireView().findViewById<TextView>(R.id.tv_news_post_body).text)
        // Opening the detail adds the notice to the read ids.
        assertTrue(jp.co.garnetia.util.InformationUtil_.getInstance_(main).readInfoIds.contains(id.toInt()))
    }

    @Test
    fun menuTilesOpenTheirScreens() {
        Host.prepare()
        val main = Host.startApp()
        Steps.click(main, R.id.iv_main_menu5)
        val menu = Steps.top<WebViewFragment>(main)!!
        // The web view's last loaded address must be the shop-menu URL.
        assertEquals(main.getString(R.string.url_shop_menu), shadowOf(menu.requireView().findViewById<android.webkit.WebView>(R.id.wv_contained_footer)).lastLoadedUrl)
        Steps.click(main, R.id.home_button)
        Steps.click(main, R.id.iv_main_menu1)
        // Tile 1 does not open a new screen; it switches the main pager to page 1.
        assertEquals(1, main.findViewById<ViewPager2>(R.id.main_pager).currentItem)
    }

    @Test
    fun howtoOpensTheTutorial() {
        Host.prepare()
        val main = Host.startApp()
        Steps.click(main, R.id.iv_guide)
        Steps.top<HowtoFragment>(main)!!
        Steps.click(main, R.id.btnGoTutorial)
        val tutorial = Steps.top<TutorialFragment>(main)!!.requireView()
        val pager = tutorial.findViewById<ViewPager>(R.id.viewPager)
        // The tutorial has eight pages. Index 7, the last one, shows the eighth paragraph, and its
        // finish button closes the tutorial.
        assertEquals(8, pager.adapter!!.count)
        pager.currentItem = 7
        Host.pump()
        assertEquals(main.getString(R.string.text_tutorial_paragraph8), tutorial.findViewById<TextView>(R.id.tv_dialog_text).text)
        tutorial.findViewById<android.view.View>(R.id.iv_btn_finish).performClick()
        Host.pump()
        assertEquals(null, Steps.top<TutorialFragment>(main))
    }
}
