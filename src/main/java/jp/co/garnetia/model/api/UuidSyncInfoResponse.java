/*
 * Holds the login, ticket and meal-ticket status integers from a UUID sync-info reply, with
 * getters only and no setters.
 */
package jp.co.garnetia.model.api;

public class UuidSyncInfoResponse {
    private int login_status;

    private int ticket_status;

    private int mealticket_status;

    public int getLoginStatus() {
        return login_status;
    }

    public int getTicketStatus() {
        return ticket_status;
    }

    public int getMealTicketStatus() {
        return mealticket_status;
    }

}
