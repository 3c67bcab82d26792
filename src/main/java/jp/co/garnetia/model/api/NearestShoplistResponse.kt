/*
 * Lists nearby shops as Shop items; the list stays null until assigned.
 */
package jp.co.garnetia.model.api

class NearestShoplistResponse : KuraApiResponse() {
    var shop: List<Shop>? = null
}
