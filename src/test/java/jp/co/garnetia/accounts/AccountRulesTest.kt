/*
 * Drives the account screens of a running app. Each UI test resets the stub servers with
 * Host.prepare, starts MainActivity with Host.startApp, and then acts through the Accounts
 * helpers, which click, type and wait by pumping the app until a condition holds. The first test
 * calls ValidationUtil directly, with no screen involved. The others reach the sign-up form
 * through openSignUp, or sign in first. They then read the form's views, the error dialog text
 * that pressDialog closes and returns, or the member's data fetched over HTTP outside the app.
 */
package jp.co.garnetia.accounts

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import jp.co.garnetia.AppTest
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.pressDialog
import jp.co.garnetia.fragment.EmailAuthFragment
import jp.co.garnetia.fragment.EmployeeRegistrationFragment
import jp.co.garnetia.fragment.PromoteEmailDialogFragment
import jp.co.garnetia.fragment.RegistrationConfirmFragment
import jp.co.garnetia.fragment.RegistrationFragment
import jp.co.garnetia.util.ValidationUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import start.Host
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** The rules the account forms rest on: ValidationUtil, the password rules of sign-up, the birthday spinners. */
class AccountRulesTest : AppTest() {
    /**
     * Each group shows values a rule accepts next to values it refuses, so a change that loosens
     * or tightens a check fails here.
     */
    @Test
    fun validationUtilRulesOfTheAccountForms() {
        // call names: hiragana, the long-vowel mark and spaces only
        assertTrue(ValidationUtil.isOnlyHiragana("すし　たろー"))
        // Katakana is refused even though it reads the same as the hiragana.
        assertFalse(ValidationUtil.isOnlyHiragana("スシ"))
        assertFalse(ValidationUtil.isOnlyHiragana("sushi"))
        // zip codes: digits only (the length is the form's check)
        assertTrue(ValidationUtil.isAllNumber("1500001"))
        // A hyphen is not a digit, so the usual written form of a zip code fails.
        assertFalse(ValidationUtil.isAllNumber("150-0001"))
        // birthdays: today is allowed, tomorrow and unreadable text are not
        val day = SimpleDateFormat("yyyy-MM-dd")
        assertTrue(ValidationUtil.isNotFuture(day.format(Date())))
        // 86_400_000 ms is one day, so this formats tomorrow in the same yyyy-MM-dd pattern.
        assertFalse(ValidationUtil.isNotFuture(day.format(Date(System.currentTimeMillis() + 86_400_000))))
        // A date written with slashes is refused instead of being read as a past date.
        assertFalse(ValidationUtil.isNotFuture("1990/05/07"))
        // mail codes: six half-width digits
        assertTrue(ValidationUtil.isHanNumOfDigitsIs6("012345"))
        // Full-width digits are refused even though there are six of them.
        assertFalse(ValidationUtil.isHanNumOfDigitsIs6("０１２３４５"))
        assertFalse(ValidationUtil.isHanNumOfDigitsIs6("01234"))
        // addresses for the mail code
        assertTrue(ValidationUtil.isEmailFormat("hana.sushi@example.jp"))
        // A domain without a dot is refused, and so is an address with nothing before the @.
        assertFalse(ValidationUtil.isEmailFormat("hana@example"))
        assertFalse(ValidationUtil.isEmailFormat("@example.jp"))
        // employee numbers: half-width characters only
        assertTrue(ValidationUtil.isAllHankaku("1234567"))
        // Full-width digits do not count as half-width characters.
        assertFalse(ValidationUtil.isAllHankaku("１２３４５６７"))
    }

