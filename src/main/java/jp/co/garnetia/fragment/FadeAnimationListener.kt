/*
 * Chains animations: when the watched animation ends, it starts the AnimatorSet passed at
 * construction, so each run triggers the next.
 */
package jp.co.garnetia.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet

class FadeAnimationListener(private val mAnimationSet: AnimatorSet) : AnimatorListenerAdapter() {
    
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        mAnimationSet.start()
    }
}
