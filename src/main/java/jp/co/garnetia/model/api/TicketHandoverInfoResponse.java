/*
 * Describes tickets offered for handover as two lists, plain and meal. Both share the TicketList
 * entry type, which holds id, title, amount and max count.
 */
package jp.co.garnetia.model.api;

import java.io.Serializable;
import java.util.List;

public class TicketHandoverInfoResponse implements Serializable {
    private List<TicketList> ticket_list;
    /**
     * Uses the same element type as ticket_list, so the list an entry came from is the only thing
     * that marks it as a meal ticket.
     */
    private List<TicketList> meal_ticket_list;

    public List<TicketList> getTicketList() {
        return ticket_list;
    }

    public List<TicketList> getMealTicketList() {
        return meal_ticket_list;
    }

    public static class TicketList {
        private int ticket_id;
        private String ticket_title;
        private int ticket_amount;
        private int ticket_max_count;

        public int getTicketId() {
            return ticket_id;
        }

        public String getTicketTitle() {
            return ticket_title;
        }

        public int getTicketAmount() {
            return ticket_amount;
        }

        public int getTicketMaxCount() {
            return ticket_max_count;
        }
    }
}
