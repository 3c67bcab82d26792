/*
 * Carries a handover code and its PIN as strings, read-only through two getters.
 */
package jp.co.garnetia.model.api;

public class TicketHandoverResponse {

    private String handover_code;
    private String handover_pin;

    public String getHandoverCode() {
        return handover_code;
    }

    public String getHandoverPin() {
        return handover_pin;
    }

}
