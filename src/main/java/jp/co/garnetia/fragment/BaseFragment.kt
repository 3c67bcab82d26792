/*
 * Maps menu-visibility changes to onVisible and onInvisible; only onVisible can be overridden, and
 * both default to doing nothing.
 */
package jp.co.garnetia.fragment

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {

    open fun onVisible() {}

    fun onInvisible() {}

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            onVisible()
        } else {
            onInvisible()
        }
    }
}
