/*
 * Response type that adds one login_info string to the fields KuraApiResponse already carries.
 */
package jp.co.garnetia.model.api;

public class SecretResponse extends KuraApiResponse {

    public String getLogin_info() {
        return login_info;
    }

    public void setLogin_info(String login_info) {
        this.login_info = login_info;
    }

    private String login_info;

}
