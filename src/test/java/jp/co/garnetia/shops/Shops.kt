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
        if (grantLocation) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER)
            .apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })
        return servers
    }

    /** Taps the search tab, waits for the nearest-shop list and opens it; returns it. */
    fun openSearch(main: MainActivity, waitForList: Boolean = true): RecyclerView {
        main.findViewById<View>(R.id.search_button).performClick()
        val list = main.findViewById<RecyclerView>(R.id.near_shop_recycler_view)
        if (waitForList) assertTrue(Host.until { (list.adapter?.itemCount ?: 0) > 0 })
        Host.pump(600)
        main.findViewById<View>(R.id.ll_open_nearest_shop_button).performClick()
        Host.pump(600)
        return list
    }

    fun names(list: RecyclerView): List<String> {
        val adapter = list.adapter as NearestShopAdapter
        return (0 until adapter.itemCount).map { adapter.getShopItem(it)!!.name }
    }

    /** A finger tap on a row, as RecyclerItemClickListener reads it. */
    fun tap(list: RecyclerView, position: Int) {
        Host.pump(100)
        val row = list.layoutManager!!.findViewByPosition(position)!!
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** The fragments of a manager and of their child managers. */
    fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    inline fun <reified T : Fragment> top(main: MainActivity): T {
        assertTrue(Host.until { all(main.supportFragmentManager).lastOrNull { it is T && it.isResumed } != null })
        return all(main.supportFragmentManager).last { it is T } as T
    }

    fun <V : View> Fragment.v(id: Int): V = requireView().findViewById(id)
}
