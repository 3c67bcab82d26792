/*
 * Read-only holder for a UUID sync result: the UUID string plus ticket and meal-ticket status
 * integers, exposed through camelCase getters over snake_case fields.
 */
package jp.co.garnetia.model.api;

public class UuidSyncResponse {
    private String uuid;

    private int ticket_status;

    private int mealticket_status;

    public String getUuid() { return uuid; }

    public int getTicketStatus() { return ticket_status; }

    public int getMealTicketStatus() { return mealticket_status; }
}
