/*
 * Builds a client whose createRequest picks one of two banner requests by a staging flag. When the
 * flag is off it sends a GET to a fixed information URL through BannerInfoRequest. When it is on
 * it builds a POST list request through BannerListRequest's factory, which receives this client.
 * The Builder starts with staging off and copies its values into the immutable client at build
 * time.
 */
package rennevia.api;

import com.android.volley.Request;
import com.android.volley.Response;

import jp.co.valvilio.api.core.a_2;
import jp.co.valvilio.rennevia.partnersdk.api.model.BannerResponse;

public class BannerApiClient {

    public static class Builder {

        /**
         * This is a constant with no setter, so every built client reports this same value from
         * getDomain.
         */
        private final String domain = "https://staging-gateway.example";

        private boolean staging;

        private Builder() {
            staging = false;
        }

        public Builder setStaging(boolean staging) {
            this.staging = staging;
            return this;
        }

        public BannerApiClient build() {
            return new BannerApiClient(this);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private final String domain;

    private final boolean staging;

    public String getDomain() {
        return domain;
    }

    private BannerApiClient(Builder builder) {
        domain = builder.domain;

        staging = builder.staging;
    }

    public a_2 createRequest(Response.Listener<BannerResponse> listener,
                             Response.ErrorListener errorListener) {
        // With staging off, the client's domain is not used, because the request carries a
        // complete URL.
        if (!staging) {
            return new rennevia.api.BannerInfoRequest(Request.Method.GET,"https://cards.example/sdk/information.json",listener,errorListener);
        } else {
            return new rennevia.bannerapi.BannerListRequest.BannerListRequestFactory().create(this, listener, errorListener);
        }
    }
}
