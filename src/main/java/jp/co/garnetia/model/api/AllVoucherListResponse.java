/*
 * Carries one page of a combined voucher list: the entries in all_voucher_list plus paging values
 * (start index, page size) and three result totals. It exposes getters but no setters or
 * constructor, so every field keeps its Java default (0 or null) unless something outside the
 * class sets it, such as a deserializer. Both the response and its nested entry type implement
 * Serializable.
 */
package jp.co.garnetia.model.api;

import java.io.Serializable;
import java.util.List;

public class AllVoucherListResponse implements Serializable {

    /**
     * Null, not empty, until filled, so callers must check it before iterating.
     */
    private List<AllVoucherList> all_voucher_list;
    private int start_index;
    private int items_per_page;
    private int total_voucher_results;
    private int total_meal_voucher_results;
    private int total_results;

    public List<AllVoucherList> getAllVoucherList() {
        return all_voucher_list;
    }

    public int getStartIndex() {
        return start_index;
    }

    public int getItemsPerPage() {
        return items_per_page;
    }

    public int getTotalVoucherResults() {
        return total_voucher_results;
    }

    public int getTotalMealVoucherResults() {
        return total_meal_voucher_results;
    }

    public int getTotalResults() {
        return total_results;
    }

    /**
     * Static nested, so an entry can be created without an outer response. Unset int fields read 0
     * and unset String fields read null.
     */
    public static class AllVoucherList implements Serializable {

        private int type;
        private int ticket_id;
        private String ticket_title;
        private int ticket_max_count;
        private String expire_date;
        private String ticket_info_uri;
        private String ticket_info_text;

        private String ticket_image_url;
        private int ticket_amount;
        private int ticket_listinfo_amount;
        private String ticket_listinfo_text;

        public int getType() {
            return type;
        }

        public int getTicketId() {
            return ticket_id;
        }

        public String getTicketTitle() {
            return ticket_title;
        }

        public int getTicketMaxCount() {
            return ticket_max_count;
        }

        public String getExpireDate() {
            return expire_date;
        }

        public String getTicketInfoUri() {
            return ticket_info_uri;
        }

        public String getTicketInfoText() {
            return ticket_info_text;
        }

        public String getTicketImageUrl() {
            return ticket_image_url;
        }

        public int getTicketAmount() {
            return ticket_amount;
        }

        public int getTicketListInfoAmount() {
            return ticket_listinfo_amount;
        }

        public String getTicketListInfoText() {
            return ticket_listinfo_text;
        }

    }
}
