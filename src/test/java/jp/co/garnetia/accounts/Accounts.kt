package jp.co.garnetia.accounts

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import start.Host

/** Small steps a user takes on the account screens, shared by this area's tests. */
object Accounts {
    val prefs: KuraPreference get() = SharedPrefsProvider.kuraPreference

    fun click(main: MainActivity, id: Int, millis: Long = 300) {
        main.findViewById<View>(id).performClick()
        Host.pump(millis)
    }

    fun openDrawer(main: MainActivity) = click(main, R.id.menu_button, 500)

    /** The logged-in or logged-out menu the drawer holds now. */
    fun menu(main: MainActivity): Fragment? = main.supportFragmentManager.findFragmentById(R.id.menu_container)

    /** Types into a field and moves on, so the field loses focus as when the user taps the next one. */
    fun type(field: EditText, text: String, next: View) {
        field.requestFocus()
        field.setText(text)
        next.requestFocus()
    }

    fun text(main: MainActivity, id: Int, text: String) = main.findViewById<EditText>(id).setText(text)

    /** The alert on screen under this tag, or the newest one when tag is null. */
    fun dialog(main: MainActivity, tag: String? = null): AlertDialog? =
        main.supportFragmentManager.fragments.filter { it is DialogFragment && (tag == null || it.tag == tag) }
            .mapNotNull { (it as DialogFragment).dialog as? AlertDialog }.lastOrNull { it.isShowing }

    /** Waits for the alert and presses one of its buttons; returns its message. */
    fun press(main: MainActivity, tag: String? = null, which: Int = DialogInterface.BUTTON_POSITIVE): String {
        check(Host.until { dialog(main, tag) != null }) { "no dialog ${tag ?: ""} " + main.supportFragmentManager.fragments.map { it.javaClass.simpleName + ":" + it.tag } + " uuid=" + prefs.kabuUUID + " sync=" + prefs.isUuidSync + " token=" + prefs.accessToken }
        val d = dialog(main, tag)!!
        val message = shadowMessage(d)
        d.getButton(which).performClick()
        Host.pump()
        return message
    }

    private fun shadowMessage(d: AlertDialog) = org.robolectric.Shadows.shadowOf(d).message?.toString() ?: ""

    inline fun <reified T : Fragment> find(main: MainActivity): T? =
        main.supportFragmentManager.fragments.lastOrNull { it is T && it.isAdded } as T?

    /** A view of the newest screen of this type. */
    inline fun <reified T : Fragment, V : View> view(main: MainActivity, id: Int): V = find<T>(main)!!.requireView().findViewById(id)

    /** A request of the member's, made to the app's API server outside the app (e.g. from another phone). */
    fun asMember(method: String, path: String, port: Int = 18081): String {
        val c = java.net.URL("http://127.0.0.1:$port/$path").openConnection() as java.net.HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("Authorization", "Bearer " + prefs.accessToken)
        return c.inputStream.reader().readText()
    }

    /** Closes the app and starts it again from the launcher, as the same process. */
    fun restart(main: MainActivity): MainActivity {
        main.finish()
        val app = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
        while (app.nextStartedActivity != null) continue
        return Host.startApp()
    }

    /** Logs in from the drawer's login item as the user would. */
    fun signIn(main: MainActivity, login: String, password: String) {
        openDrawer(main)
        click(main, R.id.menu_login, 500)
        text(main, R.id.et_login_id, login)
        text(main, R.id.et_password_hint, password)
        click(main, R.id.iv_btn_login_bg)
        press(main, "loginSuccessDialog")
        Host.pump(1000)
    }
}
