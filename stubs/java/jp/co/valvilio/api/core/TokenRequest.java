// Stand-in for the outside API core library's interface of requests that carry the user's access
// token; AuthenticatedStack sets the token before such a request goes out.
package jp.co.valvilio.api.core;

public interface TokenRequest {
    void setToken(Object token);
}
