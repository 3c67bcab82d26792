/*
 * Each test runs one account flow through the screens from a fresh app start: sign-up, login,
 * address confirmation, change of details, logout, forced logout, token refresh, withdrawal and
 * employee registration. Accounts and server messages are seeded through servers.api() before the
 * app starts. The results are checked in three places: the stored prefs and UserHelper_'s user
 * type, the fragment that fills the drawer, and, where the change lives on the server, the
 * member's record fetched with Accounts.asMember.
 */
package jp.co.garnetia.accounts

import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import jp.co.garnetia.AppTest
import jp.co.garnetia.R
import jp.co.garnetia.pressDialog
import jp.co.garnetia.fragment.EmailAuthFragment
import jp.co.garnetia.fragment.EmailRegistrationPromptDialogFragment
import jp.co.garnetia.fragment.EmployeeFragment
import jp.co.garnetia.fragment.EmployeeRegistrationConfirmFragment
import jp.co.garnetia.fragment.EmployeeRegistrationFragment
import jp.co.garnetia.fragment.LoginFragment
import jp.co.garnetia.fragment.NavigationEmailFragment
import jp.co.garnetia.fragment.NavigationNotloginFragment
import jp.co.garnetia.fragment.NavigationWellevexFragment
import jp.co.garnetia.fragment.RegistrationConfirmFragment
import jp.co.garnetia.fragment.RegistrationFragment
import jp.co.garnetia.fragment.UnauthEmailDialogFragment
import jp.co.garnetia.fragment.UnsubscribeDialogFragment
import jp.co.garnetia.fragment.WebViewFragment
import jp.co.garnetia.fragment.WebViewWithdrawFragment
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.helper.UserType
import jp.co.garnetia.util.CommonUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Host
import stub.StubServers
import java.io.File
import java.net.URL
import java.util.Calendar

/** Each account job from the program's start, against the stand-in servers. */
class AccountJobsTest : AppTest() {
    /**
     * Set again for each test by device(), which JUnit runs after creating the instance, hence
     * lateinit.
     */
    private lateinit var servers: StubServers

    @Before
    fun device() {
        // Prepares the device and the servers before any test calls Host.startApp.
        servers = Host.prepare()
    }

    @Test
    fun signUpCreatesAccountConsentsAndLogsIn() {
        val main = Host.startApp()
        Accounts.openDrawer(main)
        Accounts.click(main, R.id.menu_subscribe, 1000)
        val form = Accounts.await<RegistrationFragment>(main).requireView()
        val password = form.findViewById<EditText>(R.id.et_password)
        val confirm = form.findViewById<EditText>(R.id.et_password_confirm)
        Accounts.type(form.findViewById(R.id.et_login_id), "hana@example.jp", password)
        Accounts.type(password, "Sushi2024x", confirm)
        Accounts.type(confirm, "Sushi2024x", form.findViewById(R.id.et_user_name))
        form.findViewById<EditText>(R.id.et_user_name).setText("はな")
        form.findViewById<EditText>(R.id.et_zip_code).setText("1500001")
        val date = form.findViewById<Spinner>(R.id.sp_birthday_date)
        // The confirm button only becomes clickable once the address and password have been
        // checked, so this wait comes before anything else on the form.
        Accounts.await("checked address and password") { form.findViewById<View>(R.id.fl_btn_go_regist_confirm).isClickable }
        // The listener fills the day spinner when the year and month change; selecting before it
        // is set would leave the days unchanged.
        Accounts.await("birthday spinners") { form.findViewById<Spinner>(R.id.sp_birthday_year).onItemSelectedListener != null }
        // The review below expects year position 30 to be 29 years before the current year.
        form.findViewById<Spinner>(R.id.sp_birthday_year).setSelection(30)
        form.findViewById<Spinner>(R.id.sp_birthday_month).setSelection(5)
        // May has 31 days, so the day spinner holds exactly those entries once the month change
        // has been handled.
        Accounts.await("days of May") { date.count == 31 }
        // Day position 6 is the 7th, since the day spinner starts at day 1 at position 0; month
        // position 5 shows as 05.
        date.setSelection(6)
        Accounts.click(main, R.id.fl_btn_go_regist_confirm)
        val review = Accounts.await<RegistrationConfirmFragment>(main).requireView()
        assertEquals("はな", review.findViewById<TextView>(R.id.tv_user_name).text.toString())
        // Recomputed from the calendar, so the check holds in any year the test runs.
        val year = Calendar.getInstance().get(Calendar.YEAR) - 29
        assertEquals("$year-05-07", review.findViewById<TextView>(R.id.tv_birthday).text.toString())
        // The account is created first and the login follows, so the two dialogs are expected in
        // this order.
        Accounts.click(main, R.id.fl_btn_go_registration, 1000)
        pressDialog(main, "createSuccessDialog")
        pressDialog(main, "loginSuccessDialog")
        Accounts.await("logged-in drawer") { Accounts.menu(main) is NavigationWellevexFragment }
        val prefs = Accounts.prefs
        assertTrue(prefs.accessToken.isNotEmpty())
        // A new member gets a positive id.
        assertTrue(prefs.memberId > 0)
        assertEquals(UserType.EMAIL, UserHelper_.getInstance_(main).userType)
        assertEquals("hana@example.jp", UserHelper_.getInstance_(main).cacheLoginId)
        // the consent to the terms the confirm screen downloaded reached the server
        assertTrue(Accounts.asMember("GET", "v1/customer/consent").contains("\"terms_version\":\"1.0.0\""))
    }

