package jp.co.valvilio.rennevia.partnersdk;

import app.logging.LoginException;

/**
 * Thrown when methods expect a valid login, and there is no user actively logged in.
 */
public class RPCNotLoggedInException extends LoginException {
}
