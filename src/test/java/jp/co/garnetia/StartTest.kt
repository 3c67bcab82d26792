/*
 * Checks a fresh start: after the splash, the main pager rests on its first page with HomeFragment
 * resumed, and each of the three downloaded configs has been written to the app's files directory.
 */
package jp.co.garnetia

import androidx.viewpager2.widget.ViewPager2
import jp.co.garnetia.fragment.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import start.Host

class StartTest : AppTest() {
    @Test
    fun splashLoadsConfigsAndOpensHomeTab() {
        Host.prepare()
        val main = Host.startApp()
        assertEquals(0, main.findViewById<ViewPager2>(R.id.main_pager).currentItem)
        assertTrue(main.supportFragmentManager.fragments.any { it is HomeFragment && it.isResumed })
        // the three config downloads were kept (ConfigHelper)
        assertTrue(main.getFileStreamPath("kuraconfig.json").exists())
        assertTrue(main.getFileStreamPath("appConfig.json").exists())
        assertTrue(main.getFileStreamPath("appPopupShoplist.json").exists())
    }
}