    @Test
    fun logInWithWrongThenRightPassword() {
        // The message seeded below is the one the failed login's dialog must show.
        servers.api().addAccount("taro@example.jp", "Maguro2024x", "たろう")
        servers.api().setMessage("ERROR_FAIL_TO_LOGIN", "Login failed", "Check the password you set.")
        val main = Host.startApp()
        Accounts.openDrawer(main)
        Accounts.click(main, R.id.menu_login)
        Accounts.view<LoginFragment, EditText>(main, R.id.et_login_id).setText("taro@example.jp")
        // The wrong password differs from the seeded one only in its digits.
        Accounts.text(main, R.id.et_password_hint, "Maguro2023x")
        Accounts.click(main, R.id.iv_btn_login_bg)
        assertEquals("Check the password you set.", pressDialog(main, "loginFailDialog"))
        // A failed login stores no token and leaves the empty string.
        assertEquals("", Accounts.prefs.accessToken)

        Accounts.text(main, R.id.et_password_hint, "Maguro2024x")
        Accounts.click(main, R.id.iv_btn_login_bg)
        pressDialog(main, "loginSuccessDialog")
        // User info has been fetched once the verification state is no longer empty.
        Accounts.await("user info") { Accounts.prefs.emailVerified.isNotEmpty() }
        assertEquals(UserType.EMAIL, UserHelper_.getInstance_(main).userType)
        Accounts.openDrawer(main)
        // an address not yet confirmed: the menu that offers its confirmation
        val menu = Accounts.menu(main) as NavigationWellevexFragment
        // The drawer shows the login address as the user's name.
        assertEquals("taro@example.jp", menu.requireView().findViewById<TextView>(R.id.tv_user_name).text.toString())
        // The address is not yet confirmed, so the drawer offers the confirmation item.
        assertEquals(View.VISIBLE, menu.requireView().findViewById<View>(R.id.menu_email_auth).visibility)
    }

    @Test
    fun emailAuthFromStartPromptVerifiesAddress() {
        // This account's login ID is not a mail address, which is what makes the app ask for one.
        servers.api().addAccount("hanako01", "Ikura2024x", "はなこ")
        val first = Host.startApp()
        Accounts.signIn(first, "hanako01", "Ikura2024x")
        // The prompt already appears on the first start, right after signing in.
        Accounts.await<EmailRegistrationPromptDialogFragment>(first)
        // agreed to the terms on another phone; the next start of a login-ID user prompts for an address
        Accounts.asMember("POST", "v1/customer/consent/create?terms_version=1.0.0")
        // Accounts.restart gives a new activity, so the prompt is checked on a real second start.
        val main = Accounts.restart(first)
        Accounts.view<EmailRegistrationPromptDialogFragment, View>(main, R.id.btn_mail_registration_modal).performClick()
        Accounts.view<EmailAuthFragment, EditText>(main, R.id.et_mail_address).setText("hanako@example.jp")
        Accounts.click(main, R.id.fl_btn_go_address_regi)
        // With no tag, the newest alert is pressed, the one that follows sending the address.
        pressDialog(main)
        // The code is read from the server for that address, as the member would read it from the
        // mail.
        Accounts.text(main, R.id.et_auth_code, servers.api().getEmailAuthCode("hanako@example.jp"))
        Accounts.click(main, R.id.fl_btn_go_certification)
        pressDialog(main, "authSuccessDialog")
        Accounts.await("confirmed address") { Accounts.prefs.emailVerified == "0" }
        assertEquals(UserType.EMAIL, UserHelper_.getInstance_(main).userType)
        // Once confirmed, the address becomes the stored user name.
        assertEquals("hanako@example.jp", Accounts.prefs.userName)
        Accounts.openDrawer(main)
        assertTrue(Accounts.menu(main) is NavigationEmailFragment)
    }

