package jp.co.garnetia.model.api;

import java.util.List;

/**
 * The emergency notices of the home tab, made from the push server's messages of type 2
 * and cached through PushInfosUtil.
 */
public class EmergencyInfoResponse extends KuraApiResponse {
    private List<Information> informations;

    public List<Information> getInformations() {
        return informations;
    }

    /** The same fields as a notice of the notices tab. */
    public class Information extends InfomationsResponse.Information {
    }
}
