package jp.co.garnetia.core

import android.view.View
import android.widget.EditText
import androidx.test.platform.app.InstrumentationRegistry
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.fragment.LoginFragment
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.Shadows.shadowOf
import start.Host

/**
 * Runs each test as a new process of the app: Robolectric keeps one class loader for all tests of a
 * configuration, so the app's static fields (the preference copies, KuraTokenHelper's instance) would
 * outlive the test's application. A class name of its own gives each test a sandbox of its own.
 */
class FreshProcessRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .addInstrumentedClass("process." + method.declaringClass.simpleName + "." + method.name).build()
}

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

/** Launches the app again; the activities started before (such as the permission request) are left behind. */
fun restartApp(): MainActivity {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    while (app.nextStartedActivity != null) continue
    return Host.startApp()
}

/** The user leaves the main screen and comes back to it (onPause, then onResume). */
fun leaveAndReturn(main: MainActivity) {
    val instrumentation = InstrumentationRegistry.getInstrumentation()
    instrumentation.callActivityOnPause(main)
    instrumentation.callActivityOnResume(main)
}