    @Test
    fun drawerResendsConfirmationOfUnverifiedAddress() {
        val main = Accounts.startSignedIn(servers)
        Accounts.openDrawer(main)
        Accounts.click(main, R.id.menu_email_auth)
        // The dialog's positive button asks the server to send the confirmation mail again.
        Accounts.view<UnauthEmailDialogFragment, View>(main, R.id.ll_custom_dialog_positive_wrapper).performClick()
        pressDialog(main, "infoCompleteSendWellevexEmailAuth")
        // the member opens the mail's link; the change-of-details screen reads the new state
        servers.api().confirmEmailVerification("taro@example.jp")
        Accounts.openDrawer(main)
        Accounts.click(main, R.id.menu_account)
        // Opening the account screen fetches the member again, which stores the new verification
        // state.
        Accounts.await("confirmed address") { Accounts.prefs.emailVerified == "0" }
        // The drawer then switches to the menu for a confirmed address.
        Accounts.await("drawer of a confirmed address") { Accounts.menu(main) is NavigationEmailFragment }
    }

    @Test
    fun changeOfDetailsFromDrawer() {
        val main = Accounts.startSignedIn(servers)
        Accounts.openDrawer(main)
        Accounts.click(main, R.id.menu_account)
        // Waits until the screen holds the member's details from the server before editing them.
        Accounts.await("member's details") { Accounts.view<RegistrationFragment, TextView>(main, R.id.tv_login_id).text.toString() == "taro@example.jp" }
        assertEquals("たろう", Accounts.view<RegistrationFragment, EditText>(main, R.id.et_user_name).text.toString())
        Accounts.view<RegistrationFragment, EditText>(main, R.id.et_user_name).setText("じろう")
        Accounts.view<RegistrationFragment, EditText>(main, R.id.et_zip_code).setText("1000001")
        // The server's record is then expected to hold 0 for sex.
        Accounts.view<RegistrationFragment, View>(main, R.id.radio_male).performClick()
        Accounts.await("birthday spinners") { Accounts.view<RegistrationFragment, Spinner>(main, R.id.sp_birthday_year).onItemSelectedListener != null }
        Accounts.view<RegistrationFragment, Spinner>(main, R.id.sp_birthday_year).setSelection(40)
        Accounts.view<RegistrationFragment, Spinner>(main, R.id.sp_birthday_month).setSelection(2)
        val date = Accounts.view<RegistrationFragment, Spinner>(main, R.id.sp_birthday_date)
        // February has 28 or 29 days, so fewer than 30 entries means the days of February are
        // loaded.
        Accounts.await("days of February") { date.count < 30 }
        // Day position 9 is the 10th, which the record below expects.
        date.setSelection(9)
        Accounts.click(main, R.id.fl_btn_go_change_confirm)
        Accounts.view<RegistrationConfirmFragment, View>(main, R.id.fl_btn_go_registration).performClick()
        pressDialog(main, "changeSuccessDialog")
        // The member's record read back from the server after the change.
        val me = Accounts.asMember("GET", "1/member/user/get.json?scope=all", 18082)
        // Year position 40 is 39 years before the current year.
        val year = Calendar.getInstance().get(Calendar.YEAR) - 39
        for (field in listOf("\"name\":\"じろう\"", "\"zip_code\":\"1000001\"", "\"sex\":0", "\"date_of_birth\":\"$year-02-10\""))
            // The whole record is the failure message, so a missing field shows what the server
            // has instead.
            assertTrue(me, me.contains(field))
    }

