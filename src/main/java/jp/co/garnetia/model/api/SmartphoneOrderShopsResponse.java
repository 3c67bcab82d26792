/*
 * Models shop info keyed by string under the list key. Each map value is a ShopInfo holding a shop
 * id, an operation flag, and open and close strings.
 */
package jp.co.garnetia.model.api;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class SmartphoneOrderShopsResponse extends KuraApiResponse {
    /**
     * The map keys come straight from the data's object keys. Lookups must use the same string
     * form, e.g. "12" rather than the number 12.
     */
    @SerializedName("list")
    private Map<String, ShopInfo> shopInfo;

    public Map<String, ShopInfo> getShopInfo() {
        return shopInfo;
    }

    public void setShopInfo(Map<String, ShopInfo> shopInfo) {
        this.shopInfo = shopInfo;
    }

    /**
     * A non-static inner class. Its camelCase fields have no annotation, so under default naming
     * the data must use soShopId and operationFlag as the keys.
     */
    public class ShopInfo {
        private Integer soShopId;
        private Integer operationFlag;
        private String open;
        private String close;

        public Integer getSoShopId() {
            return soShopId;
        }

        public void setSoShopId(Integer soShopId) {
            this.soShopId = soShopId;
        }

        public Integer getOperationFlag() {
            return operationFlag;
        }

        public void setOperationFlag(Integer operationFlag) {
            this.operationFlag = operationFlag;
        }

        public String getOpen() {
            return open;
        }

        public void setOpen(String open) {
            this.open = open;
        }

        public String getClose() {
            return close;
        }

        public void setClose(String close) {
            this.close = close;
        }
    }
}
