/*
 * Fills the navigation drawer: it inflates the drawer layout, places one of three menu fragments
 * in its menu container according to login and e-mail state, and shows the installed version name.
 * onViewCreated drives all of this and must call initializeAttributes first, because the version
 * view and the user helper are lateinit fields set there. The preference object used for the menu
 * choice sits in the companion and is shared by every instance.
 */
package jp.co.garnetia.fragment

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.co.garnetia.R
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.helper.UserHelper
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.helper.UserType

class NavigationDrawerFragment : Fragment() {
    private lateinit var mUserHelper: UserHelper

    private lateinit var tvAppVersion: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeAttributes(view)
        // The checks run in order, so a NOTLOGIN user type wins over any emailVerified value. A
        // value other than "1" or "0" falls back to NavigationNotloginFragment.
        val fragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(
            R.id.menu_container,
            when {
                mUserHelper.userType === UserType.NOTLOGIN -> NavigationNotloginFragment()
                kuraPrefs.emailVerified == "1" -> NavigationWellevexFragment()
                kuraPrefs.emailVerified == "0" -> NavigationEmailFragment()
                else -> NavigationNotloginFragment()
            }
        )
        // Commits even after the activity has saved its state, accepting that the change can be
        // lost if that state is later restored.
        fragmentTransaction.commitAllowingStateLoss()

        // set app version
        try {
            // API 33 and later take the flags as PackageInfoFlags, and older versions use the int
            // overload. In both cases 0 asks for no extra info.
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requireActivity().packageManager.getPackageInfo(
                    requireActivity().packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                requireActivity().packageManager.getPackageInfo(
                    requireActivity().packageName,
                    0
                )
            }

            val version = packageInfo.versionName
            tvAppVersion.text = "Ver $version"
        } catch (e: PackageManager.NameNotFoundException) {
            // When the package lookup fails, the label is shown empty.
            tvAppVersion.text = ""
        }
        // set app version (end)
    }

    private fun initializeAttributes(view: View) {
        tvAppVersion = view.findViewById(R.id.tv_app_version)

        mUserHelper = UserHelper_.getInstance_(activity, this)
    }

    companion object {
        /**
         * Obtained once, when the companion is first used, and reused by every instance after
         * that.
         */
        val kuraPrefs: KuraPreference = SharedPrefsProvider.getKuraPreference()
    }
}
