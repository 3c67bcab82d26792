/*
 * Checked exception for login failures; the no-argument form uses the message "Not logged in".
 */
package app.logging;

public class LoginException extends Exception {
    public LoginException() {
        super("Not logged in");
    }

    public LoginException(String message) {
        super(message);
    }
}
