/*
 * Models app configuration. Configs holds a Timeout, with a default value and per-url entries, and
 * a SendLogs, with a default flag and per-event-tag entries. A request string array sits beside
 * it. Annotated fields keep their JSON key if the Java field is renamed. Under Gson's default
 * naming, the unannotated ones (configs, request, timeout, url, sec, send) are matched by field
 * name, so renaming them changes the key they read.
 */
package jp.co.garnetia.model.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppConfigsResponse {
    private Configs configs;
    private String[] request;

    public Configs getConfigs() {
        return configs;
    }

    public void setConfigs(Configs configs) {
        this.configs = configs;
    }

    public String[] getRequest() {
        return request;
    }

    public void setRequest(String[] request) {
        this.request = request;
    }

    /**
     * A non-static inner class, like the four types below it, so creating one with new needs an
     * enclosing AppConfigsResponse (outer.new Configs()).
     */
    public class Configs {
        private Timeout timeout;

        @SerializedName("send_logs")
        private SendLogs send_logs;

        public Timeout getTimeout() {
            return timeout;
        }

        public void setTimeout(Timeout timeout) {
            this.timeout = timeout;
        }

        public SendLogs getSend_logs() {
            return send_logs;
        }

        public void setSend_logs(SendLogs send_logs) {
            this.send_logs = send_logs;
        }

    }

    public class Timeout {
        /**
         * Boxed Integer, so a missing default stays null rather than 0. A caller that unboxes
         * getDefault() gets a NullPointerException in that case.
         */
        @SerializedName("default")
        private Integer default_timeout;

        @SerializedName("config")
        private List<TimeoutConfig> timeout_config;

        public Integer getDefault() {
            return default_timeout;
        }

        public void setDefault(Integer default_timeout) {
            this.default_timeout = default_timeout;
        }

        public List<TimeoutConfig> getTimeout_config() {
            return timeout_config;
        }

        public void setTimeout_config(List<TimeoutConfig> timeout_config) {
            this.timeout_config = timeout_config;
        }
    }

    /**
     * Pairs a url string with a sec value. Both are boxed, so either may be null.
     */
    public class TimeoutConfig {
        private String url;

        private Integer sec;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Integer getSec() {
            return sec;
        }

        public void setSec(Integer sec) {
            this.sec = sec;
        }

    }

    public class SendLogs {

        /**
         * Primitive boolean, unlike Timeout's Integer default. When unset it reads false, so a
         * missing value cannot be told apart from an explicit false.
         */
        @SerializedName("default")
        private boolean default_send;

        @SerializedName("config")
        private List<SendConfig> send_config;

        public boolean getDefault() {
            return default_send;
        }

        public void setDefault(boolean default_send) {
            this.default_send = default_send;
        }

        public List<SendConfig> getConfig() {
            return send_config;
        }

        public void setConfig(List<SendConfig> send_config) {
            this.send_config = send_config;
        }

    }

    public class SendConfig {

        @SerializedName("event_tag")
        private String event_tag;

        /**
         * Also primitive, so an entry without send reads false.
         */
        private boolean send;

        public String getEvent_tag() {
            return event_tag;
        }

        public void setEvent_tag(String event_tag) {
            this.event_tag = event_tag;
        }

        public boolean getSend() {
            return send;
        }

        public void setSend(boolean send) {
            this.send = send;
        }

    }
}
