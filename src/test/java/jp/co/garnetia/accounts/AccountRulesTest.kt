package jp.co.garnetia.accounts

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import jp.co.garnetia.AppTest
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.fragment.RegistrationConfirmFragment
import jp.co.garnetia.fragment.RegistrationFragment
import jp.co.garnetia.util.ValidationUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import start.Host
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** The rules the account forms rest on: ValidationUtil, the password rules of sign-up, the birthday spinners. */
@RunWith(FreshProcessRunner::class)
class AccountRulesTest : AppTest() {
    @Test
    fun validationUtilRulesOfTheAccountForms() {
        // call names: hiragana, the long-vowel mark and spaces only
        assertTrue(ValidationUtil.isOnlyHiragana("すし　たろー"))
        assertFalse(ValidationUtil.isOnlyHiragana("スシ"))
        assertFalse(ValidationUtil.isOnlyHiragana("sushi"))
        // zip codes: digits only (the length is the form's check)
        assertTrue(ValidationUtil.isAllNumber("1500001"))
        assertFalse(ValidationUtil.isAllNumber("150-0001"))
        // birthdays: today is allowed, tomorrow and unreadable text are not
        val day = SimpleDateFormat("yyyy-MM-dd")
        assertTrue(ValidationUtil.isNotFuture(day.format(Date())))
        assertFalse(ValidationUtil.isNotFuture(day.format(Date(System.currentTimeMillis() + 86_400_000))))
        assertFalse(ValidationUtil.isNotFuture("1990/05/07"))
        // mail codes: six half-width digits
        assertTrue(ValidationUtil.isHanNumOfDigitsIs6("012345"))
        assertFalse(ValidationUtil.isHanNumOfDigitsIs6("０１２３４５"))
        assertFalse(ValidationUtil.isHanNumOfDigitsIs6("01234"))
        // addresses for the mail code
        assertTrue(ValidationUtil.isEmailFormat("hana.sushi@example.jp"))
        assertFalse(ValidationUtil.isEmailFormat("hana@example"))
        assertFalse(ValidationUtil.isEmailFormat("@example.jp"))
        // employee numbers: half-width characters only
        assertTrue(ValidationUtil.isAllHankaku("1234567"))
        assertFalse(ValidationUtil.isAllHankaku("１２３４５６７"))
    }

    @Test
    fun signUpPasswordRulesAndMismatches() {
        val main = openSignUp()
        val form = Accounts.find<RegistrationFragment>(main)!!.requireView()
        val password = form.findViewById<EditText>(R.id.et_password)
        val confirm = form.findViewById<EditText>(R.id.et_password_confirm)
        val message = form.findViewById<TextView>(R.id.tv_check_password_length)
        val button = form.findViewById<View>(R.id.fl_btn_go_regist_confirm)
        Accounts.type(form.findViewById(R.id.et_login_id), "ken@example.jp", password)
        // a space breaks the format; the server is not asked
        Accounts.type(password, "sushi 2024", confirm)
        Host.pump(1000)
        assertEquals(main.getString(R.string.password_strength_password_format_error), message.text.toString())
        assertFalse(button.isClickable)
        // well formed but weak: the server's verdict keeps the button off
        Accounts.type(password, "password2024", confirm)
        Host.pump(1000)
        assertEquals("Password is not strong enough.", message.text.toString())
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.iv_invalid_word_off).visibility)
        assertFalse(button.isClickable)
        Accounts.type(password, "Sushi2024x", confirm)
        Host.pump(1000)
        assertTrue(button.isClickable)
        // a confirmation that differs, a name not in hiragana and a short zip code are listed together
        confirm.setText("Sushi2024y")
        form.findViewById<EditText>(R.id.et_user_name).setText("Hana")
        form.findViewById<EditText>(R.id.et_zip_code).setText("150001")
        Accounts.click(main, R.id.fl_btn_go_regist_confirm, 1000)
        val errors = Accounts.press(main, "openErrorDialog")
        assertTrue(errors.contains(main.getString(R.string.passwordConfirmErrorText)))
        assertTrue(errors.contains("The name contains characters that cannot be used."))
        assertTrue(errors.contains(main.getString(R.string.zipCodeErrorText)))
        assertFalse(errors.contains(main.getString(R.string.passwordErrorText)))
    }

    @Test
    fun birthdaySpinnersFollowTheMonthLength() {
        val main = openSignUp()
        val form = Accounts.find<RegistrationFragment>(main)!!.requireView()
        val year = form.findViewById<Spinner>(R.id.sp_birthday_year)
        val month = form.findViewById<Spinner>(R.id.sp_birthday_month)
        val date = form.findViewById<Spinner>(R.id.sp_birthday_date)
        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        year.setSelection(thisYear - 2024 + 1)
        month.setSelection(2)
        Host.pump(500)
        assertEquals(29, date.count)
        year.setSelection(thisYear - 2023 + 1)
        Host.pump(500)
        assertEquals(28, date.count)
        month.setSelection(4)
        Host.pump(500)
        assertEquals(30, date.count)
    }

    @Test
    fun storedBirthdayStaysAsLoadedOnChangeOfDetails() {
        val servers = Host.prepare()
        servers.api().addAccount("taro@example.jp", "Maguro2024x", "たろう")
        val main = Host.startApp()
        Accounts.signIn(main, "taro@example.jp", "Maguro2024x")
        Accounts.asMember("POST", "1/member/user/change.json?date_of_birth=1985-02-10", 18082)
        Accounts.openDrawer(main)
        Accounts.click(main, R.id.menu_account, 2000)
        val date = Accounts.view<RegistrationFragment, Spinner>(main, R.id.sp_birthday_date)
        assertEquals("10", date.selectedItem)
        assertFalse(date.isEnabled)
        Accounts.click(main, R.id.fl_btn_go_change_confirm, 1000)
        Accounts.view<RegistrationConfirmFragment, View>(main, R.id.fl_btn_go_registration).performClick()
        Accounts.press(main, "changeSuccessDialog")
        assertTrue(Accounts.asMember("GET", "1/member/user/get.json", 18082).contains("\"date_of_birth\":\"1985-02-10\""))
    }

    private fun openSignUp(): MainActivity {
        Host.prepare()
        val main = Host.startApp()
        Accounts.openDrawer(main)
        Accounts.click(main, R.id.menu_subscribe, 1000)
        return main
    }
}
