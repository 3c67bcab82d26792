package jp.co.garnetia.util;

/**
 * Values shared by several screens.
 */
public class KuraConstants {
    /**
     * The ticket screens (by their TAG) from which a return to the ticket list shows no
     * not-logged-in alert: the list opened them, so the alert was already offered there.
     */
    public static final String[] KABU_TICKET_SCREEN_NAME_NOT_REQUIRED_NOT_LOGIN_ALERT = {
            "KabuTicketAddFragment",
            "KabuTicketUseFragment",
            "KabuTicketHistoryFragment",
            "KabuSerialCodeVerificationDialogFragment",
            "KabuAccountHandoverFragment",
            "KabuAccountHandoverVerifiedDialogFragment",
    };
}
