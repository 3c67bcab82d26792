/*
 * Models a list of per-shop dialogs read from the shoplist key. Each ShopDialog carries a shop id,
 * a title, text, image and tap URLs, and a display window given as start and end datetime strings.
 * Only the nested ShopDialog implements Serializable, not the outer response.
 */
package jp.co.garnetia.model.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ShopDialogResponse {
    @SerializedName("shoplist")
    private List<ShopDialog> shopList;

    public List<ShopDialog> getShopList() {
        return shopList;
    }

    public static class ShopDialog implements Serializable {
        @SerializedName("shop_id")
        private String shopId;

        private String title;
        private String text;

        @SerializedName("image_url")
        private String imageUrl;

        @SerializedName("tap_url")
        private String tapUrl;

        /**
         * Both bounds of the window are kept as raw strings. This class neither parses them nor
         * checks that the start comes before the end.
         */
        @SerializedName("display_start_datetime")
        private String displayStartDatetime;

        @SerializedName("display_end_datetime")
        private String displayEndDatetime;

        public String getShopId() {
            return shopId;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getTapUrl() {
            return tapUrl;
        }

        public String getDisplayStartDatetime() {
            return displayStartDatetime;
        }

        public String getDisplayEndDatetime() {
            return displayEndDatetime;
        }
    }

}
