package jp.co.garnetia.reservation

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import jp.co.garnetia.MainActivity
import jp.co.garnetia.allFragments
import jp.co.garnetia.R
import jp.co.garnetia.pressDialog
import jp.co.garnetia.fragment.LoginFragment
import jp.co.garnetia.fragment.reservationStatus.ReservationStatusFragment
import jp.co.garnetia.service.KuraApiHelper_
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import start.Host
import stub.StubServers
import java.time.LocalDate

/** Steps shared by the reservation tests. */
object Steps {
    const val EMAIL = "hanako@example.com"
    const val PASSWORD = "pass1234"
    var memberId = 0

    /** Host.prepare() with a member, and the image provider Android creates from the manifest (the host creates only Firebase's). */
    fun prepare(): StubServers {
        val servers = Host.prepare()
        memberId = servers.api().addAccount(EMAIL, PASSWORD, "Hanako")
        return servers
    }

    /** Starts the app and logs in on the login screen the schedule tab shows a logged-out user. */
    fun startLoggedIn(): MainActivity {
        val main = Host.startApp()
        openSchedule(main)
        val login = find<LoginFragment>(main).requireView()
        login.findViewById<EditText>(R.id.et_login_id).setText(EMAIL)
        login.findViewById<EditText>(R.id.et_password_hint).setText(PASSWORD)
        login.findViewById<View>(R.id.iv_btn_login_bg).performClick()
        pressDialog(main, "loginSuccessDialog")
        Host.pump(1000)
        return main
    }

    fun openSchedule(main: MainActivity) {
        main.findViewById<View>(R.id.schedule_button).performClick()
        Host.pump(2000)
    }

    /**
     * Books shopId at tomorrow's time (HH:mm) through the app's API client and hands the reservation to
     * MainActivity, as the app's booking screens do; returns the reservation id.
     */
    fun reserve(main: MainActivity, shopId: Int, time: String): Int {
        val at = "${LocalDate.now().plusDays(1)} $time:00"
        val res = KuraApiHelper_.getInstance_(main).createReservation(shopId, 1, 2, at).execute()
        assertEquals(200, res.code())
        main.updateWithReservation(res.body()!!.reservation)
        return res.body()!!.reservation!!.id
    }

    /** The reservation page of the schedule tab on screen. */
    fun status(main: MainActivity): View = find<ReservationStatusFragment>(main) { it.isResumed }.requireView()

    inline fun <reified T : Fragment> find(main: MainActivity, crossinline test: (T) -> Boolean = { true }): T {
        var found: T? = null
        val ok = Host.until { found = allFragments(main).filterIsInstance<T>().lastOrNull { test(it) }; found != null }
        assertTrue(T::class.java.simpleName + " among " + allFragments(main).map { "${it.javaClass.simpleName}:${it.lifecycle.currentState}" }, ok)
        return found!!
    }
}
