/*
 * Models order counts for a member: takeout and delivery counts, a notification for each, and the
 * woltTrackingInfoList entries, on top of what KuraApiResponse carries. Every outer field names
 * its JSON key with @SerializedName. Two keys differ from the Java names: count feeds takeoutCount
 * and notification feeds takeoutNotification. All nested types are static, so they can be built
 * without an outer instance.
 */
package jp.co.garnetia.model.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderCountResponse extends KuraApiResponse {

    @SerializedName("member_id")
    private int memberId;

    /**
     * The key is plain count, not takeout_count, and it maps to the takeout side, so delivery
     * numbers come only from delivery_count.
     */
    @SerializedName("count")
    private int takeoutCount;

    @SerializedName("delivery_count")
    private int deliveryCount;

    @SerializedName("delivery_notification")
    private Notification deliveryNotification;

    @SerializedName("notification")
    private Notification takeoutNotification;

    /**
     * Read-only: getWoltTrackingInfo returns it, and there is no setter. It is null, not empty,
     * until filled.
     */
    @SerializedName("wolt_tracking_info")
    private List<WoltTrackingInfo> woltTrackingInfoList;

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public int getTakeoutCount() {
        return takeoutCount;
    }

    public void setTakeoutCount(int takeoutCount) {
        this.takeoutCount = takeoutCount;
    }

    public int getDeliveryCount() {
        return deliveryCount;
    }

    public void setDeliveryCount(int deliveryCount) {
        this.deliveryCount = deliveryCount;
    }

    public Notification getDeliveryNotification() {
        return deliveryNotification;
    }

    public void setDeliveryNotification(Notification deliveryNotification) {
        this.deliveryNotification = deliveryNotification;
    }

    public Notification getTakeoutNotification() {
        return takeoutNotification;
    }

    public void setTakeoutNotification(Notification takeoutNotification) {
        this.takeoutNotification = takeoutNotification;
    }

    public List<WoltTrackingInfo> getWoltTrackingInfo() {
        return woltTrackingInfoList;
    }

    public static class Notification {

        String message;

        @SerializedName("additional_message")
        String additionalMessage;

        @SerializedName("link_url")
        String linkUrl;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getAdditionalMessage() {
            return additionalMessage;
        }

        public void setAdditionalMessage(String additionalMessage) {
            this.additionalMessage = additionalMessage;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }
    }

    /**
     * One tracked delivery: an order number, a delivery time string, a tracking URL and the shop
     * it came from, exposed through getters only.
     */
    public static class WoltTrackingInfo {

        @SerializedName("order_no")
        String orderNo;

        @SerializedName("delivery_datetime")
        String deliveryDatetime;

        @SerializedName("tracking_url")
        String trackingUrl;

        @SerializedName("shop")
        WoltShop shop;

        public WoltShop getShop() {
            return shop;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getDeliveryDatetime() {
            return deliveryDatetime;
        }

        public String getTrackingUrl() {
            return trackingUrl;
        }

        /**
         * Nested one level deeper; so_id maps to soId.
         */
        public static class WoltShop {

            @SerializedName("name")
            String name;

            @SerializedName("so_id")
            String soId;

            public String getSoId() {
                return soId;
            }

            public String getName() {
                return name;
            }
        }
    }
}
