/*
 * Models takeout shop information: a shop code read from so_id, a shop status, the shortest
 * takeout and delivery datetimes, and a delivery flag. The flag's getter turns a missing value
 * into 0.
 */
package jp.co.garnetia.model.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TakeoutOrderInfoResponse extends KuraApiResponse {
    @SerializedName("so_id")
    @Expose
    private String shopCode;
    @SerializedName("to_shop_status")
    @Expose
    private Integer toShopStatus;
    @SerializedName("to_shortest_datetime")
    @Expose
    private String toShortestDatetime;
    @SerializedName("delivery_flg")
    @Expose
    private Integer deliveryFlg;
    @SerializedName("to_shortest_datetime_delivery")
    @Expose
    private String toShortestDatetimeDelivery;

    public String getShopCode() {
        return shopCode;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
    }

    public Integer getToShopStatus() {
        return toShopStatus;
    }

    public void setToShopStatus(Integer toShopStatus) {
        this.toShopStatus = toShopStatus;
    }

    public String getToShortestDatetime() {
        return toShortestDatetime;
    }

    public void setToShortestDatetime(String toShortestDatetime) {
        this.toShortestDatetime = toShortestDatetime;
    }

    public Integer getDeliveryFlg() {
        // Never returns null: a missing flag yields 0, otherwise its int value. For example, null
        // gives 0 and 1 gives 1.
        return this.deliveryFlg == null ? 0 : this.deliveryFlg.intValue();
    }

    public String getToShortestDatetimeDelivery() {
        return this.toShortestDatetimeDelivery;
    }
}
