/*
 * Set-up and lookup helpers for the shop tests. prepare must run before Host.startApp, because it
 * puts the location permission and a GPS fix in place before the app first asks for them.
 * openSearch drives the search tab to the nearest-shop list. names, top and v read that list and
 * the fragments on screen, waiting where the screen fills in later.
 */
package jp.co.garnetia.shops

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.garnetia.MainActivity
import jp.co.garnetia.allFragments
import jp.co.garnetia.R
import jp.co.garnetia.adapter.NearestShopAdapter
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Host
import stub.StubServers

object Shops {
    /** Shibuya, beside shop 1002 of data.json. */
    const val LAT = 35.658
    const val LNG = 139.7016

    /** Stand-in servers and, when granted, the location permission and a GPS fix. */
    fun prepare(grantLocation: Boolean = true, lat: Double = LAT, lng: Double = LNG): StubServers {
        val servers = Host.prepare()
        val app = RuntimeEnvironment.getApplication()
        // Without this grant the app has to request the permission at run time, and ShopRulesTest
        // answers that request with a denial.
        if (grantLocation) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The fix becomes GPS's last known location, with lat and lng defaulting to LAT and LNG
        // and its time set to now.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER)
            .apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })
        return servers
    }

    /** Taps the search tab, waits for the nearest-shop list and opens it; returns it. */
    fun openSearch(main: MainActivity, waitForList: Boolean = true): RecyclerView {
        main.findViewById<View>(R.id.search_button).performClick()
        val list = main.findViewById<RecyclerView>(R.id.near_shop_recycler_view)
        // When waitForList is false the list may still be empty on return, and the caller must
        // wait for rows itself.
        if (waitForList) assertTrue(Host.until { (list.adapter?.itemCount ?: 0) > 0 })
        Host.pump(600)
        main.findViewById<View>(R.id.ll_open_nearest_shop_button).performClick()
        Host.pump(600)
        return list
    }

    fun names(list: RecyclerView): List<String> {
        val adapter = list.adapter as NearestShopAdapter
        // getShopItem must give a shop for every position below itemCount, or the non-null
        // assertion throws.
        return (0 until adapter.itemCount).map { adapter.getShopItem(it)!!.name }
    }



    inline fun <reified T : Fragment> top(main: MainActivity): T {
        // Waits for a resumed fragment of type T, so one that is still being added does not count.
        // It then returns the last T in allFragments.
        assertTrue(Host.until { allFragments(main).lastOrNull { it is T && it.isResumed } != null })
        return allFragments(main).last { it is T } as T
    }

    /**
     * requireView throws while the fragment has no view, so call v only on a fragment that top or
     * find has already waited for.
     */
    fun <V : View> Fragment.v(id: Int): V = requireView().findViewById(id)
}
