/*
 * Covers the reservation screens: easy reservation from favourites, the input calendar and time
 * grid, the schedule tab with its status, takeout and delivery pages, preorder, cancel, paged
 * history, the reconfirm dialog at start and the offline cache. Data is set on the stub API server
 * returned by Steps.prepare, or written through the app's own KuraApiHelper_ with execute() to add
 * favourites, cancellations and consent before the screens read them. The package's Steps helpers
 * log in, reserve, open the schedule tab and find fragments; Host.until polls for asynchronous
 * loads. res reports which drawable resource an ImageView was built from, which is how date, time
 * and history states are told apart.
 */
package jp.co.garnetia.reservation

import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import jp.co.garnetia.AppTest
import jp.co.garnetia.awayAndBack
import jp.co.garnetia.tapRow
import jp.co.garnetia.R
import jp.co.garnetia.pressDialog
import jp.co.garnetia.fragment.HistoryStatusDialogFragment
import jp.co.garnetia.fragment.ReceptHelpDialogFragment
import jp.co.garnetia.fragment.ReservationFragment
import jp.co.garnetia.fragment.ReservationInformationDialogFragment
import jp.co.garnetia.fragment.ReserveShopConfirmFragment
import jp.co.garnetia.fragment.ReserveShopInputFragment
import jp.co.garnetia.fragment.ReviewDialogFragment
import jp.co.garnetia.fragment.SmartphoneOrderAgreementDialogFragment
import jp.co.garnetia.fragment.SearchClickFragment
import jp.co.garnetia.fragment.reservationStatus.DeliveryStatusFragment
import jp.co.garnetia.fragment.reservationStatus.ReservationHistoryFragment
import jp.co.garnetia.fragment.reservationStatus.ScheduleFragment
import jp.co.garnetia.fragment.reservationStatus.TakeOutStatusFragment
import jp.co.garnetia.model.api.ReservationHistoryResponse.Reservation
import com.google.android.material.tabs.TabLayout
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.takeout.Orders
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import start.Host
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit

class ReservationTest : AppTest() {

    /**
     * Returns the resource id the view's drawable was created from; any view that is not an
     * ImageView throws ClassCastException here.
     */
    private fun res(view: View) = shadowOf((view as ImageView).drawable).createdFromResId

    @Test
    fun easyReservationListsFavouriteShopsAndOpensTheInput() {
        Steps.prepare()
        val main = Steps.startLoggedIn()
        // Adds shop 1002 as the member's only favourite, so the list must show exactly one row.
        KuraApiHelper_.getInstance_(main).createFavoriteShop(1002).execute()
        Steps.openSchedule(main)
        Steps.status(main).findViewById<View>(R.id.iv_btn_easy_reservation).performClick()
        val list = Steps.find<ReservationFragment>(main).requireView().findViewById<RecyclerView>(R.id.rv_favorite_list)
        // Waits for that one favourite, then pumps 1.5 s so its row is laid out and bound before
        // it is read.
        assertTrue(Host.until { list.adapter!!.itemCount == 1 })
        Host.pump(1500)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Shop Shibuya", row.findViewById<TextView>(R.id.favoriteShopName).text)
        // Tapping the row's today area must open the input screen for that shop.
        row.findViewById<View>(R.id.bottomTodayLayout).performClick()
        val input = Steps.find<ReserveShopInputFragment>(main).requireView()
        // Six entries in the party size spinner show that the input screen has loaded its options.
        assertTrue(Host.until { input.findViewById<Spinner>(R.id.sp_select_reservation_num).count == 6 })
        assertEquals("Shop Shibuya", input.findViewById<TextView>(R.id.tv_shop_name).text)
    }

