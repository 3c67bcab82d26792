/*
 * Holds the notices list and the fields of one notice. Information has a getter and a setter for
 * every field, so a notice can be built or changed in code as well as read from JSON, and
 * EmergencyInfoResponse reuses it for its own notices.
 */
package jp.co.garnetia.model.api;

import java.util.List;

/**
 * The notices of the notices tab, made from the push server's messages (InformationUtil)
 * and cached in the file "noticeList" (PushInfosUtil).
 */
public class InfomationsResponse extends KuraApiResponse {
    /**
     * The getter returns this list itself, not a copy, and it is null when the key is absent.
     */
    private List<Information> informations;

    public List<Information> getInformations() {
        return informations;
    }

    /**
     * Static, so a notice can be created without an enclosing response, which the setters rely on.
     */
    public static class Information {
        private int id;
        private int shop_id;
        private String title;
        private String content;
        /**
         * The display window bounds stay the strings received; nothing here parses or compares
         * them.
         */
        private String start_display_at;
        private String end_display_at;
        /**
         * An int rather than a boolean, and 0 when the key is missing.
         */
        private int emergency;
        /**
         * Primitive, so false unless the JSON or a setter sets it.
         */
        private boolean is_by_push_sdk;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getShop_id() {
            return shop_id;
        }

        public void setShop_id(int shop_id) {
            this.shop_id = shop_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getStart_display_at() {
            return start_display_at;
        }

        public void setStart_display_at(String start_display_at) {
            this.start_display_at = start_display_at;
        }

        public String getEnd_display_at() {
            return end_display_at;
        }

        public void setEnd_display_at(String end_display_at) {
            this.end_display_at = end_display_at;
        }

        public int getEmergency() {
            return emergency;
        }

        public void setEmergency(int emergency) {
            this.emergency = emergency;
        }

        public boolean isIs_by_push_sdk() {
            return is_by_push_sdk;
        }

        public void setIs_by_push_sdk(boolean is_by_push_sdk) {
            this.is_by_push_sdk = is_by_push_sdk;
        }
    }
}
