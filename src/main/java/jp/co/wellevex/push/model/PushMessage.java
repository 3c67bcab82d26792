/*
 * Builds a message from one JSON object through parseJson and then exposes it read-only; no
 * setters exist, so the getters return what parsing stored. Only a missing id or a date in the
 * wrong form makes parsing throw; every other field falls back to a default.
 */
package jp.co.wellevex.push.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A message of the push server: {"id", "type", "title", "body", "body_url", "display_from",
 * "display_to", "created_at"}, its dates as yyyy-MM-dd HH:mm:ss; type 2 is an emergency notice.
 */
public class PushMessage {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private String id;
    private int type;
    private String title;
    private String body;
    private String bodyUrl;
    private Date displayFrom;
    private Date displayTo;
    private Date createdAt;

    public static PushMessage parseJson(JSONObject json) throws ParseException, JSONException {
        PushMessage message = new PushMessage();
        // Throws JSONException when the key is missing, so a message cannot exist without an id.
        message.id = json.getString("id");
        // A missing or non-numeric type reads as 0.
        message.type = json.optInt("type");
        message.title = json.optString("title");
        message.body = json.optString("body");
        // The isNull check comes first because optString on a JSON null gives the text "null";
        // here both a JSON null and a missing key give Java null.
        message.bodyUrl = json.isNull("body_url") ? null : json.optString("body_url", null);
        message.displayFrom = date(json, "display_from");
        message.displayTo = date(json, "display_to");
        message.createdAt = date(json, "created_at");
        return message;
    }

    private static Date date(JSONObject json, String key) throws ParseException {
        // A missing, JSON null or empty value gives no date; any other text must match the pattern
        // or the ParseException leaves parseJson.
        if (json.isNull(key) || json.optString(key).isEmpty()) return null;
        // A new formatter on each call means no instance is shared between threads; with no zone
        // set, the text is read in the device's default time zone.
        return new SimpleDateFormat(DATE_FORMAT, Locale.JAPAN).parse(json.optString(key));
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getBodyUrl() {
        return bodyUrl;
    }

    public Date getDisplayFrom() {
        return displayFrom;
    }

    public Date getDisplayTo() {
        return displayTo;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
