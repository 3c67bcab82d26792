/*
 * Drives the shop screens end to end against the servers set up by Shops.prepare. It covers the
 * nearest-shop list and name search, the shop popup, the detail page and its map, adding and
 * removing a favourite, a favourite row's delivery state, and the notices shown when a shop is
 * tapped. Each test starts the app fresh and reaches shops through Shops.openSearch or the
 * schedule tab. It waits with Host.until wherever views fill in only after the server answers. The
 * favourite tests log in by calling the API client and UserHelper directly.
 */
package jp.co.garnetia.shops

import android.view.View
import android.widget.SearchView
import android.widget.TableLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.MapView
import com.google.gson.JsonParser
import jp.co.garnetia.AppTest
import jp.co.garnetia.awayAndBack
import jp.co.garnetia.tapRow
import jp.co.garnetia.R
import jp.co.garnetia.adapter.NearestShopAdapter
import jp.co.garnetia.adapter.ShopsAdapter
import jp.co.garnetia.fragment.AlertDialogFragment
import jp.co.garnetia.fragment.ReservationFragment
import jp.co.garnetia.fragment.reservationStatus.ReservationStatusFragment
import jp.co.garnetia.fragment.SearchClickFragment
import jp.co.garnetia.fragment.ShopDetailFragment
import jp.co.garnetia.fragment.ShopDialogFragment
import jp.co.garnetia.fragment.ShopMapFragment
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.shops.Shops.v
import jp.co.garnetia.view.LoopViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import start.Host

class ShopsTest : AppTest() {
    @Test
    fun nearestShopsAroundTheDeviceInDistanceOrder() {
        Shops.prepare()
        val main = Host.startApp()
        val list = Shops.openSearch(main)
        val adapter = list.adapter as NearestShopAdapter
        val shops = (0 until adapter.itemCount).map { adapter.getShopItem(it)!! }
        // The first three names follow distance from the prepared point beside shop 1002. The next
        // assertion checks that the whole list, not only these three, is in ascending order.
        assertEquals(listOf("Shop Shibuya", "Shop Shinjuku", "Shop Ginza"), shops.take(3).map { it.name })
        assertEquals(shops.map { it.distance }.sorted(), shops.map { it.distance })
        // Host.texts gathers the texts on screen, and "0.2" is the distance text expected for the
        // nearest shop.
        assertTrue(Host.texts(main).containsAll(listOf("Shop Shibuya", "0.2")))
    }

    @Test
    fun searchByShopName() {
        Shops.prepare()
        val main = Host.startApp()
        Shops.openSearch(main)
        val search = main.findViewById<SearchView>(R.id.sv_input_search)
        val results = main.findViewById<RecyclerView>(R.id.search_result_recycler_view)
        // mItemList is read afresh on each call, so every check sees the result of the latest
        // query.
        fun found() = (results.adapter as ShopsAdapter).mItemList.map { it.name }
        search.performClick()
        // With submit false the query only changes the text, and the results list follows that
        // text as it changes.
        search.setQuery("Shi", false)
        Host.pump()
        assertEquals(View.VISIBLE, results.visibility)
        assertEquals(listOf("Shop Shibuya", "Shop Shinjuku"), found())
        search.setQuery("shi", false) // Realm's contains is case-sensitive: no match
        Host.pump()
        // An empty result hides the list rather than leaving an empty list on screen.
        assertEquals(View.GONE, results.visibility)
        assertEquals(emptyList<String>(), found())
        search.setQuery("Ginza", false)
        Host.pump()
        tapRow(results, 0) // picking a result empties and hides the list and clears the query
        Host.pump()
        assertEquals(View.GONE, results.visibility)
        assertEquals("", search.query.toString())
    }

