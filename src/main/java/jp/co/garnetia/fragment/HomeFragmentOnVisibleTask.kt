/*
 * A TimerTask that, on each tick, posts work to the handler's thread. The work starts the home
 * fragment's banner load and top-notice check at most once each, using status flags where 0 means
 * not yet done, and cancels the task once both flags are nonzero.
 */
package jp.co.garnetia.fragment

import android.os.Handler
import java.util.TimerTask

class HomeFragmentOnVisibleTask(private val handler: Handler, private val fragment: HomeFragment) : TimerTask() {
    override fun run() {
        handler.post {
            if (fragment.statusGetTopBanner == 0) {
                fragment.getTopBanner()
                fragment.statusGetTopBanner = 1
            }
            // Any exception while reading the preference is treated as null, which postpones the
            // notice check to a later tick.
            val pushEmergencyExpire = try {
                HomeFragment.kuraPrefs.pushEmergencyExpire
            } catch (e: Exception) {
                null
            }
            if(pushEmergencyExpire != null && fragment.statusCheckTopNotice == 0){
                fragment.checkTopNotice()
                fragment.statusCheckTopNotice = 1
            }
            if (fragment.statusGetTopBanner != 0 && fragment.statusCheckTopNotice != 0) {
                // Cancelling stops further runs of this task; a run already posted still finishes.
                this@HomeFragmentOnVisibleTask.cancel()
            }
        }
    }

}
