/*
 * A read-only result for showing a meal ticket's QR code. It holds the ticket id, title, amount
 * and count, the qr_data string, and a listinfo amount and text, all exposed through getters only.
 */
package jp.co.garnetia.model.api;

public class MealTicketQrResponse {

    private int ticket_id;
    private String ticket_title;
    private int ticket_amount;
    private int ticket_count;
    /**
     * Returned as stored; this class does no encoding or checking of it.
     */
    private String qr_data;
    private int ticket_listinfo_amount;
    private String ticket_listinfo_text;

    public int getTicketId() {
        return ticket_id;
    }

    public String getTicketTitle() {
        return ticket_title;
    }

    public int getTicketAmount() {
        return ticket_amount;
    }

    public int getTicketCount() {
        return ticket_count;
    }

    public String getQrData() {
        return qr_data;
    }

    public int getTicketListInfoAmount() {
        return ticket_listinfo_amount;
    }

    public String getTicketListInfoText() {
        return ticket_listinfo_text;
    }

}
