/*
 * Immutable holder of the point API domain that creates GetPointRequest instances bound to itself.
 * The Builder starts from a default gateway domain, and setDomain can replace it. build rejects a
 * null domain with IllegalArgumentException, so any built client has a non-null domain.
 */
package rennevia.api;

import com.android.volley.Response;

import jp.co.valvilio.api.core.a_2;
import jp.co.valvilio.rennevia.partnersdk.api.model.GetPointResult;

public class PointApiClient {

    public static class Builder {
        private String domain;

        private Builder() {
            domain = "https://gateway.example";
        }

        public Builder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public PointApiClient build() {
            // A null domain can only come from setDomain(null), since the builder constructor
            // assigns a default.
            if (domain == null) {
                throw new IllegalArgumentException("Domain not set");
            } else {
                return new PointApiClient(this);
            }
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private final String domain;

    private PointApiClient(Builder builder) {
        domain = builder.domain;
    }

    public a_2<GetPointResult> createRequest(Response.Listener<GetPointResult> listener,
                                             Response.ErrorListener errorListener) {
        return new GetPointRequest(this, listener, errorListener);
    }

    /**
     * This is package-private: BasePointRequest's constructor reads it to set each request's
     * domain.
     */
    String getDomain() {
        return domain;
    }
}
