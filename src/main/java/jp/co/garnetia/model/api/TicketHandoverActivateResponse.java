/*
 * Models the result of a handover activation as two lists, plain tickets and meal tickets. Each
 * list has its own static nested entry type, and both are exposed through getters only.
 */
package jp.co.garnetia.model.api;

import java.util.List;

public class TicketHandoverActivateResponse extends KuraApiResponse {
    /**
     * Null, not empty, until filled, like meal_ticket_list. Callers should check both lists before
     * iterating.
     */
    private List<HandoverTicketList> ticket_list;
    private List<HandoverMealTicketList> meal_ticket_list;

    public List<HandoverTicketList> getHandoverTicketList() {
        return ticket_list;
    }

    public List<HandoverMealTicketList> getHandoverMealTicketList() {
        return meal_ticket_list;
    }

    public static class HandoverTicketList {
        private int ticket_id;
        private String ticket_title;
        private int ticket_max_count;

        public int getTicketId() {
            return ticket_id;
        }

        public String getTicketTitle() {
            return ticket_title;
        }

        public int getTicketMaxCount() {
            return ticket_max_count;
        }
    }

    public static class HandoverMealTicketList {
        private int ticket_id;
        private String ticket_title;
        /**
         * Held as a String here, whereas TicketHandoverInfoResponse.TicketList keeps ticket_amount
         * as an int, so moving a value between them needs parsing.
         */
        private String ticket_amount;
        private int ticket_max_count;

        public int getTicketId() {
            return ticket_id;
        }

        public String getTicketTitle() {
            return ticket_title;
        }

        public String getTicketAmount() {
            return ticket_amount;
        }

        public int getTicketMaxCount() {
            return ticket_max_count;
        }
    }
}
