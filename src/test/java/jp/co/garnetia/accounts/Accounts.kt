package jp.co.garnetia.accounts

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.pressDialog
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.fragment.LoginFragment
import jp.co.garnetia.di.SharedPrefsProvider
import start.Host
import stub.StubServers
import java.net.HttpURLConnection
import java.net.URL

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

    inline fun <reified T : Fragment> find(main: MainActivity): T? =
        main.supportFragmentManager.fragments.lastOrNull { it is T && it.isAdded && it.view != null } as T?

    /** Runs the app until the condition holds; fails with what was awaited. */
    fun await(what: String, condition: () -> Boolean) = check(Host.until(condition = condition)) { "no $what" }

    /** Runs the app until a screen of this type is up and returns the newest. */
    inline fun <reified T : Fragment> await(main: MainActivity): T {
        await(T::class.java.simpleName) { find<T>(main) != null }
        return find<T>(main)!!
    }

    /** A view of the newest screen of this type, once it is up. */
    inline fun <reified T : Fragment, V : View> view(main: MainActivity, id: Int): V = await<T>(main).requireView().findViewById(id)

    /** A request of the member's, made to the app's API server outside the app (e.g. from another phone). */
    fun asMember(method: String, path: String, port: Int = 18081): String {
        val c = URL("http://127.0.0.1:$port/$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("Authorization", "Bearer " + prefs.accessToken)
        return c.inputStream.reader().readText()
    }

    /** Closes the app and starts it again from the launcher, as the same process. */
    fun restart(main: MainActivity): MainActivity {
        main.finish()
        return Host.startApp()
    }

    /** Logs in from the drawer's login item as the user would. */
    /** Starts the app with taro's account (Maguro2024x) and signs him in from the drawer. */
    fun startSignedIn(servers: StubServers): MainActivity {
        servers.api().addAccount("taro@example.jp", "Maguro2024x", "たろう")
        val main = Host.startApp()
        signIn(main, "taro@example.jp", "Maguro2024x")
        return main
    }

    fun signIn(main: MainActivity, login: String, password: String) {
        openDrawer(main)
        click(main, R.id.menu_login)
        view<LoginFragment, EditText>(main, R.id.et_login_id).setText(login)
        text(main, R.id.et_password_hint, password)
        click(main, R.id.iv_btn_login_bg)
        pressDialog(main, "loginSuccessDialog")
        await("user info") { prefs.emailVerified.isNotEmpty() }
    }
}
