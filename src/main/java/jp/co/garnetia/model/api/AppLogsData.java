/*
 * Holds a batch of app log records. Each Log carries an event tag, a timestamp, member and device
 * identity, OS and app versions, and optional HTTP details. Every field in both classes is public
 * and also has a getter and setter, so code can touch the fields directly and skip the accessors.
 * Each field names its JSON key with @SerializedName, so the snake_case keys survive a rename of
 * the camelCase fields.
 */
package jp.co.garnetia.model.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppLogsData {
    /**
     * Public, and also reachable through getLog/setLog, which use the singular name. The same list
     * reference is stored and returned, with no copy.
     */
    @SerializedName("logs")
    public List<Log> logs;

    public List<Log> getLog() {
        return logs;
    }

    public void setLog(List<Log> logs) {
        this.logs = logs;
    }

    /**
     * A non-static inner class, so a Log can only be built with an enclosing AppLogsData, e.g.
     * data.new Log().
     */
    public class Log {
        @SerializedName("event_tag")
        public String eventTag;

        @SerializedName("datetime")
        public String datetime;

        /**
         * Integer, so a record without a member reads null.
         */
        @SerializedName("member_id")
        public Integer memberId;

        @SerializedName("uuid")
        public String uuid;

        @SerializedName("os")
        public String os;

        @SerializedName("os_ver")
        public String osVer;

        @SerializedName("app_ver")
        public String appVer;

        @SerializedName("device_name")
        public String deviceName;

        /**
         * Typed Object, like httpMessage below, so either can hold, for instance, an Integer
         * status or a String. Readers must check the runtime type before casting.
         */
        @SerializedName("http_code")
        public Object httpCode;

        @SerializedName("http_message")
        public Object httpMessage;

        @SerializedName("http_url")
        public String httpUrl;

        @SerializedName("message")
        public String message;

        public String getDatetime() {
            return datetime;
        }

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }

        public Integer getMemberId() {
            return memberId;
        }

        public void setMemberId(Integer memberId) {
            this.memberId = memberId;
        }

        public String getOs() {
            return os;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public String getOsVer() {
            return osVer;
        }

        public void setOsVer(String osVer) {
            this.osVer = osVer;
        }

        public String getAppVer() {
            return appVer;
        }

        public void setAppVer(String appVer) {
            this.appVer = appVer;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getEventTag() {
            return eventTag;
        }

        public void setEventTag(String eventTag) {
            this.eventTag = eventTag;
        }

        public Object getHttpCode() {
            return httpCode;
        }

        public void setHttpCode(Object httpCode) {
            this.httpCode = httpCode;
        }

        public Object getHttpMessage() {
            return httpMessage;
        }

        public void setHttpMessage(Object httpMessage) {
            this.httpMessage = httpMessage;
        }

        public String getHttpUrl() {
            return httpUrl;
        }

        public void setHttpUrl(String httpUrl) {
            this.httpUrl = httpUrl;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