    @Test
    fun logOutFromDrawer() {
        val main = Accounts.startSignedIn(servers)
        Accounts.openDrawer(main)
        Accounts.click(main, R.id.menu_logout, 500)
        pressDialog(main, "logoutSuccessDialog")
        // Logging out clears the token to the empty string.
        assertEquals("", Accounts.prefs.accessToken)
        assertEquals(UserType.NOTLOGIN, UserHelper_.getInstance_(main).userType)
        Accounts.openDrawer(main)
        Accounts.await("logged-out drawer") { Accounts.menu(main) is NavigationNotloginFragment }
    }

    @Test
    fun forcedLogoutWhenSessionCannotBeRenewed() {
        val main = Accounts.startSignedIn(servers)
        // the password was changed on another phone, which ended this phone's session
        servers.api().addAccount("taro@example.jp", "Hamachi2025x", "たろう")
        servers.api().expireAccessTokens()
        // With the token expired and refresh revoked, only signing in again could work, and the
        // wrong password makes it fail.
        servers.api().revokeRefreshTokens()
        Accounts.openDrawer(main)
        Accounts.click(main, R.id.menu_account)
        // The test presses the negative button and still expects the logout to happen.
        pressDialog(main, "errorForceLogout", DialogInterface.BUTTON_NEGATIVE)
        assertEquals("", Accounts.prefs.accessToken)
        Accounts.openDrawer(main)
        Accounts.await("logged-out drawer") { Accounts.menu(main) is NavigationNotloginFragment }
    }

    @Test
    fun expiredTokenIsRefreshedThenLoginRenewed() {
        val main = Accounts.startSignedIn(servers)
        // Kept so the test can tell that a new token replaced it.
        val first = Accounts.prefs.accessToken
        servers.api().expireAccessTokens()
        Accounts.openDrawer(main)
        Accounts.click(main, R.id.menu_account)
        Accounts.await("member's details") { Accounts.view<RegistrationFragment, TextView>(main, R.id.tv_login_id).text.toString() == "taro@example.jp" }
        val refreshed = Accounts.prefs.accessToken
        // An expired access token with a working refresh token is renewed without signing in
        // again.
        assertTrue(refreshed != first && refreshed.isNotEmpty())
        // refresh tokens revoked too: the stored login signs in again
        servers.api().expireAccessTokens()
        servers.api().revokeRefreshTokens()
        // Closes the account screen so that opening it from the drawer fetches the member again.
        main.onBackPressed()
        Accounts.openDrawer(main)
        Accounts.click(main, R.id.menu_account)
        Accounts.await("member's details") { Accounts.view<RegistrationFragment, TextView>(main, R.id.tv_login_id).text.toString() == "taro@example.jp" }
        // With refresh revoked, the new token comes from signing in again with the stored login.
        assertTrue(Accounts.prefs.accessToken != refreshed && Accounts.prefs.accessToken.isNotEmpty())
    }

    @Test
    fun withdrawalEndsInUnsubscribeDialog() {
        val main = Accounts.startSignedIn(servers)
        Accounts.openDrawer(main)
        Accounts.click(main, R.id.menu_account)
        Accounts.view<RegistrationFragment, View>(main, R.id.fl_btn_go_unsubscribe).performClick()
        val withdraw = Accounts.await<WebViewWithdrawFragment>(main)
        // The withdraw screen first loads the page about withdrawing.
        assertEquals(main.getString(R.string.url_about_withdraw), shadowOf(withdraw.webView).lastLoadedUrl)
        // the page's link to the member page brings up the withdraw button
        val link = main.getString(R.string.url_wellevex_member_edit)
        // Returning true means the app handles the member-page link itself instead of the web view
        // loading it.
        assertTrue(shadowOf(withdraw.webView).webViewClient.shouldOverrideUrlLoading(withdraw.webView, request(link)))
        Host.pump()
        main.onBackPressed()
        Host.pump()
        withdraw.unsubscribe.performClick()
        // the member withdraws on the web page, which ends with its questionnaire
        val page = Accounts.await<WebViewFragment>(main)
        val web = page.requireView().findViewById<WebView>(R.id.wv_contained_footer)
        assertEquals(main.getString(R.string.unsubscribe_webView_url), shadowOf(web).lastLoadedUrl)
        // Robolectric's web view loads nothing, so the end of the questionnaire page is reported
        // by hand with its address.
        shadowOf(web).webViewClient.onPageFinished(web, "https://kura.example.jp/withdraw/questionnaires")
        main.onBackPressed()
        Host.pump()
        // After going back, the unsubscribe dialog shows with the user already logged out and the
        // withdraw flag stored.
        Accounts.await<UnsubscribeDialogFragment>(main)
        assertEquals(UserType.NOTLOGIN, UserHelper_.getInstance_(main).userType)
        assertTrue(Accounts.prefs.isWithdrawFlag)
        Accounts.view<UnsubscribeDialogFragment, View>(main, R.id.modal_logout_dialog_button).performClick()
        // back on the home tab, the account screens closed
        Accounts.await("home tab") { Accounts.find<RegistrationFragment>(main) == null && Accounts.find<UnsubscribeDialogFragment>(main) == null }
        // The pager is on its first page, the home tab.
        assertEquals(0, main.findViewById<ViewPager2>(R.id.main_pager).currentItem)
    }

