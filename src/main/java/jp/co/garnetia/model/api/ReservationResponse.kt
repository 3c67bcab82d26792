/*
 * Holds an electronic reservation ticket from the API: shop, department, party size, times, QR
 * image URL, and check-in, guide and push state. Numbers default to 0 and flags to false, so an
 * omitted value cannot be told apart from a real zero or false. Only the strings default to null.
 */
package jp.co.garnetia.model.api

/** 予約電子受付券情報 */
class ReservationResponse : KuraApiResponse() {
    /**
     * Null when the response carries no reservation. Reservation is inner, so each instance
     * belongs to an enclosing ReservationResponse.
     */
    var reservation: Reservation? = null

    inner class Reservation {
        /** id */
        var id: Int = 0

        /** shop_id */
        var shop_id: Int = 0

        /** department_id */
        var department_id: Int = 0

        /** department_name */
        var department_name: String? = null

        /** datetime */
        var datetime: String? = null

        /** displaytime */
        var displaytime: String? = null

        /** qr_code_image_url */
        var qr_code_image_url: String? = null

        /** number_of_persons */
        var number_of_persons: Int = 0

        /** regist_no */
        var regist_no: Int = 0

        /** is_check_in */
        var is_check_in: Boolean = false

        /** guide_status */
        var guide_status: Int = 0

        /** certify_no */
        var certify_no: String? = null

        /** is_auto_guide */
        var is_auto_guide: Boolean = false

        /** auto_guide_message */
        var auto_guide_message: String? = null

        /** is_push_sent */
        var is_push_sent: Boolean = false

        /** name */
        var name: String? = null

        /** callDate */
        var callDate: String? = null
    }
}
