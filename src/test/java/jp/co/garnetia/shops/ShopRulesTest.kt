/*
 * Checks shop-search rules in two ways: through the running app, and by calling the sorting and
 * notice-window code directly. The first two tests go through Shops.prepare, Host.startApp and
 * Shops.openSearch, then read the nearest-shop list to see which list the app falls back to when
 * location is refused or switched off. The last two tests need no running app. One sorts shops
 * with SearchFragment's comparator when distances are equal; the other hands ShopDialogHelper a
 * notice whose display window opens at noon.
 */
package jp.co.garnetia.shops

import android.Manifest
import android.content.pm.PackageManager
import android.location.LocationManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.gson.Gson
import jp.co.garnetia.AppTest
import jp.co.garnetia.fragment.SearchFragment
import jp.co.garnetia.helper.ShopDialogHelper
import jp.co.garnetia.model.api.Shop
import jp.co.garnetia.model.api.ShopDialogResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Host
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Collections
import java.util.Random

class ShopRulesTest : AppTest() {
    @Test
    fun locationRefusedListsShopsAroundTheDefaultPoint() {
        Shops.prepare(grantLocation = false)
        val main = Host.startApp()
        val list = Shops.openSearch(main, waitForList = false)
        Host.pump()
        // lastRequestedPermission holds the request the activity made. Its requestCode and
        // permission array are passed back unchanged, so the app's result handler sees a denial in
        // the same form the system would give it.
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0])
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // The adapter is null or has no items until the fallback search answers, so the first name
        // is read only once rows exist.
        Host.until { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals("Shop Sakae", Shops.names(list).first()) // nearest to 36.752576, 136.997487
    }

    @Test
    fun locationServicesOffShowTheDialogAndShopsAroundTheDefaultPoint() {
        Shops.prepare()
        val lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        // Both providers are switched off after Shops.prepare has enabled GPS, which leaves the
        // app no location source and brings up the errorGpsServiceUnavailable dialog.
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) shadowOf(lm).setProviderEnabled(provider, false)
        val main = Host.startApp()
        val list = Shops.openSearch(main)
        val alert = main.supportFragmentManager.findFragmentByTag("errorGpsServiceUnavailable") as DialogFragment
        assertEquals("Location services are not available.", alert.requireDialog().findViewById<TextView>(android.R.id.message).text.toString())
        assertEquals("Shop Sakae", Shops.names(list).first())
    }

    @Test
    fun nearestSortTakesTwoShopsAtOneSpot() {
        // 40 shops, two of them at one spot (as the sameLocation pairs are): the comparator that never
        // answered 0 made TimSort throw "Comparison method violates its general contract!"
        val random = Random(1054)
        // Distances are random whole numbers below 1000 from a fixed seed, so every run sorts the
        // same list.
        val shops = MutableList(40) { Shop().apply { id = it; distance = random.nextInt(1000).toFloat() } }
        // Copying the last distance into the first makes at least one tie certain among the forty
        // values. The sort must still finish and leave the distances in ascending order.
        shops[0].distance = shops[39].distance
        // ShopComparator is an inner class, so a SearchFragment instance is created only to build
        // it.
        Collections.sort(shops, SearchFragment().ShopComparator())
        assertEquals(shops.map { it.distance }.sorted(), shops.map { it.distance })
    }

    @Test
    fun displayWindowOpeningAtNoonIsClosedBeforeNoon() {
        // "hh" read 12:00 as 00:00, so in the morning (Tokyo) a notice starting at noon showed at once.
        val now = ZonedDateTime.now(ZoneId.of("Asia/Tokyo")).toLocalDateTime()
        var noon = now.toLocalDate().atTime(12, 0)
        // At noon or later in Tokyo, tomorrow's noon is used, so the window always opens in the
        // future; at 15:00, for example, it opens 21 hours later.
        if (!noon.isAfter(now)) noon = noon.plusDays(1)
        val f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        // Only shop_id and the two datetimes are set. The end lies one day after the start, so
        // only the not-yet-reached start can make filterTime answer false.
        val dialog = Gson().fromJson("""{"shop_id": "1002", "display_start_datetime": "${noon.format(f)}",
            "display_end_datetime": "${noon.plusDays(1).format(f)}"}""", ShopDialogResponse.ShopDialog::class.java)
        assertFalse(ShopDialogHelper().filterTime(dialog))
    }
}
