/*
 * Models favorite shops: a list read from the favorites key and a single entry read from
 * favorite_shop, both of the static nested Items type. Items mixes fields filled from data with
 * exclusion fields that have defaults and setters, so callers can change those after the object is
 * built. A shop's opening texts are held as OpenTexts objects.
 */
package jp.co.garnetia.model.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FavoriteShopResponse extends KuraApiResponse {
    @SerializedName("favorites")
    private List<Items> items;

    /**
     * Has no setter, unlike items. Only getUpdateItem reads it.
     */
    @SerializedName("favorite_shop")
    private Items updateItem;

    public List<Items> getItems() {
        return items;
    }

    public void setItems(List<Items> items) {
        this.items = items;
    }

    public Items getUpdateItem() {
        return updateItem;
    }

    /**
     * Static nested, with an implicit no-argument constructor that runs the field initializers
     * below.
     */
    public static class Items  {
        private String id;
        private String name;
        private String regular_holiday_message;
        private String business_hours_message;
        private boolean is_in_business;
        private String nearest_reservation_time;
        /**
         * The name mixes case (outOfBusiness_Reason), so under default naming the data key must
         * match it exactly.
         */
        private String outOfBusiness_Reason;
        private String wellevex_shop_member_id;
        @SerializedName("open_texts")
        private List<OpenTexts> open_textItems;
        private String exclusion_msg;
        /**
         * The values true, true and -1 set here and below are what callers see when nothing
         * overwrites them. Building the object without running its constructor would leave false,
         * false and 0 instead.
         */
        private boolean exclusion_today = true;
        private boolean exclusion_after_day = true;
        private int shop_id;
        private int exclusion_waitNumSet = -1;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getRegularHolidayMessage() {
            return regular_holiday_message;
        }

        public String getBusinessHoursMessage() {
            return business_hours_message;
        }

        public boolean isInBusiness() {
            return is_in_business;
        }

        public String getNearestTime() {
            return nearest_reservation_time;
        }

        public void setNearestTime(String nearest_reservation_time) {
            this.nearest_reservation_time = nearest_reservation_time;
        }

        public String getoutOfBusiness_Reason() {
            return outOfBusiness_Reason;
        }

        public String getShopMemberId() {
            return wellevex_shop_member_id;
        }

        public int getShopId() {
            return shop_id;
        }

        public List<OpenTexts> getOpnTextItem() {
            return open_textItems;
        }

        public String getExclusionMsg() {
            return exclusion_msg;
        }

        public void setExclusionMsg(String exclusion_msg) {
            this.exclusion_msg = exclusion_msg;
        }

        public boolean isExclusionToday() {
            return exclusion_today;
        }

        /**
         * Named setExclusionTodayDay, but it writes exclusion_today, the same field that
         * isExclusionToday reads.
         */
        public void setExclusionTodayDay(boolean exclusion_today) {
            this.exclusion_today = exclusion_today;
        }

        public boolean isExclusionAfterDay() {
            return exclusion_after_day;
        }

        public void setExclusionAfterDay(boolean exclusion_after_day) {
            this.exclusion_after_day = exclusion_after_day;
        }

        public int getExclusionWaitNumSet() {
            return exclusion_waitNumSet;
        }

        public void setExclusionWaitNumSet(int exclusion_waitNumSet) {
            this.exclusion_waitNumSet = exclusion_waitNumSet;
        }

    }


}
