package jp.co.garnetia.core

import android.view.View
import android.widget.EditText
import androidx.test.platform.app.InstrumentationRegistry
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.fragment.LoginFragment
import start.Host

/** The preferences the app keeps (jp.co.garnetia_preferences). */
val prefs: KuraPreference get() = SharedPrefsProvider.kuraPreference

/** Logs in as a user does: the schedule tab opens the login screen, then id, password and the login button. */
fun logIn(main: MainActivity, id: String, password: String) {
    main.findViewById<View>(R.id.schedule_button).performClick()
    Host.pump()
    val login = main.supportFragmentManager.fragments.filterIsInstance<LoginFragment>().single().requireView()
    login.findViewById<EditText>(R.id.et_login_id).setText(id)
    login.findViewById<EditText>(R.id.et_password_hint).setText(password)
    login.findViewById<View>(R.id.iv_btn_login_bg).performClick()
    check(Host.until { prefs.accessToken.isNotEmpty() && prefs.isUuidSync }) { "login did not finish" }
}

/** The user leaves the main screen and comes back to it (onPause, then onResume). */
fun leaveAndReturn(main: MainActivity) {
    val instrumentation = InstrumentationRegistry.getInstrumentation()
    instrumentation.callActivityOnPause(main)
    instrumentation.callActivityOnResume(main)
}
