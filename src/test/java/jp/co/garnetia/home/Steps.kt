package jp.co.garnetia.home

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.test.platform.app.InstrumentationRegistry
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import start.Host

/** Shared steps of the home, notice and push tests. */
object Steps {
    const val DEVICE = "5f3c0d2a9b8e7a61"
    const val LOGIN = "kuratest01"

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        Host.pump(500)
    }

    /** Opens the drawer with the menu button and taps one of its items. */
    fun drawer(main: MainActivity, id: Int) {
        click(main, R.id.menu_button)
        click(main, id)
    }

    /** Logs in through the drawer's login screen. */
    fun login(main: MainActivity) {
        drawer(main, R.id.menu_login)
        main.findViewById<EditText>(R.id.et_login_id).setText(LOGIN)
        main.findViewById<EditText>(R.id.et_password_hint).setText("pass1234")
        click(main, R.id.iv_btn_login_bg)
        Host.until { main.supportFragmentManager.findFragmentByTag("loginSuccessDialog") != null }
    }

    inline fun <reified T : Fragment> top(activity: FragmentActivity): T? =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull { it.isAdded }

    /** The user leaves for another app (the system settings) and comes back. */
    fun leaveAndReturn(activity: Activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity)
        ReflectionHelpers.callInstanceMethod<Any>(activity, "performResume",
            ClassParameter.from(Boolean::class.javaPrimitiveType, false), ClassParameter.from(String::class.java, "return"))
        ReflectionHelpers.callInstanceMethod<Any>(activity, "onPostResume")
        Host.pump(500)
    }
}