    @Test
    fun reservationInputShowsDaysAndTimesAndTheConfirmationCreatesIt() {
        val servers = Steps.prepare()
        var full = LocalDate.now().plusDays(1)
        // If tomorrow is Wednesday the full day moves to Thursday, since a Wednesday cell is drawn
        // as closed, never as full.
        if (full.dayOfWeek == DayOfWeek.WEDNESDAY) full = full.plusDays(1)   // the shop's closed day
        // Marks that date as fully booked for shop 1003.
        servers.api().fillDay(1003, full.toString())
        Steps.startLoggedIn()
        // the shop popup of a link, then its reserve button
        val main = Host.startApp(Uri.parse("kuraapp://open/dialog/shop_reservation?shop_id=1003"))
        Steps.find<SearchClickFragment>(main).requireView().findViewById<View>(R.id.iv_btn_reservation).performClick()
        val input = Steps.find<ReserveShopInputFragment>(main)
        val view = input.requireView()
        // Selection index 1 must appear as "2" people on the confirmation page.
        view.findViewById<Spinner>(R.id.sp_select_reservation_num).setSelection(1)
        val days = view.findViewById<RecyclerView>(R.id.date_recycler_view)
        // Waits until the calendar has more than 14 cells, so its days are present before cells
        // are looked up.
        assertTrue(Host.until { days.adapter!!.itemCount > 14 })
        // Sunday-first weeks: blank cells up to today's weekday, then a cell a day
        fun cell(date: LocalDate): View {
            // Position = blank cells + days from today. If today is Friday (value 5), a date 3
            // days ahead is at 5 % 7 + 3 = 8; Sunday (value 7) gives 7 % 7 = 0 blank cells.
            val p = LocalDate.now().dayOfWeek.value % 7 + ChronoUnit.DAYS.between(LocalDate.now(), date).toInt()
            // Scrolls first, because findViewHolderForAdapterPosition returns null for a position
            // that has not been bound.
            days.scrollToPosition(p)
            Host.pump(100)
            return days.findViewHolderForAdapterPosition(p)!!.itemView
        }
        var closed = LocalDate.now().plusDays(1)
        // closed is the first Wednesday after today.
        while (closed.dayOfWeek != DayOfWeek.WEDNESDAY) closed = closed.plusDays(1)
        var vacant = full.plusDays(1)
        // vacant is the day after full, skipping a Wednesday; if full is Tuesday, vacant becomes
        // Thursday.
        if (vacant.dayOfWeek == DayOfWeek.WEDNESDAY) vacant = vacant.plusDays(1)
        assertEquals(R.drawable.reserve_btn_date_disabled, res(cell(full).findViewById(R.id.reservationDateBg)))
        assertEquals(R.drawable.reserve_btn_date_close, res(cell(closed).findViewById(R.id.reservationDateBg)))
        assertEquals(R.drawable.reserve_btn_date_vacant, res(cell(vacant).findViewById(R.id.reservationDateBg)))
        // tapRow takes the adapter position of the vacant day's cell.
        tapRow(days, days.getChildAdapterPosition(cell(vacant)))
        val times = view.findViewById<RecyclerView>(R.id.time_recycler_view)
        // Twelve hour rows show that the times of the chosen day have loaded.
        assertTrue(Host.until { times.adapter?.itemCount == 12 })
        // 10:30 opens; 10:00-10:20 are outside the hours
        val first = times.findViewHolderForAdapterPosition(0)!!.itemView
        // The first row is the 10 o'clock hour, and its 20-minute slot is drawn as outside the
        // hours.
        assertEquals("10時", first.findViewById<TextView>(R.id.reservationTimeText).text)
        assertEquals(R.drawable.reserve_btn_offhours, res(first.findViewById(R.id.reservationTime20)))
        // The 30-minute slot of that row is what the confirmation must show as 10:30.
        first.findViewById<View>(R.id.reservationTime30).performClick()
        Host.pump(500)
        view.findViewById<View>(R.id.fl_ttl_reserve).performClick()
        val confirm = Steps.find<ReserveShopConfirmFragment>(main).requireView()
        assertEquals("10:30", confirm.findViewById<TextView>(R.id.tv_reserve_time_start).text)
        assertEquals("2", confirm.findViewById<TextView>(R.id.tv_num_people).text)
        confirm.findViewById<View>(R.id.btn_reserve).performClick()
        // After the reservation dialog is confirmed, the review dialog must appear and the status
        // page show the new booking.
        pressDialog(main, "reservationDialog")
        Steps.find<ReviewDialogFragment>(main)
        val status = Steps.status(main)
        assertTrue(Host.until { status.findViewById<TextView>(R.id.tv_shop_name).text == "Shop Shinjuku" })
        assertEquals(" 10:30", status.findViewById<TextView>(R.id.tv_reserve_time_start).text)
        // The shown date may be zero-padded, so leading zeros are trimmed before comparing it with
        // the day of the month.
        assertEquals(vacant.dayOfMonth.toString(), status.findViewById<TextView>(R.id.tv_reserve_date).text.toString().trimStart('0'))
    }

