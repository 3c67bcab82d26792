package app.auth;

/**
 * A sign-in source whose token and data come from a web login; LoginService hands them out by auth
 * type.
 */
public interface WebAuthProvider {
    String getToken();

    String getData();
}
