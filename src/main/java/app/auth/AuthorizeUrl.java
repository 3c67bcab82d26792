/*
 * Builds the authorization-request URL for the engine's authorize endpoint. Callers get an
 * AuthorizeUrlBuilder from builder(), set the host, client id, scopes, redirect URI and service
 * id, and call build(). build() rejects a missing client id or scope set and then creates the
 * immutable holder. buildUrl() assembles an HTTPS URL whose response_type is always code.
 */
package app.auth;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Set;

public class AuthorizeUrl {

    private final String host;
    private final String clientId;
    private final String serviceId;
    private final String redirectUri;
    private final Set<String> scopes;

    private AuthorizeUrl(AuthorizeUrlBuilder builder) {
        clientId = builder.clientId;
        // Keeps the builder's set instance rather than a copy, so later changes to that set show
        // up in buildUrl().
        scopes = builder.scopes;
        host = builder.host;
        redirectUri = builder.redirectUri;
        serviceId = builder.serviceId;
    }

    public static AuthorizeUrlBuilder builder() {
        return new AuthorizeUrlBuilder();
    }

    public String buildUrl() {
        // Scopes are joined with commas in the set's iteration order, so {read, write} gives
        // read,write before appendQueryParameter encodes it. mobile is always true and
        // contact_info_required is always false.
        Uri uri = new Uri.Builder()
                .scheme("https")
                .authority(host)
                .path("engine/authorize")
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("scope", TextUtils.join(",", scopes))
                .appendQueryParameter("redirect_uri", redirectUri)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("service_id", serviceId)
                .appendQueryParameter("mobile", "true")
                .appendQueryParameter("contact_info_required", "false")
                .build();
        return uri.toString();
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public static class AuthorizeUrlBuilder {
        private String host;
        private String clientId;
        private String serviceId;
        private String redirectUri;
        private Set<String> scopes;

        public AuthorizeUrlBuilder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public AuthorizeUrlBuilder setScopes(Set<String> scopes) {
            this.scopes = scopes;
            return this;
        }

        /**
         * Only the client id (must be non-empty) and the scope set (must be non-null) are checked;
         * host, redirect URI and service id pass through unvalidated.
         */
        public AuthorizeUrl build() {
            if (TextUtils.isEmpty(clientId)) {
                throw new IllegalArgumentException("Client-Id not set");
            }
            if (scopes == null) {
                throw new IllegalArgumentException("Scope not set");
            }

            return new AuthorizeUrl(this);
        }

        public AuthorizeUrlBuilder setHost(String host) {
            this.host = host;
            return this;
        }

        public AuthorizeUrlBuilder setRedirectUri(String redirectUri) {
            this.redirectUri = redirectUri;
            return this;
        }

        public AuthorizeUrlBuilder setServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }
    }
}
