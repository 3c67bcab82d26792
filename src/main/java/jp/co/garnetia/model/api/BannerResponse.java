/*
 * Models a list of banners. Each one has an image name, two image URLs, a transition URL and an
 * is_external flag. It extends KuraApiResponse, so it also carries that class's members.
 */
package jp.co.garnetia.model.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BannerResponse extends KuraApiResponse {
    @SerializedName("banners")
    private List<Banner> banners;

    public List<Banner> getBanners() {
        return banners;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    /**
     * A non-static inner class, so new instances need an enclosing BannerResponse. Under Gson's
     * default naming, its unannotated fields map by their snake_case names.
     */
    public class Banner {
        private String image_name;
        private String origin_image_url;
        private String transition_url;
        private String image_url;
        /**
         * Primitive, so an unset value reads false rather than null.
         */
        private boolean is_external;

        public String getImage_name() {
            return image_name;
        }

        public void setImage_name(String image_name) {
            this.image_name = image_name;
        }

        public String getOrigin_image_url() {
            return origin_image_url;
        }

        public void setOrigin_image_url(String origin_image_url) {
            this.origin_image_url = origin_image_url;
        }

        public String getTransition_url() {
            return transition_url;
        }

        public void setTransition_url(String transition_url) {
            this.transition_url = transition_url;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public boolean getIs_external() {
            return is_external;
        }

        public void setIs_external(boolean is_external) {
            this.is_external = is_external;
        }
    }

}
