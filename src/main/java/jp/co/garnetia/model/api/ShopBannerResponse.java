/*
 * Holds a shop's list of photos, each of which is only a url string read from the JSON.
 */
package jp.co.garnetia.model.api;

import java.util.List;

/**
 * v1/shop/image: the photos of a shop.
 */
public class ShopBannerResponse extends KuraApiResponse {
    private List<Photo> photos;

    public List<Photo> getPhotos() {
        return photos;
    }

    public static class Photo {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
