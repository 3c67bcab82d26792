/*
 * A Serializable holder for one member's profile, with getters only; its field names follow the
 * JSON keys.
 */
package jp.co.garnetia.model.api;

import java.io.Serializable;

/**
 * A member as the member server describes it.
 */
public class Me implements Serializable {
    /**
     * Boxed id and sex are null rather than 0 when their keys are absent.
     */
    private Integer id;
    private String name;
    private String email;
    private Integer sex;
    /**
     * The birth date, zip code and the two flag-like fields stay raw strings; nothing here parses
     * them.
     */
    private String date_of_birth;
    private String zip_code;
    private String email_verified;
    private String wellevex_mailmag;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public Integer getSex() {
        return sex;
    }

    public String getDate_of_birth() {
        return date_of_birth;
    }

    public String getZip_code() {
        return zip_code;
    }

    public String getEmail_verified() {
        return email_verified;
    }

    public String getWellevex_mailmag() {
        return wellevex_mailmag;
    }
}
