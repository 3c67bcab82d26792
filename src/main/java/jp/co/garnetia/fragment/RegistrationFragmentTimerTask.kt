/*
 * Runs on the Timer's thread and resets the tap counting of RegistrationFragment on its second
 * run. The first run only moves numOfExecutions from 0 to 1. The next run cancels and clears the
 * timer and sets tapCount and numOfExecutions back to 0.
 */
package jp.co.garnetia.fragment

import java.util.TimerTask

class RegistrationFragmentTimerTask(registrationFragment: RegistrationFragment) : TimerTask() {
    private var registrationFragment: RegistrationFragment? = null

    // region constructor
    init {
        this.registrationFragment = registrationFragment
    }
    // endregion

    // region run
    public override fun run() {
        if (registrationFragment!!.numOfExecutions == 0) {
            registrationFragment!!.numOfExecutions++
        } else if (registrationFragment!!.numOfExecutions > 0) {
            registrationFragment!!.timer!!.cancel()
            registrationFragment!!.timer = null
            registrationFragment!!.tapCount = 0
            registrationFragment!!.numOfExecutions = 0
        }
    }
    // endregion
}
