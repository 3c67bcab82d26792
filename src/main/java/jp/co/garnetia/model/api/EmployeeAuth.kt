/*
 * Carries an employee barcode result: auth value, barcode image URL and belonging shop name, all
 * nullable.
 */
package jp.co.garnetia.model.api

/** 社員バーコード */
class EmployeeAuth : KuraApiResponse() {
    var employee: Employee? = null

    inner class Employee {
        var auth: String? = null
        var coupon_barcode_url: String? = null
        var belonging_shop_name: String? = null
    }
}
