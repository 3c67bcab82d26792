/*
 * Checks the token handling after login. A 401 from the server leads to a refresh and a retry, and
 * an access token whose stored expiry has passed is refreshed before any request is made.
 */
package jp.co.garnetia.core

import jp.co.garnetia.AppTest
import jp.co.garnetia.util.CommonUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import start.Host

class TokenTest : AppTest() {
    @Test
    fun loginStoresTokensAndA401IsRefreshedAndRetried() {
        val api = Host.prepare().api()
        val member = api.addAccount("taro@example.com", "Passw0rd!", "Taro")
        logIn(Host.startApp(), "taro@example.com", "Passw0rd!")
        val access = prefs.accessToken
        val refresh = prefs.refreshToken
        assertFalse(CommonUtil.isCacheExpired(prefs.accessTokenExpire))
        // the server ends the access token: the next start's member lookup answers 401
        api.expireAccessTokens()
        Host.startApp()
        // A new access token with the same refresh token shows that the refresh path was taken,
        // not a new login.
        assertNotEquals(access, prefs.accessToken)
        assertEquals(refresh, prefs.refreshToken)
        assertEquals(member, prefs.memberId)
    }

    @Test
    fun aTokenPastItsStoredExpiryIsRefreshedBeforeTheRequest() {
        val api = Host.prepare().api()
        api.addAccount("hana@example.com", "Passw0rd!", "Hana")
        logIn(Host.startApp(), "hana@example.com", "Passw0rd!")
        val access = prefs.accessToken
        // the server would still take it; only the stored expiry has passed
        prefs.accessTokenExpire = CommonUtil.getTokenExpires(-60)
        Host.startApp()
        // The new token comes with a fresh stored expiry.
        assertNotEquals(access, prefs.accessToken)
        assertFalse(CommonUtil.isCacheExpired(prefs.accessTokenExpire))
    }
}
