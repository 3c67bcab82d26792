package jp.co.garnetia.model.api;

/**
 * The member of 1/member/user/get.json: {"me":{...}}.
 */
public class CreateResponse extends KuraApiResponse {
    private Me me;

    public Me getMe() {
        return me;
    }
}
