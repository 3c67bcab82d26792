package torvaza.smsauth;

/**
 * The screen an SmsAuthContract presenter drives.
 */
public interface SmsAuthView {
}
