/*
 * One pair of display strings, a number text and an open text, used by FavoriteShopResponse.Items;
 * read-only.
 */
package jp.co.garnetia.model.api;

public class OpenTexts {
    private String number_text;
    private String open_text;

    public String getNumberText() {
        return number_text;
    }

    public String getOpenText() {
        return open_text;
    }
}
