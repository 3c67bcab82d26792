/*
 * Covers two shared rules: how expiry strings are computed and compared, and how the configs'
 * send_logs settings choose which events are kept and later posted when the main screen returns.
 */
package jp.co.garnetia.core

import com.google.gson.JsonParser
import jp.co.garnetia.AppTest
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.EventUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import start.Host

class RulesTest : AppTest() {
    @Test
    fun expiryDatesCountFromTheirStartAndPassAfterIt() {
        // Adding 600 seconds to 23:55:00 crosses both midnight and the year.
        assertEquals("2025/01/01 00:05:00", CommonUtil.getDateExpires(600, "2024/12/31 23:55:00"))
        // An empty expiry string counts as expired.
        assertTrue(CommonUtil.isCacheExpired(""))
        assertTrue(CommonUtil.isCacheExpired(CommonUtil.getTokenExpires(-1)))
        assertFalse(CommonUtil.isCacheExpired(CommonUtil.getTokenExpires(60)))
    }

    @Test
    fun onlyEventsTheConfigsSendAreLoggedAndMainPostsThemOnReturn() {
        val servers = Host.prepare()
        // Logging is off by default and on only for api_connection_timeout, so of the two events
        // below only the first should be kept.
        servers.api().setConfigs("""{"timeout":{"default":30,"config":[]},"send_logs":{"default":false,"config":[{"event_tag":"api_connection_timeout","send":true}]}}""")
        val main = Host.startApp()
        EventUtil.createLog(main, prefs.kuraUUID, prefs.memberId, "/v1/shop/detail", null, null, "api_connection_timeout", null)
        EventUtil.createLog(main, prefs.kuraUUID, prefs.memberId, "/v1/shop/detail", null, null, "shop_detail_open", null)
        leaveAndReturn(main)
        // The event file is deleted once its entries are posted, so its absence marks the send as
        // done.
        assertTrue(Host.until { !main.getFileStreamPath("event_log.json").exists() })
        val log = JsonParser.parseString(servers.api().logs.single()).asJsonObject
        assertEquals("api_connection_timeout", log["event_tag"].asString)
        assertEquals(prefs.kuraUUID, log["uuid"].asString)
        assertEquals("/v1/shop/detail", log["http_url"].asString)
    }
}
