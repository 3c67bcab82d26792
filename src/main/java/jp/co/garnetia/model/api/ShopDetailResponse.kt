/*
 * Describes one shop's details from the API: location, contact, business status and messages,
 * distance, favourite and reservation flags. It also holds nested lists of label/value items, open
 * texts and departments with party-size limits. Doubles default to 0.0, so an omitted location
 * reads as coordinates 0,0. Each list defaults to null rather than empty, so callers must
 * null-check before iterating.
 */
package jp.co.garnetia.model.api

/** 店舗詳細情報 */
class ShopDetailResponse : KuraApiResponse() {
    /**
     * Null when the response carries no shop. Shop is inner, so an instance exists only inside a
     * ShopDetailResponse.
     */
    var shop: Shop? = null

    inner class Shop {

        /** id */
        var id: Int = 0

        /** reserve_shop_id */
        var reserve_shop_id: Int = 0

        /** name */
        var name: String? = null

        /** shop_text */
        var shop_text: String? = null

        /** address */
        var address: String? = null

        /** tel */
        var tel: String? = null

        /** latitude */
        var latitude: Double = 0.toDouble()

        /** longitude */
        var longitude: Double = 0.toDouble()

        /** url_pc */
        var url_pc: String? = null

        /** is_in_business */
        var is_in_business: Boolean = false

        /** extra_open_reason */
        var extra_open_reason: String? = null

        /** outOfBusiness_Reason */
        var outOfBusiness_Reason: String? = null

        /** business_hours_message */
        var business_hours_message: String? = null

        /** nearest_reservation_time */
        var nearest_reservation_time: String? = null

        /** regular_holiday_message */
        var regular_holiday_message: String? = null

        /** distance */
        var distance: Double = 0.toDouble()

        /** is_favorite */
        var is_favorite: Boolean = false

        /** isReserve */
        var isReserve: Boolean = false

        /** common_item_list */
        var common_item_list: List<CommonItemList>? = null

        /** open_texts */
        var open_texts: List<OpenTexts>? = null

        /** departments */
        var departments: List<Departments>? = null

        /**
         * Pairs a display label with its value; either may be null.
         */
        inner class CommonItemList {
            /** common_item_label */
            var common_item_label: String? = null

            /** common_item_value */
            var common_item_value: String? = null
        }

        /**
         * Pairs an open_text with a number_text, both nullable and unrelated to any other field
         * here.
         */
        inner class OpenTexts {
            /** open_text */
            var open_text: String? = null

            /** number_text */
            var number_text: String? = null
        }

        inner class Departments {
            /** id */
            var id: Int = 0
                /**
                 * The setter is private, as for every field of Departments and NumberOfPersons, so
                 * code outside these classes can only read the values.
                 */
                private set

            /** name */
            var name: String? = null
                private set

            /** number_of_persons */
            var number_of_persons: NumberOfPersons? = null
                private set

            /**
             * min and max default to 0 and are not checked against each other here, so nothing
             * stops min from exceeding max.
             */
            inner class NumberOfPersons {
                /** min */
                var min: Int = 0
                    private set

                /** max */
                var max: Int = 0
                    private set
            }
        }
    }
}
