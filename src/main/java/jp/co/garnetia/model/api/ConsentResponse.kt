/*
 * Holds a consent record decoded from an API response: uuid, id, terms version and the consent
 * times. Every field defaults to null, so each must be null-checked.
 */
package jp.co.garnetia.model.api

/** consent */
class ConsentResponse : KuraApiResponse() {
    /**
     * Consent is inner, so an instance needs an enclosing ConsentResponse.
     */
    var consent: Consent? = null

    inner class Consent {

        /** uuid */
        var uuid: String? = null

        /** wellevex_id */
        var wellevex_id: Int? = null

        /** terms_version */
        var terms_version: String? = null

        /** consent_datetime */
        var consent_datetime: String? = null

        /** initial_consent_datetime */
        var initial_consent_datetime: String? = null

        /** last_consent_datetime */
        var last_consent_datetime: String? = null
    }
}
