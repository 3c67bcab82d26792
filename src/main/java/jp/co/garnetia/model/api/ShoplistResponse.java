package jp.co.garnetia.model.api;

import io.realm.RealmList;

/**
 * v1/shop/difference-update: the shops changed since target_datetime, and the server time to ask
 * from next.
 */
public class ShoplistResponse extends KuraApiResponse {
    private RealmList<Shop> shoplist;
    private String datetime;

    public RealmList<Shop> getShoplist() {
        return shoplist;
    }

    public String getDatetime() {
        return datetime;
    }
}
