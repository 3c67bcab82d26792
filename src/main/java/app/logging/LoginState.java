package app.logging;

/**
 * Where the login flag and user id are kept; LoginStateStore keeps them in SharedPreferences.
 */
interface LoginState {
}
