/*
 * Builds the full URLs of the push server's API. A non-empty USER_DEFINE_HOST overrides the
 * built-in default host, and each URL joins host, prefix, version and method name with slashes.
 */
package jp.co.wellevex.push;

final public class ApiEndpoint {
    private static final String DEFAULT_HOST = "https://203.0.113.10";
    protected static String USER_DEFINE_HOST;

    public static final String API_PREFIX = "api";
    public static final String API_VERSION = "v2";
    public static final String REGISTER_MEMBER_URL = "register-member-info";
    public static final String GET_PUSH_URL = "get-push";
    public static final String GET_PUSHS_URL = "get-pushs";

    public static String getApiHost() {
        // Null and empty both fall back to the default, so clearing the override restores the
        // built-in host.
        if(USER_DEFINE_HOST != null && !USER_DEFINE_HOST.isEmpty()) {
            return USER_DEFINE_HOST;
        } else {
            return DEFAULT_HOST;
        }
    }

    public static String createApiUrlForMethod(String method) {
        // With host H and method "get-push" this yields "H/api/v2/get-push".
        return String.format("%s/%s/%s/%s", getApiHost(), API_PREFIX, API_VERSION, method);
    }

    public static String getRegisterMemberApiUrl() {
        return createApiUrlForMethod(REGISTER_MEMBER_URL);
    }

    public static String getApiUrlGetPush() {
        return createApiUrlForMethod(GET_PUSH_URL);
    }

    public static String getApiUrlGetPushs() {
        return createApiUrlForMethod(GET_PUSHS_URL);
    }
}