    @Test
    fun shopPopupThenDetailAndItsMap() {
        Shops.prepare()
        val main = Host.startApp()
        tapRow(Shops.openSearch(main), 0)
        val popup = Shops.top<SearchClickFragment>(main)
        assertEquals("Shop Shibuya", popup.v<TextView>(R.id.tv_shop_name).text.toString())
        val time = popup.v<View>(R.id.ll_reservation_time_wrapper)
        // Depending on the server's answer for the current time, the popup shows either the
        // nearest reservation time or the closed notice. The test accepts either and keeps the
        // time only when it is shown.
        assertTrue(Host.until { time.isShown || popup.v<View>(R.id.ll_reservation_close_wrapper).isShown })
        val nearest = if (time.isShown) popup.v<TextView>(R.id.tv_reservation_time).text.toString() else null
        if (nearest != null) assertTrue(nearest.matches(Regex("\\d\\d:\\d\\d")))
        // The takeout message must contain a time of the form 9:30, one digit, a colon and two
        // digits.
        assertTrue(Host.until { popup.v<TextView>(R.id.tv_takeout_message).text.contains(Regex("\\d:\\d\\d")) })
        assertFalse(main.supportFragmentManager.fragments.any { it is ShopDialogFragment }) // no notice for 1002

        popup.v<View>(R.id.iv_btn_details).performClick()
        val detail = Shops.top<ShopDetailFragment>(main)
        val banners = detail.v<LoopViewPager>(R.id.shop_banner_viewPager)
        // Notes and banners arrive with the detail answer, so both are waited for before any other
        // field is read.
        assertTrue(Host.until { detail.v<TextView>(R.id.tv_shop_notes).text.isNotEmpty() && banners.adapter != null })
        assertEquals("Shop Shibuya", detail.v<TextView>(R.id.tv_shop_name).text.toString())
        assertEquals("2-1 Dogenzaka, Shibuya-ku, Tokyo", detail.v<TextView>(R.id.tv_address_body).text.toString())
        assertEquals("03-0000-1002", detail.v<TextView>(R.id.tv_phone_num).text.toString())
        // The expected counts come from shop 1002's data: one opening-hours row, two item rows and
        // two banners.
        assertEquals(1, detail.v<TableLayout>(R.id.tl_shop_open_text_body).childCount)
        assertEquals(2, detail.v<TableLayout>(R.id.tl_common_item_list_body).childCount)
        assertEquals(2, banners.realCount)
        assertTrue(Host.until { detail.v<View>(R.id.ll_shop_reserve_status_today).isShown || detail.v<View>(R.id.ll_shop_reserve_status_nextday).isShown })
        // The detail's today balloon must show the same time the popup showed, so both screens
        // read the same nearest slot.
        if (nearest != null) assertEquals(nearest, detail.v<TextView>(R.id.tv_balloon_today_time).text.toString())
        assertTrue(Host.until { detail.v<View>(R.id.ll_shop_reserve_status_takeout).isShown && detail.v<View>(R.id.ll_shop_reserve_status_delivery).isShown })

        detail.v<View>(R.id.iv_btn_shop_map).performClick()
        assertNotNull(Shops.top<ShopMapFragment>(main).v<MapView>(R.id.shop_map))
    }

