/*
 * Drives the push features end to end on Robolectric: each test prepares stub servers through
 * Host, starts the app, then checks either what the app posted to the stub push server or what the
 * screen shows. Pushes and token changes are delivered by building the Firebase messaging service
 * with Robolectric and calling its callbacks directly, as Firebase would. registered reads the
 * device's latest registration as JSON, and most checks poll it with Host.until because
 * registrations and UI changes happen some time after the step that causes them.
 */
package jp.co.garnetia.home

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.firebase.messaging.RemoteMessage
import jp.co.garnetia.AppTest
import jp.co.garnetia.R
import jp.co.garnetia.awayAndBack
import jp.co.garnetia.pressDialog
import jp.co.garnetia.fragment.NoticeDetailFragment
import jp.co.garnetia.fragment.PushBannerFragment
import jp.co.garnetia.service.firebase.KuraFBMessagingService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import start.Host
import java.time.Duration

class PushTest : AppTest() {
    /**
     * The "{}" fallback turns a device with no registration yet into an empty object, so has(...)
     * checks simply return false until the first post arrives.
     */
    private fun registered(servers: stub.StubServers) =
        JSONObject(servers.push().getRegistration(Steps.DEVICE) ?: "{}")

    @Test
    fun loginRegistersTheMemberWithFavouriteShops() {
        val servers = Host.prepare()
        // addAccount returns the member id; the registration's member_id must later equal it as a
        // string.
        val member = servers.api().addAccount(Steps.LOGIN, "pass1234", "Taro")
        // The favourite shop 1003 must come back as the first entry of my_shop.
        servers.api().addFavorite(Steps.LOGIN, 1003)
        val main = Host.startApp()
        Steps.login(main)
        // Polled, because the registration carrying the member is posted some time after the login
        // finishes.
        assertTrue(Host.until { registered(servers).getJSONObject("json_value").getString("member_id") == "$member" })
        val info = registered(servers).getJSONObject("json_value")
        assertEquals("1003", info.getJSONArray("my_shop").getString(0))
        // push_permission is 0 here, while the drawer test expects 1 once notifications are turned
        // off.
        assertEquals(0, info.getInt("push_permission"))
    }

    @Test
    fun aNewTokenIsPostedWithTheSavedMemberInfo() {
        val servers = Host.prepare()
        Host.startApp()
        // Waits for the startup registration, so the new token below replaces an existing
        // endpoint_id.
        assertTrue(Host.until { registered(servers).has("endpoint_id") })
        // Calls onNewToken on a freshly created service instance, the path Firebase uses when it
        // issues a new token.
        Robolectric.buildService(KuraFBMessagingService::class.java).create().get().onNewToken("renewed-token")
        assertTrue(Host.until { registered(servers).getString("endpoint_id") == "renewed-token" })
        // The re-post must keep the saved member info, with del_flg arriving as the string "1".
        assertEquals("1", registered(servers).getJSONObject("json_value").getString("del_flg"))
    }

    /** The "Sale" push with the push server's id arrives in the foreground, as Firebase hands it to the app's service. */
    private fun receiveSale(id: String) {
        // Only a data payload is set; push_id is the value that the notification's intent must
        // carry.
        val message = RemoteMessage.Builder("kura@fcm.googleapis.com").setData(mapOf("title" to "Sale",
            "body" to "Half price today", "push_id" to id, "click_action" to "jp.co.wellevex.push.OPEN_ACTIVITY")).build()
        Robolectric.buildService(KuraFBMessagingService::class.java).create().get().onMessageReceived(message)
    }

    @Test
    fun aForegroundPushShowsTheBannerThatOpensTheNotice() {
        val servers = Host.prepare()
        // addPush registers the push on the stub server and returns its id, which receiveSale then
        // sends.
        val id = servers.push().addPush(1, "Sale", "Half price today")
        val main = Host.startApp()
        receiveSale(id)
        // Runs pending work, so both the system notification and the banner exist before the
        // checks.
        Host.pump()
        val notices = main.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Unwraps the first posted notification's PendingIntent through two shadows to read the
        // push_id extra it would deliver.
        assertEquals(id, shadowOf(shadowOf(notices).allNotifications[0].contentIntent).savedIntent.getStringExtra("push_id"))
        val banner = Steps.top<PushBannerFragment>(main)!!.requireView()
        assertEquals("Sale", banner.findViewById<TextView>(R.id.banner_text_title).text)
        // Tapping the banner must open NoticeDetailFragment and move the main pager to page index
        // 4.
        banner.findViewById<android.view.View>(R.id.banner_wrapper).performClick()
        assertTrue(Host.until { Steps.top<NoticeDetailFragment>(main) != null })
        assertEquals(4, main.findViewById<ViewPager2>(R.id.main_pager).currentItem)
    }

    @Test
    fun aBannerLeftOpenWhileTheAppIsAwayClosesAfterTheReturn() {
        val servers = Host.prepare()
        val id = servers.push().addPush(1, "Sale", "Half price today")
        val main = Host.startApp()
        receiveSale(id)
        // Idles the looper without moving the clock, so the banner is shown but nothing it has
        // scheduled has run yet.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(Steps.top<PushBannerFragment>(main))
        // the user leaves the app before the banner's 5 seconds are up
        awayAndBack(main) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)) }
        // Polled, since the banner may be removed only after the activity resumes.
        assertTrue(Host.until { Steps.top<PushBannerFragment>(main) == null })
    }

    @Test
    fun theDrawerSwitchTurnsPushOffAndRegistersIt() {
        val servers = Host.prepare()
        val main = Host.startApp()
        // Waits for the startup registration, so the push_permission change below is a re-post.
        assertTrue(Host.until { registered(servers).has("endpoint_id") })
        Steps.drawer(main, R.id.menu_push)
        // Confirming pushOnDialog must start the system's app notification settings screen.
        pressDialog(main, "pushOnDialog")
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(main).nextStartedActivity.action)
        // the user turns the notifications off in the settings and comes back
        shadowOf(main.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        // The pause and resume stand for the trip to the settings; the app is expected to re-check
        // the permission when it resumes.
        Steps.leaveAndReturn(main)
        // With notifications off, the registration must be posted again with push_permission 1.
        assertTrue(Host.until { registered(servers).getJSONObject("json_value").getInt("push_permission") == 1 })
        // The drawer icon is identified by the resource id its drawable was created from.
        assertTrue(Host.until { shadowOf(main.findViewById<android.widget.ImageView>(R.id.menu_push).drawable).createdFromResId == R.drawable.menu_push_disabled })
    }
}
