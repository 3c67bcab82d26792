/*
 * Models one page of used-voucher history as two entry lists, one for vouchers and one for meal
 * vouchers, plus paging figures. Both the outer class and the nested entry type are declared
 * Serializable. The entry lists and paging values come back from the offset/limit voucher history
 * request in KuraApiClient.
 */
package jp.co.garnetia.model.api;

import java.io.Serializable;
import java.util.List;

public class VoucherHistoryResponse implements Serializable {
    // APIレスポンス用
    private List<VoucherHistory> voucher_history;

    public List<VoucherHistory> getVoucherHistory() {
        return voucher_history;
    }

    private List<VoucherHistory> meal_voucher_history;

    public List<VoucherHistory> getMealVoucherHistory() {
        return meal_voucher_history;
    }

    /**
     * start_index, items_per_page and total_results mirror the offset and limit query parameters
     * of that history request, together with the server's total count.
     */
    private int start_index;

    public int getStartIndex() {
        return start_index;
    }

    private int items_per_page;

    public int getItemsPerPage() {
        return items_per_page;
    }

    private int total_results;

    public int getTotalResults() {
        return total_results;
    }

    /**
     * One history entry: ticket id, title, shop name, usage date kept as a raw string, a status
     * code and a ticket count, all read-only.
     */
    public static class VoucherHistory implements Serializable {
        private int ticket_id;

        public int getTicketId() {
            return ticket_id;
        }

        private String ticket_title;

        public String getTicketTitle() {
            return ticket_title;
        }

        private String shop_name;

        public String getShopName() {
            return shop_name;
        }

        private String used_date;

        public String getUsedDate() {
            return used_date;
        }

        private int status;

        public int getStatus() {
            return status;
        }

        private int ticket_count;

        public int getTicketCount() {
            return ticket_count;
        }
    }
}
