package jp.co.valvilio.rennevia.partnersdk;

/**
 * Receiver of {@link RPCManager#logout(RPCLogoutListener)} results.
 */
public interface RPCLogoutListener {
}
