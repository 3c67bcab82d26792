/*
 * Checks how the app keeps server messages in messages.json. A changed message on the server
 * replaces the stored copy at start, and an unchanged message leaves the file as it is.
 */
package jp.co.garnetia.core

import jp.co.garnetia.AppTest
import jp.co.garnetia.util.MessageUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import start.Host

class MessagesTest : AppTest() {
    @Test
    fun aNewerServerMessageReplacesTheFileAndAnUnchangedOneIsNotSentAgain() {
        val api = Host.prepare().api()
        api.setMessage("INFO_COMPLETE_UPDATE_USER", "Changed", "Changed body")
        val main = Host.startApp()
        fun message() = MessageUtil.getMessageObject(main, "INFO_COMPLETE_UPDATE_USER", "file").getString("message")
        assertTrue(Host.until { message() == "Changed body" })
        // a local mark: a full answer would overwrite it, a 304 leaves it
        val file = main.getFileStreamPath("messages.json")
        file.writeText(file.readText().replace("Changed body", "Kept body"))
        // The second start must keep the edited text, which shows the stored copy was not
        // replaced.
        Host.startApp()
        assertEquals("Kept body", message())
    }
}
