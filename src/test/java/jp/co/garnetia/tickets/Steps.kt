package jp.co.garnetia.tickets

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.fragment.AlertDialogFragment
import jp.co.garnetia.fragment.LoginFragment
import jp.co.garnetia.fragment.kabu.KabuTicketListFragment
import jp.co.garnetia.fragment.kabu.KabuTicketNotLoginAlertDialogFragment
import org.robolectric.Shadows.shadowOf
import start.Host
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Another phone, talking to the stand-in ticket server as the app does (Uuid / app-uuid headers, form fields). */
object Phone {
    fun call(method: String, path: String, uuid: String?, vararg form: Pair<String, Any>): JsonObject {
        val query = form.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second.toString(), "UTF-8") }
        val c = URL("http://127.0.0.1:18081/$path" + if (method == "GET" && query.isNotEmpty()) "?$query" else "")
            .openConnection() as HttpURLConnection
        c.requestMethod = method
        if (uuid != null) c.setRequestProperty("Uuid", uuid)
        c.setRequestProperty("app-uuid", "other-phone")
        if (method == "POST") {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            c.outputStream.use { it.write(query.toByteArray()) }
        }
        val body = (if (c.responseCode < 400) c.inputStream else c.errorStream).use { it.readBytes().decodeToString() }
        return JsonParser.parseString(body).asJsonObject
    }

    fun newTerminal(): String = call("POST", "v1/uuid/create", null)["uuid"].asString

    fun activate(uuid: String, code: String, meal: Boolean = false) =
        call("POST", if (meal) "v1/mealticket/activate" else "v1/ticket/activate", uuid, "activation_code" to code)

    fun tickets(uuid: String) = call("GET", "v1/allvoucher", uuid)["all_voucher_list"].asJsonArray
}

/** The app's ticket terminal id (KabuUUIDHelper). */
fun appUuid(): String = SharedPrefsProvider.kuraPreference.kabuUUID

fun MainActivity.ticketList() = supportFragmentManager.fragments.first { it is KabuTicketListFragment } as KabuTicketListFragment

inline fun <reified T : Fragment> MainActivity.shown(): T? =
    supportFragmentManager.fragments.lastOrNull { it is T && it.isResumed } as T?

inline fun <reified T : Fragment> MainActivity.awaitShown(): T {
    check(Host.until { shown<T>() != null }) { "${T::class.simpleName} not shown" }
    return shown<T>()!!
}

fun Fragment.v(id: Int): View = requireView().findViewById(id)

fun Fragment.rows(id: Int): RecyclerView = requireView().findViewById(id)

/** Taps the tickets tab and waits for the list (or its empty / logged-out view). */
fun MainActivity.openTickets(): KabuTicketListFragment {
    findViewById<View>(R.id.coupons_button).performClick()
    val list = ticketList()
    check(Host.until {
        listOf(R.id.kabu_ticket_list_recycler_view, R.id.tv_kabu_no_ticket_available, R.id.ll_kabu_logging_out, R.id.tv_kabu_ticket_api_error)
            .any { list.v(it).visibility == View.VISIBLE }
    }) { "ticket list not loaded" }
    Host.pump()
    return list
}

/** The alert on screen (an AlertDialogFragment of DialogHelper). */
fun MainActivity.alert(): AlertDialog? = supportFragmentManager.fragments.filterIsInstance<AlertDialogFragment>()
    .lastOrNull { it.dialog?.isShowing == true }?.dialog as AlertDialog?

fun MainActivity.alertMessage(): String? {
    Host.until(3000) { alert() != null }
    return alert()?.let { shadowOf(it).message?.toString() }
}

fun MainActivity.pressAlert(which: Int = AlertDialog.BUTTON_NEGATIVE) {
    alert()!!.getButton(which).performClick()
    Host.pump()
}

/** Opens the tickets tab once (the app gets its terminal id), activates these codes on that terminal as another
 * phone could, and opens the tab again; the not-logged-in alert is closed. */
fun MainActivity.openTicketsHolding(vararg codes: Pair<String, Boolean>): KabuTicketListFragment {
    openTickets()
    codes.forEach { Phone.activate(appUuid(), it.first, it.second) }
    findViewById<View>(R.id.home_button).performClick()
    val list = openTickets()
    shown<KabuTicketNotLoginAlertDialogFragment>()?.v(R.id.btn_close_modal)?.performClick()
    Host.pump()
    return list
}

/** Fills in and sends the login screen on top; waits for the logged-in dialog. */
fun MainActivity.logIn(login: String, password: String) {
    val screen = awaitShown<LoginFragment>()
    (screen.v(R.id.et_login_id) as EditText).setText(login)
    (screen.v(R.id.et_password_hint) as EditText).setText(password)
    screen.v(R.id.iv_btn_login_bg).performClick()
    check(Host.until { alert() != null }) { "no login answer" }
}

/** Row pos of the list, scrolled into view as a user would. */
fun RecyclerView.row(pos: Int): View {
    scrollToPosition(pos)
    Host.pump(200)
    return findViewHolderForAdapterPosition(pos)!!.itemView
}

fun View.text(id: Int): String = findViewById<android.widget.TextView>(id).text.toString()

/** Logs in from the tickets tab's logged-out view (no tickets on the phone yet) and confirms the logged-in dialog. */
fun MainActivity.logInFromTickets(login: String, password: String): KabuTicketListFragment {
    val list = openTickets()
    list.v(R.id.iv_kabu_login).performClick()
    logIn(login, password)
    pressAlert(AlertDialog.BUTTON_POSITIVE)
    return list
}
