/*
 * Wraps an auth token object read from the token key. It holds the token string, an expires_in
 * value, a token type and a shop id, each with a getter and a setter.
 */
package jp.co.garnetia.model.api;

import com.google.gson.annotations.SerializedName;

public class SmartphoneOrderAuthToken extends KuraApiResponse {
    @SerializedName("token")
    private SmartphoneOrderToken smartphoneOrderToken;

    public SmartphoneOrderToken getSmartphoneOrderToken() {
        return smartphoneOrderToken;
    }

    public void setSmartphoneOrderToken(SmartphoneOrderToken smartphoneOrderToken) {
        this.smartphoneOrderToken = smartphoneOrderToken;
    }

    /**
     * A non-static inner class, so new instances need an enclosing SmartphoneOrderAuthToken. Under
     * Gson's default naming, its unannotated fields map by their own snake_case names.
     */
    public class SmartphoneOrderToken {
        private String so_auth_token;
        /**
         * Boxed, like so_use_shop_id, so an unset value is null and unboxing it throws a
         * NullPointerException.
         */
        private Integer expires_in;
        private String token_type;
        private Integer so_use_shop_id;

        public String getSo_auth_token() {
            return so_auth_token;
        }

        public void setSo_auth_token(String so_auth_token) {
            this.so_auth_token = so_auth_token;
        }

        public Integer getExpires_in() {
            return expires_in;
        }

        public void setExpires_in(Integer expires_in) {
            this.expires_in = expires_in;
        }

        public String getToken_type() {
            return token_type;
        }

        public void setToken_type(String token_type) {
            this.token_type = token_type;
        }

        public Integer getSo_use_shop_id() {
            return so_use_shop_id;
        }

        public void setSo_use_shop_id(Integer so_use_shop_id) {
            this.so_use_shop_id = so_use_shop_id;
        }
    }
}
