/*
 * Declares the reservation details kept between launches, one entry per method. They are stored in
 * the same default preference file as KuraPreference, under keys equal to the method names.
 * Clearing that file through either helper's editor wipes both sets.
 */
package jp.co.garnetia.util;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.APPLICATION_DEFAULT)
public interface ReservationPreference {
    String reservationCacheType();  //現在保持している予約キャッシュの種類

    boolean hasReservation();

    /**
     * Only guide_status declares an explicit default. The other entries fall back to the library's
     * default for their type.
     */
    @DefaultInt(0)
    int guide_status();

    String datetime();

    int number_of_persons();

    String qr_code_image_url();

    int id();

    String name();

    String displaytime();

    int regist_no();

    String department_name();

    String certify_no();

    int department_id();

    String call_date();

    int reservationCategory();

    boolean is_auto_guide();
    String auto_guide_message();

    /**
     * The ex_ entries are separate keys stored alongside the plain ones. Resetting a reservation
     * means removing each key it uses.
     */
    int ex_reserve_id();

    int ex_department_id();

    String ex_department_name();

    int ex_shop_id();

    String ex_shop_name();

    int ex_receive_id();

    int ex_receive_status();

    int ex_receipt_no();

    String ex_receipt_date();

    String ex_receipt_time();

    int ex_waiting_number();

    int ex_waiting_time();

    int ex_guide_status();

    String ex_reserving_date();

    /**
     * The numbered value and name entries are five independent keys each, not a list. A sixth
     * would need new methods.
     */
    String ex_category_value_1();

    String ex_category_value_2();

    String ex_category_value_3();

    String ex_category_value_4();

    String ex_category_value_5();

    String ex_category_name_1();

    String ex_category_name_2();

    String ex_category_name_3();

    String ex_category_name_4();

    String ex_category_name_5();

    int ex_member_id();

    String ex_member_name();

    String ex_condition_id();

    String ex_condition_value();

    String ex_condition_name();

    String ex_entry_type();
}
