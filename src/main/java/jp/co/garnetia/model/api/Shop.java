/*
 * A Realm-stored shop keyed by id, with listing, location and reservation fields. Realm persists
 * its fields directly, so the class has only fields with plain getters and setters. Boxed fields
 * are null when unset, and primitive ones are 0.
 */
package jp.co.garnetia.model.api;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A shop of the shop list, kept in Realm by RealmHelper. kbn 3 in a difference update means the
 * shop was removed.
 */
public class Shop extends RealmObject {
    /**
     * Realm keeps at most one object per id. Saving a shop whose id already exists fails with
     * copyToRealm and replaces the stored one with copyToRealmOrUpdate.
     */
    @PrimaryKey
    private Integer id;
    private String name;
    private Integer kbn;
    private Integer shop_kbn;
    private String prefecture;
    /**
     * Primitive doubles, so a shop without coordinates reads as 0, 0.
     */
    private double latitude;
    private double longitude;
    /**
     * Stored with the record, so it keeps whatever value was last set; nothing here computes it.
     */
    private float distance;
    /**
     * Kept as the string received; nothing here parses it.
     */
    private String nearest_reservation_time;
    /**
     * Boxed, so it is null when the server sends no value.
     */
    private Integer outOfBusiness_Reason;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getKbn() {
        return kbn;
    }

    public void setKbn(Integer kbn) {
        this.kbn = kbn;
    }

    public Integer getShop_kbn() {
        return shop_kbn;
    }

    public void setShop_kbn(Integer shop_kbn) {
        this.shop_kbn = shop_kbn;
    }

    public String getPrefecture() {
        return prefecture;
    }

    public void setPrefecture(String prefecture) {
        this.prefecture = prefecture;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getNearest_reservation_time() {
        return nearest_reservation_time;
    }

    public void setNearest_reservation_time(String nearest_reservation_time) {
        this.nearest_reservation_time = nearest_reservation_time;
    }

    public Integer getOutOfBusiness_Reason() {
        return outOfBusiness_Reason;
    }

    public void setOutOfBusiness_Reason(Integer outOfBusiness_Reason) {
        this.outOfBusiness_Reason = outOfBusiness_Reason;
    }
}
