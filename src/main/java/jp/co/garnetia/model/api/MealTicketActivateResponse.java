/*
 * Activated meal ticket data: id, title, amount, max count, image URL and expiry, in private
 * fields with no accessors.
 */
package jp.co.garnetia.model.api;

public class MealTicketActivateResponse {

    private int ticket_id;
    private String ticket_title;
    private int ticket_amount;
    private int ticket_max_count;
    private String ticket_image_url;
    private String expire_date;
}
