/*
 * Checks the uuid the app keeps in its preferences. The first start creates it, and a login sends
 * it to the ticket server for the member without replacing it. A changed device id makes the app
 * drop the uuid and create a new one.
 */
package jp.co.garnetia.core

import android.provider.Settings
import jp.co.garnetia.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import start.Host

class KabuUuidTest : AppTest() {
    @Test
    fun theStartCreatesTheUuidAndTheLoginSyncsIt() {
        val servers = Host.prepare()
        val member = servers.api().addAccount("jiro@example.com", "Passw0rd!", "Jiro")
        val main = Host.startApp()
        assertTrue(Host.until { prefs.kabuUUID.isNotEmpty() })
        val created = prefs.kabuUUID
        // The uuid is not yet synced before any login.
        assertFalse(prefs.isUuidSync)
        logIn(main, "jiro@example.com", "Passw0rd!")
        assertEquals(created, prefs.kabuUUID)
        assertEquals(created, servers.tickets().uuidOf(member))
    }

    @Test
    fun anotherDeviceIdDropsTheUuidAndCreatesANewOne() {
        Host.prepare()
        val main = Host.startApp()
        assertTrue(Host.until { prefs.kabuUUID.isNotEmpty() })
        val first = prefs.kabuUUID
        // the preferences were restored onto another device
        Settings.Secure.putString(main.contentResolver, Settings.Secure.ANDROID_ID, "0a1b2c3d4e5f6071")
        // Only the second start notices the new ANDROID_ID, and the wait covers the new uuid being
        // created.
        Host.startApp()
        assertTrue(Host.until { prefs.kabuUUID.isNotEmpty() && prefs.kabuUUID != first })
        assertEquals("0a1b2c3d4e5f6071", prefs.deviceId)
    }
}