    @Test
    fun scheduleTabAsksForLoginThenShowsItsPagesBadgesAndTheReservationWithItsQrCode() {
        val servers = Steps.prepare()
        // The takeout and delivery counts set here must appear as the badges "2" and "1".
        servers.api().setOrderCount(Steps.memberId, 2, 1)
        val main = Steps.startLoggedIn()   // logged out, the tab opened the login screen
        // Books shop 1001, which the status page shows as "Shop Ginza".
        Steps.reserve(main, 1001, "12:00")
        Steps.openSchedule(main)
        var status = Steps.status(main)
        assertTrue(Host.until { status.findViewById<TextView>(R.id.tv_shop_name).text == "Shop Ginza" })
        assertEquals(" 12:00", status.findViewById<TextView>(R.id.tv_reserve_time_start).text)
        // The seat type of the fresh booking must read "Table".
        assertEquals("Table", status.findViewById<TextView>(R.id.tv_seat_type).text)
        val schedule = Steps.find<ScheduleFragment>(main).requireView()
        assertTrue(Host.until { schedule.findViewById<TextView>(R.id.tv_badge_takeout).text == "2" })
        assertEquals("1", schedule.findViewById<TextView>(R.id.tv_badge_delivery).text)
        assertEquals(View.VISIBLE, schedule.findViewById<View>(R.id.tv_badge_reservation).visibility)
        // the QR image ReservationUtil kept shows when the tab is chosen again
        Steps.openSchedule(main)
        status = Steps.status(main)
        // The QR code counts as shown once its bitmap is 400 pixels wide.
        assertTrue(Host.until { (status.findViewById<ImageView>(R.id.iv_qr_code).drawable as BitmapDrawable).bitmap.width == 400 })
        val tabs = schedule.findViewById<TabLayout>(R.id.tab_layout_schedule)
        // Selecting tabs 1 and 2 must bring the takeout and then the delivery fragment to the
        // resumed state.
        tabs.getTabAt(1)!!.select()
        Steps.find<TakeOutStatusFragment>(main) { it.isResumed }
        tabs.getTabAt(2)!!.select()
        Steps.find<DeliveryStatusFragment>(main) { it.isResumed }
    }

    @Test
    fun preorderOpensOnlyOnTheReservationsDayWhileTheShopTakesOrders() {
        val servers = Steps.prepare()
        val main = Steps.startLoggedIn()
        val id = Steps.reserve(main, 1001, "12:00")
        Steps.openSchedule(main)
        var status = Steps.status(main)
        // the shop list of app_order/shops/v1 takes orders (operationFlag 1), but the day is tomorrow
        assertTrue(Host.until { status.findViewById<TextView>(R.id.tv_shop_name).text == "Shop Ginza" })
        // Pumps a further second so the button's disabled state is read after the status page has
        // finished loading.
        Host.pump(1000)
        assertFalse(status.findViewById<View>(R.id.btn_advance_reservation).isEnabled)
        // Opens shop 1001 for orders all day and moves the reservation to now, which meets both
        // conditions for a preorder.
        Orders.openAllDay(servers, 1001)
        servers.api().setReservationTime(id, LocalDateTime.now())
        // Going home and back to the schedule makes the status page load the changed data.
        main.findViewById<View>(R.id.home_button).performClick()
        Steps.openSchedule(main)
        status = Steps.status(main)
        val preorder = status.findViewById<View>(R.id.btn_advance_reservation)
        assertTrue(Host.until { preorder.isEnabled })
        preorder.performClick()
        Steps.find<SmartphoneOrderAgreementDialogFragment>(main)
    }

