/*
 * Checks the difference update of the stored shop list. When the main screen returns, only shops
 * changed since the stored targetDatetime are fetched, and they are removed from or updated in the
 * local store.
 */
package jp.co.garnetia.core

import jp.co.garnetia.AppTest
import jp.co.garnetia.helper.RealmHelper_
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import start.Host

class ShopListTest : AppTest() {
    @Test
    fun theDifferenceUpdateRemovesAndChangesStoredShops() {
        val api = Host.prepare().api()
        val main = Host.startApp()
        val shops = RealmHelper_.getInstance_(main, null)
        val stored = shops.allShop.size
        assertNotNull(shops.getShop(1002))
        val since = prefs.targetDatetime
        Thread.sleep(1100) // the server's datetime counts whole seconds
        // The test expects kbn 3 to remove shop 1002 from the store, while the name change only
        // updates 1001.
        api.updateShop(1002, "kbn", 3)
        api.updateShop(1001, "name", "Shop Ginza Central")
        leaveAndReturn(main)
        assertTrue(Host.until { shops.getShop(1002) == null })
        assertEquals(stored - 1, shops.allShop.size)
        assertEquals("Shop Ginza Central", shops.getShopName(1001))
        assertEquals(listOf(1001), shops.searchShopNames("Central").map { it.id })
        // A successful update moves the stored since-time forward.
        assertTrue(prefs.targetDatetime > since)
    }
}
