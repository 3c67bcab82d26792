/*
 * Nests the check result in layers: the response holds result, message and an Indicator, and the
 * Indicator holds a strength text and a Condition of four flags.
 */
package jp.co.garnetia.model.api;

/**
 * v1/customer/password: result 1 when the password may be used, message otherwise, and the
 * strength indicator.
 */
public class PasswordCheckResponse extends KuraApiResponse {
    /**
     * Primitive, so it reads as 0 when the key is missing, which is not the usable value 1.
     */
    private int result;
    private String message;
    private Indicator indicator;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public Indicator getIndicator() {
        return indicator;
    }

    /**
     * Static nested classes need no enclosing response instance to be created.
     */
    public static class Indicator {
        private String strength;
        private Condition condition;

        public String getStrength() {
            return strength;
        }

        public Condition getCondition() {
            return condition;
        }
    }

    public static class Condition {
        /**
         * Each of the four flags is false when its key is missing.
         */
        private boolean valid_character_count;
        private boolean valid_character_type;
        private boolean required_character_type;
        private boolean invalid_word;

        public boolean isValid_character_count() {
            return valid_character_count;
        }

        public boolean isValid_character_type() {
            return valid_character_type;
        }

        public boolean isRequired_character_type() {
            return required_character_type;
        }

        public boolean isInvalid_word() {
            return invalid_word;
        }
    }
}
