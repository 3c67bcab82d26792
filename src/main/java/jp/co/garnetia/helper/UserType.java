/*
 * Login categories stored by name; toUserType maps unknown or null names to NOTLOGIN.
 */
package jp.co.garnetia.helper;

public enum UserType {

    NOTLOGIN,
    WELLEVEX,
    EMAIL;

    public static UserType toUserType(String str) {
        try {
            return valueOf(str);
        } catch (Exception ex) {
            return NOTLOGIN;
        }
    }
}
