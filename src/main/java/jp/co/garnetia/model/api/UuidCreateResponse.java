/*
 * Holds one uuid string, exposed by a single getter.
 */
package jp.co.garnetia.model.api;

public class UuidCreateResponse {

    private String uuid;

    public String getUuid() {
        return uuid;
    }

}