    @Test
    fun favouriteAddedAndRemovedFromTheDetail() {
        val servers = Shops.prepare()
        servers.api().addAccount("hanako@example.com", "Passw0rd1", "Hanako")
        val main = Host.startApp()
        // what the login screen does with the answer of v1/customer/accesstoken
        val login = KuraApiHelper_.getInstance_(main).getAccessToken("hanako@example.com", "Passw0rd1").execute().body()!!
        // onLogin stores the token answer together with the credentials, which is the state the
        // login screen leaves behind. Host.pump then lets the work it starts run.
        UserHelper_.getInstance_(main).onLogin(login, "hanako@example.com", "Passw0rd1")
        Host.pump()
        tapRow(Shops.openSearch(main), 0)
        val popup = Shops.top<SearchClickFragment>(main)
        Host.until { popup.v<TextView>(R.id.tv_shop_name).text.isNotEmpty() }  // the popup has its answers
        // The extra pump gives the popup time to settle before the detail button is tapped.
        Host.pump(500)
        popup.v<View>(R.id.iv_btn_details).performClick()
        val detail = Shops.top<ShopDetailFragment>(main)
        assertTrue(Host.until { detail.v<TextView>(R.id.tv_shop_notes).text.isNotEmpty() })
        // myShop reads the push server's registration under a fixed key and returns its
        // json_value.my_shop as JSON text. It returns null while nothing is registered.
        fun myShop() = servers.push().getRegistration("5f3c0d2a9b8e7a61")
            ?.let { JsonParser.parseString(it).asJsonObject["json_value"].asJsonObject["my_shop"].toString() }

        detail.v<View>(R.id.iv_btn_shop_fav).performClick()
        // The favourite shows up in the push registration, where my_shop becomes a JSON array
        // holding "1002".
        assertTrue(Host.until { myShop() == "[\"1002\"]" })
        // The same tap also leaves an AlertDialogFragment among the fragments.
        assertTrue(main.supportFragmentManager.fragments.any { it is AlertDialogFragment })

        // the favourites list of "easy reservation" (schedule tab), and from its row the detail again
        main.findViewById<View>(R.id.schedule_button).performClick()
        Shops.top<ReservationStatusFragment>(main).v<View>(R.id.iv_btn_easy_reservation).performClick()
        val favorites = Shops.top<ReservationFragment>(main).v<RecyclerView>(R.id.rv_favorite_list)
        assertTrue(Host.until { favorites.findViewHolderForAdapterPosition(0) != null })
        // The list holds only the shop just favourited, so it has exactly one row.
        assertEquals(1, favorites.adapter!!.itemCount)
        val name = favorites.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.favoriteShopName)
        assertEquals("Shop Shibuya", name.text.toString())
        // Tapping the row's shop name opens the detail again. The star tapped there removes the
        // favourite, and my_shop becomes an empty array.
        name.performClick()
        val again = Shops.top<ShopDetailFragment>(main)
        assertTrue(Host.until { again.v<TextView>(R.id.tv_shop_notes).text.isNotEmpty() })
        again.v<View>(R.id.iv_btn_shop_fav).performClick()
        assertTrue(Host.until { myShop() == "[]" })
    }

    @Test
    fun favouriteRowOfAShopClosedAllWeekTakesDeliveryAgainOnceItOpens() {
        val servers = Shops.prepare()
        servers.api().addAccount("hanako@example.com", "Passw0rd1", "Hanako")
        servers.api().addFavorite("hanako@example.com", 1002)
        // Days 1 to 7 are all set as holidays, so the favourite shop is closed on every day of the
        // week.
        servers.api().updateShop(1002, "holidays", (1..7).toList())
        val main = Host.startApp()
        val login = KuraApiHelper_.getInstance_(main).getAccessToken("hanako@example.com", "Passw0rd1").execute().body()!!
        UserHelper_.getInstance_(main).onLogin(login, "hanako@example.com", "Passw0rd1")
        Host.pump()
        main.findViewById<View>(R.id.schedule_button).performClick()
        Shops.top<ReservationStatusFragment>(main).v<View>(R.id.iv_btn_easy_reservation).performClick()
        val favorites = Shops.top<ReservationFragment>(main).v<RecyclerView>(R.id.rv_favorite_list)
        fun row() = favorites.findViewHolderForAdapterPosition(0)?.itemView
        // For a shop closed all week, the row shows its delivery area but disables it.
        assertTrue(Host.until { row()?.findViewById<View>(R.id.bottomDeliveryLayout)?.visibility == View.VISIBLE })
        assertFalse(row()!!.findViewById<View>(R.id.bottomDeliveryLayout).isEnabled)

        // back in the app, the favourites are read anew into the same rows
        servers.api().updateShop(1002, "holidays", emptyList<Int>())
        // The rows are re-read from the server into the same RecyclerView, so row() sees the new
        // holidays without the screen being reopened.
        awayAndBack(main)
        // With no holidays left, the delivery time container shows and the delivery area is
        // enabled again.
        assertTrue(Host.until { row()?.findViewById<View>(R.id.deliveryTimeContainerLayout)?.visibility == View.VISIBLE })
        assertTrue(row()!!.findViewById<View>(R.id.bottomDeliveryLayout).isEnabled)
    }

    @Test
    fun shopDialogsOfTheShopOrOfEveryShop() {
        val servers = Shops.prepare()
        // The notice list is replaced. Shop 1002's notice has ended, shop 1003 has a running
        // notice, and the 99999 entry is the every-shop notice the test expects for a shop without
        // a running notice of its own.
        servers.setStaticFile("appPopupShoplist.json", """{"shoplist": [
            {"shop_id": "1002", "title": "Ended", "display_start_datetime": "2024-01-01 00:00:00", "display_end_datetime": "2024-12-31 23:59:59"},
            {"shop_id": "1003", "title": "Closed on Wednesdays", "display_start_datetime": "2024-01-01 00:00:00", "display_end_datetime": "2099-12-31 23:59:59"},
            {"shop_id": "99999", "title": "For every shop", "display_start_datetime": "2024-01-01 00:00:00", "display_end_datetime": "2099-12-31 23:59:59"}]}""")
        val main = Host.startApp()
        val list = Shops.openSearch(main)
        tapRow(list, 1) // Shop Shinjuku, 1003: its own notice
        // A shop with its own running notice shows that notice, not the every-shop one.
        assertEquals("Closed on Wednesdays", Shops.top<ShopDialogFragment>(main).v<TextView>(R.id.shop_dialog_title).text.toString())
        Shops.top<ShopDialogFragment>(main).v<View>(R.id.btn_close_modal).performClick()
        Host.pump()
        // Closing the notice leaves the shop popup open. The popup must be closed too, and the
        // assertion checks that neither remains before the next row is tapped.
        Shops.top<SearchClickFragment>(main).v<View>(R.id.iv_btn_close).performClick()
        Host.pump()
        assertFalse(main.supportFragmentManager.fragments.any { it is ShopDialogFragment || it is SearchClickFragment })
        tapRow(list, 0) // Shop Shibuya, 1002: its notice has ended, so the every-shop one
        assertEquals("For every shop", Shops.top<ShopDialogFragment>(main).v<TextView>(R.id.shop_dialog_title).text.toString())
    }
}