    @Test
    fun signUpPasswordRulesAndMismatches() {
        val main = openSignUp()
        val form = Accounts.await<RegistrationFragment>(main).requireView()
        val password = form.findViewById<EditText>(R.id.et_password)
        val confirm = form.findViewById<EditText>(R.id.et_password_confirm)
        val message = form.findViewById<TextView>(R.id.tv_check_password_length)
        val button = form.findViewById<View>(R.id.fl_btn_go_regist_confirm)
        // Filling the login id and moving on to the password field puts the focus where the
        // password checks below start.
        Accounts.type(form.findViewById(R.id.et_login_id), "ken@example.jp", password)
        // a space breaks the format; the server is not asked
        Accounts.type(password, "sushi 2024", confirm)
        assertEquals(main.getString(R.string.password_strength_password_format_error), message.text.toString())
        assertFalse(button.isClickable)
        // well formed but weak: the server's verdict keeps the button off
        Accounts.type(password, "password2024", confirm)
        // Only a wait works here. The weak-password text comes back from the server after the
        // field loses focus, so it is not there right after typing.
        Accounts.await("server's verdict") { message.text.toString() == "Password is not strong enough." }
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.iv_invalid_word_off).visibility)
        assertFalse(button.isClickable)
        // A mixed-case password with digits passes both the local format check and the server's
        // check, which switches the button on.
        Accounts.type(password, "Sushi2024x", confirm)
        Accounts.await("button on") { button.isClickable }
        // a confirmation that differs, a name not in hiragana and a short zip code are listed together
        confirm.setText("Sushi2024y")
        form.findViewById<EditText>(R.id.et_user_name).setText("Hana")
        form.findViewById<EditText>(R.id.et_zip_code).setText("150001")
        // All three problems come back together in one error dialog, which pressDialog closes and
        // returns as text.
        Accounts.click(main, R.id.fl_btn_go_regist_confirm)
        val errors = pressDialog(main, "openErrorDialog")
        assertTrue(errors.contains(main.getString(R.string.passwordConfirmErrorText)))
        assertTrue(errors.contains("The name contains characters that cannot be used."))
        assertTrue(errors.contains(main.getString(R.string.zipCodeErrorText)))
        // The password itself, Sushi2024x, meets the rules, so its own error must not be listed
        // next to the mismatch.
        assertFalse(errors.contains(main.getString(R.string.passwordErrorText)))
    }

    @Test
    fun birthdaySpinnersFollowTheMonthLength() {
        val main = openSignUp()
        val form = Accounts.await<RegistrationFragment>(main).requireView()
        val year = form.findViewById<Spinner>(R.id.sp_birthday_year)
        val month = form.findViewById<Spinner>(R.id.sp_birthday_month)
        val date = form.findViewById<Spinner>(R.id.sp_birthday_date)
        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        // Waits for the year spinner's listener, because a selection made before it is set would
        // not reach the day list.
        Accounts.await("birthday spinners") { year.onItemSelectedListener != null }
        // The index relies on the year list holding the current year at index 1 and counting down,
        // so thisYear - 2024 + 1 is the position of 2024. For example, when thisYear is 2024 the
        // index is 1.
        year.setSelection(thisYear - 2024 + 1)
        // Under the same leading entry, index 2 is February, and February of the leap year 2024
        // gives 29 days.
        month.setSelection(2)
        Accounts.await("29 days") { date.count == 29 }
        // Moving to 2023 while February stays selected must shrink the day list to 28.
        year.setSelection(thisYear - 2023 + 1)
        Accounts.await("28 days") { date.count == 28 }
        // Index 4 is April, which has 30 days.
        month.setSelection(4)
        Accounts.await("30 days") { date.count == 30 }
    }

    @Test
    fun storedBirthdayStaysAsLoadedOnChangeOfDetails() {
        val servers = Host.prepare()
        val main = Accounts.startSignedIn(servers)
        // Stores the birthday 1985-02-10 through a request made outside the app, on port 18082
        // instead of asMember's default, before the account screen opens.
        Accounts.asMember("POST", "1/member/user/change.json?date_of_birth=1985-02-10", 18082)
        Accounts.openDrawer(main)
        Accounts.click(main, R.id.menu_account)
        val date = Accounts.view<RegistrationFragment, Spinner>(main, R.id.sp_birthday_date)
        Accounts.await("stored birthday") { date.selectedItem == "10" }
        // After the loaded day appears, another second of pumping lets any later reset of the day
        // spinner show up as a changed selection.
        Host.pump(1000)
        assertEquals("10", date.selectedItem)
        // The birthday spinner is disabled on the change-of-details form, so the value must come
        // through the confirm step unchanged.
        assertFalse(date.isEnabled)
        Accounts.click(main, R.id.fl_btn_go_change_confirm)
        Accounts.view<RegistrationConfirmFragment, View>(main, R.id.fl_btn_go_registration).performClick()
        pressDialog(main, "changeSuccessDialog")
        // Reads the member back from the server: after the change went through, the stored
        // birthday must still be 1985-02-10.
        assertTrue(Accounts.asMember("GET", "1/member/user/get.json", 18082).contains("\"date_of_birth\":\"1985-02-10\""))
    }

    @Test
    fun logoTapsOfLoginIdUserOfferAnAddressNotEmployeeRegistration() {
        val servers = Host.prepare()
        // This login id is not a mail address.
        servers.api().addAccount("hanako01", "Ikura2024x", "はなこ")
        val main = Host.startApp()
        Accounts.signIn(main, "hanako01", "Ikura2024x")
        Accounts.openDrawer(main)
        Accounts.click(main, R.id.menu_account)
        Accounts.await<RegistrationFragment>(main)
        // The logo taps start only after the drawer has closed, so they land on the account screen
        // as a user's would.
        Accounts.await("drawer closed") { !main.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START) }
        // Five taps in a row bring up the offer. For a user signed in with a login id, the test
        // expects the mail-address offer, not employee registration.
        repeat(5) { main.findViewById<View>(R.id.nav_logo).performClick() }
        // Accepting the offer opens the mail screen, and the pump lets the dialog's dismissal and
        // the new screen settle.
        Accounts.view<PromoteEmailDialogFragment, View>(main, R.id.ll_custom_dialog_positive_wrapper).performClick()
        Host.pump()
        // the dialog's back press closed the dialog, not the mail screen it opened
        assertNotNull(Accounts.find<EmailAuthFragment>(main))
        assertNull(Accounts.find<PromoteEmailDialogFragment>(main))
        assertNull(Accounts.find<EmployeeRegistrationFragment>(main))
    }

    /**
     * Starts the app signed out and opens sign-up from the drawer. The caller waits for the form
     * itself.
     */
    private fun openSignUp(): MainActivity {
        Host.prepare()
        val main = Host.startApp()
        Accounts.openDrawer(main)
        Accounts.click(main, R.id.menu_subscribe)
        return main
    }
}
