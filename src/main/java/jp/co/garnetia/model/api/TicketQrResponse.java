/*
 * A read-only QR result for a plain ticket: id, title, count and qr_data, without the amount and
 * listinfo fields of MealTicketQrResponse.
 */
package jp.co.garnetia.model.api;

public class TicketQrResponse {

    private int ticket_id;
    private String ticket_title;
    private int ticket_count;
    private String qr_data;

    public int getTicketId() {
        return ticket_id;
    }

    public String getTicketTitle() {
        return ticket_title;
    }

    public int getTicketCount() {
        return ticket_count;
    }

    public String getQrData() {
        return qr_data;
    }

}
