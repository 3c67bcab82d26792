/*
 * Handles fragment navigation for an activity with a navigation drawer. It closes the drawer, adds
 * fragments to a sub-contents container or a full-window overlay, rebuilds the drawer fragment and
 * empties the back stack. Each method uses lateinit fields, which must be assigned before the
 * first call. createKabuUuid also requires mActivity to be a MainActivity.
 */
package jp.co.garnetia.helper

import android.app.Activity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.navigation.NavigationView
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.fragment.NavigationDrawerFragment

// region NavigationHelper
open class NavigationHelper {
    open lateinit var mActivity: Activity
    open lateinit var mFActivity: FragmentActivity
    open lateinit var mKabuUUIDHelper: KabuUUIDHelper

    open fun closeNavigationView() {
        val drawer = mActivity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val navigationView = mActivity.findViewById<NavigationView>(R.id.navigation_view)
        // The drawer closes only when both views are found in the current layout.
        if (drawer != null && navigationView != null) if (drawer is DrawerLayout) drawer.closeDrawer(
            navigationView
        )
    }

    /**
     * The argument must not be null, because casting null to Fragment throws. The back stack is
     * cleared first, so only this fragment stays stacked.
     */
    open fun addSubContents(fragment: Fragment?) {
        // The pops are queued before this transaction is committed, so they run before the add.
        clearBackStack()
        val ft = mFActivity.supportFragmentManager.beginTransaction()
        ft.add(R.id.sub_contents_container, fragment as Fragment)
        ft.addToBackStack(null)
        ft.commit()
    }

    /**
     * This method does not clear the back stack, so the overlay stacks on what is already shown.
     * Pressing back removes it with the slide-down animation.
     */
    open fun addSubContentsFullWin(fragment: Fragment, fragmentName: String) {
        val ft = mFActivity.supportFragmentManager.beginTransaction()
        ft.setCustomAnimations(
            R.anim.modal_slide_up,
            R.anim.modal_slide_down,
            R.anim.modal_slide_up,
            R.anim.modal_slide_down
        )
        ft.add(R.id.over_view, fragment)
        ft.addToBackStack(null)
        ft.commit()
    }

    open fun refreshNavigation() {
        try {
            // The view is fetched only to check that it exists. Without a drawer in the layout,
            // the method does nothing.
            val navView: View =
                mActivity.findViewById<NavigationView>(R.id.navigation_view) ?: return
            val ft = mFActivity.supportFragmentManager.beginTransaction()
            ft.replace(R.id.navigation_view, NavigationDrawerFragment())
            ft.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // バックスタックをリフレッシュ
    open fun clearBackStack() {
        val fm = mFActivity.supportFragmentManager
        val backStackCount = fm.backStackEntryCount
        // The count is read once, and each call queues one pop. For example, 3 entries lead to 3
        // pops.
        for (i in 0 until backStackCount) {
            fm.popBackStack()
        }
    }

    open fun createKabuUuid() {
        // isAlreadyOpened works as a one-shot flag. After one UUID is created it is reset, so
        // later calls do nothing until it is set true again.
        if ((mActivity as MainActivity).isAlreadyOpened) {
            mKabuUUIDHelper.createKabuUuid()
            (mActivity as MainActivity).isAlreadyOpened = false
        }
    }
}
// endregion
