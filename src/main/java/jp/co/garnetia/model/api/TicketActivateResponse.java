/*
 * Activated ticket data: id, title and maximum count, in private fields with no accessors.
 */
package jp.co.garnetia.model.api;

public class TicketActivateResponse {

    private int ticket_id;
    private String ticket_title;
    private int ticket_max_count;
}
