/*
 * Animation listener whose end callback only defers to the base adapter and adds no behavior.
 */
package jp.co.garnetia.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class NearestShopListSecondListener : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
    }
}