    @Test
    fun employeeRegistrationFromLogoThenCouponFromDrawer() {
        servers.api().addAccount("taro@example.jp", "Maguro2024x", "たろう")
        servers.api().confirmEmailVerification("taro@example.jp")
        // The key the server expects: the SHA-256 hash of the employee number joined with the
        // app's string resource, worked out here the same way the app does.
        val key = CommonUtil.getSha256Hash("1234567" + RuntimeEnvironment.getApplication().getString(R.string.employee_secret_string))
        // The shop name seeded here is the one the prefs must hold after registration.
        servers.api().addEmployee(key, "1234567", "くら たろう", "Shop 1001")
        // the device creates the image loader's provider from the manifest (as Host does Firebase's)
        val main = Host.startApp()
        Accounts.signIn(main, "taro@example.jp", "Maguro2024x")
        Accounts.openDrawer(main)
        Accounts.click(main, R.id.menu_account)
        Accounts.await<RegistrationFragment>(main)
        // Five taps on the drawer's logo open employee registration.
        repeat(5) { main.findViewById<View>(R.id.nav_logo).performClick() }
        Accounts.view<EmployeeRegistrationFragment, EditText>(main, R.id.et_employee_number).setText("1234567")
        Accounts.text(main, R.id.et_employee_name, "くら たろう")
        Accounts.click(main, R.id.fl_btn_employee_regi_confirm)
        Accounts.view<EmployeeRegistrationConfirmFragment, View>(main, R.id.fl_btn_go_registration).performClick()
        // A final confirmation comes first, then the notice that registration is complete.
        pressDialog(main, "infoFinalConfirmDialog")
        pressDialog(main, "infoCompleteRegistStaff")
        Accounts.openDrawer(main)
        Accounts.click(main, R.id.menu_employee)
        val coupon = Accounts.await<EmployeeFragment>(main).requireView()
        assertEquals("くら たろう", coupon.findViewById<TextView>(R.id.tv_employee_name).text.toString())
        assertEquals("Shop 1001", Accounts.prefs.employeeBelongingShopName)
        val url = Accounts.prefs.employeeCouponBarcodeUrl
        // The coupon's barcode points at the image host over HTTPS.
        assertTrue(url.startsWith(StubServers.HTTPS_HOST + StubServers.IMAGES_HTTPS + "/images/employee-"))
        // the coupon shows the image downloaded over HTTPS (not the placeholder), and the cache keeps it
        val served = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
        val barcode = coupon.findViewById<ImageView>(R.id.iv_barcode)
        // The safe cast gives null for any drawable that isn't a bitmap, so the wait goes on until
        // the download replaces it.
        Accounts.await("downloaded coupon") { (barcode.drawable as? BitmapDrawable)?.bitmap?.sameAs(served) == true }
        // The app keeps the barcode under this name in its cache directory.
        val cached = BitmapFactory.decodeFile(File(main.cacheDir, "employee_barcode/barcode").path)
        assertTrue(cached.sameAs(served))
    }

    /**
     * A minimal request for shouldOverrideUrlLoading: a main-frame GET from a user's tap, with no
     * headers and no redirect.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = android.net.Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