    @Test
    fun cancelOnTheStatusPageRemovesTheReservation() {
        Steps.prepare()
        val main = Steps.startLoggedIn()
        Steps.reserve(main, 1001, "12:00")
        Steps.openSchedule(main)
        val status = Steps.status(main)
        assertTrue(Host.until { status.findViewById<View>(R.id.ll_status_ticket_wrapper).visibility == View.VISIBLE })
        status.findViewById<View>(R.id.btn_cancel_reservation).performClick()
        // Cancelling takes two dialogs: the confirmation, then the notice that it is done.
        pressDialog(main, "cancelReservation")
        pressDialog(main, "cancelReservationFinish")
        assertTrue(Host.until { status.findViewById<View>(R.id.ll_status_ticket_wrapper).visibility == View.GONE })
        assertEquals(View.VISIBLE, status.findViewById<View>(R.id.ll_status_no_ticket_wrapper).visibility)
        // the ticket's own views went with their wrapper
        for (id in listOf(R.id.tv_shop_name, R.id.tv_reserve_time_start, R.id.iv_qr_code, R.id.btn_cancel_reservation))
            // The view's resource entry name is the failure message, naming whichever view is
            // still shown.
            assertFalse(status.resources.getResourceEntryName(id), status.findViewById<View>(id).isShown)
        // With no reservation left, the schedule tab's badge must be invisible.
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.badge_tab_schedule).visibility)
    }

    @Test
    fun historyPagesWithItsStatusAndReceiptHelpDialogs() {
        val servers = Steps.prepare()
        val main = Steps.startLoggedIn()
        val api = KuraApiHelper_.getInstance_(main)
        // Makes and cancels 21 bookings at shop 1002, one more than the 20 rows of a history page.
        repeat(21) { api.cancelReservation(Steps.reserve(main, 1002, "18:00")).execute() }
        // The booking at shop 1001 stays active and carries the check-in guide text shown on the
        // status page.
        servers.api().setReservationAutoGuide(Steps.reserve(main, 1001, "12:00"), "Check in at the shop's terminal.")
        Steps.openSchedule(main)
        val status = Steps.status(main)
        assertTrue(Host.until { status.findViewById<TextView>(R.id.tv_auto_guide_massage).text == "Check in at the shop's terminal." })
        status.findViewById<View>(R.id.iv_auto_guide_checkin).performClick()
        val help = Steps.find<ReceptHelpDialogFragment>(main)
        // The negative wrapper closes the receipt help dialog, which must then no longer be added.
        help.dialog!!.findViewById<View>(R.id.ll_history_status_dialog_negative_wrapper).performClick()
        Host.pump(500)
        assertFalse(help.isAdded)
        status.findViewById<View>(R.id.iv_reservation_history_button).performClick()
        val history = Steps.find<ReservationHistoryFragment>(main).requireView()
        val list = history.findViewById<ListView>(R.id.lv_history)
        // The first history page holds 20 rows.
        assertTrue(Host.until { list.count == 20 })
        // the user leaves the app and comes back before scrolling on
        awayAndBack(main)
        // getView with a null convertView builds a fresh row from the adapter's current data.
        val row = list.adapter.getView(0, null, list)
        assertEquals("Shop Shibuya", row.findViewById<TextView>(R.id.tv_history_shop_name).text)
        assertEquals(R.drawable.stamp_status_canceledbyguest, res(row.findViewById(R.id.iv_history_guide_status)))
        // at the bottom the next page (offset 20) comes: one more cancelled row, the booked one and the end
        list.smoothScrollToPosition(19)
        assertTrue(Host.until { list.count == 23 })
        // Index 21 is the booked Ginza row, since index 20 holds the 21st cancelled booking.
        val booked = list.adapter.getView(21, null, list)
        assertEquals("Shop Ginza", booked.findViewById<TextView>(R.id.tv_history_shop_name).text)
        assertEquals(R.drawable.stamp_status_booked, res(booked.findViewById(R.id.iv_history_guide_status)))
        history.findViewById<View>(R.id.bt_status_description).performClick()
        val legend = Steps.find<HistoryStatusDialogFragment>(main)
        legend.dialog!!.findViewById<View>(R.id.ll_history_status_dialog_negative_wrapper).performClick()
        Host.pump(500)
        assertFalse(legend.isAdded)
    }

    @Test
    fun historyShowsTheBookingsMadeSinceItWasLastOpened() {
        Steps.prepare()
        val main = Steps.startLoggedIn()
        // One cancelled booking at shop 1002 gives the first history a single row.
        KuraApiHelper_.getInstance_(main).cancelReservation(Steps.reserve(main, 1002, "18:00")).execute()
        Steps.openSchedule(main)
        Steps.status(main).findViewById<View>(R.id.iv_reservation_history_button).performClick()
        val first = Steps.find<ReservationHistoryFragment>(main)
        assertTrue(Host.until { first.requireView().findViewById<ListView>(R.id.lv_history).count == 1 })
        first.requireView().findViewById<View>(R.id.bt_reservation_back).performClick()
        Host.pump()
        // This booking is made after the history screen was closed, so only a reloaded history can
        // list it.
        Steps.reserve(main, 1001, "12:00")
        Steps.status(main).findViewById<View>(R.id.iv_reservation_history_button).performClick()
        // The predicate requires a new fragment instance, not the one opened first.
        val list = Steps.find<ReservationHistoryFragment>(main) { it !== first }.requireView().findViewById<ListView>(R.id.lv_history)
        // as? turns any item that is not a Reservation into null, so such rows never match shop
        // 1001.
        assertTrue(Host.until { (0 until list.count).any { (list.adapter.getItem(it) as? Reservation)?.shop_id == 1001 } })
    }

    @Test
    fun reconfirmShowsAtStartForAReservationWhosePushWasSent() {
        val servers = Steps.prepare()
        val first = Steps.startLoggedIn()
        val id = Steps.reserve(first, 1001, "12:00")
        // the member agreed to the terms (else their dialog comes first at each start)
        KuraApiHelper_.getInstance_(first).getCustomerConsentCreate("1.0.0").execute()
        // Marks the reminder push for this reservation as sent, which must make the reconfirm
        // dialog open at the next start.
        servers.api().setReservationPushSent(id, true)
        val main = Host.startApp()
        Steps.find<ReservationInformationDialogFragment>(main).requireView().findViewById<View>(R.id.btn_confirm_modal).performClick()
        Host.pump(1500)
        // Confirming the dialog must move the main pager to page index 2, the schedule.
        assertEquals(2, main.findViewById<ViewPager2>(R.id.main_pager).currentItem)
        val status = Steps.status(main)
        assertTrue(Host.until { status.findViewById<TextView>(R.id.tv_shop_name).text == "Shop Ginza" })
    }

    /** Offline, the status page shows the kept reservation: its time, not the seat type (ReservationUtil's cache). */
    @Test
    fun withTheApiDownTheStatusPageShowsTheKeptReservation() {
        val servers = Steps.prepare()
        val first = Steps.startLoggedIn()
        Steps.reserve(first, 1001, "12:00")
        Steps.openSchedule(first)
        assertTrue(Host.until { Steps.status(first).findViewById<TextView>(R.id.tv_shop_name).text == "Shop Ginza" })
        // Puts the stub server into maintenance, so the app's API calls fail from here on.
        servers.setMaintenance(true)
        // A new start with the API down has only the reservation kept by the earlier run to show.
        val main = Host.startApp()
        Steps.openSchedule(main)
        val status = Steps.status(main)
        assertTrue(Host.until { status.findViewById<View>(R.id.ll_status_ticket_wrapper).visibility == View.VISIBLE })
        // The kept start time still shows, taken from the kept reservation rather than from the
        // server.
        assertEquals(" 12:00", status.findViewById<TextView>(R.id.tv_reserve_time_start).text)
    }
}
