/*
 * Static input-format checks that each return a boolean. Most are regular-expression matches; the
 * full-width and half-width checks compare the Windows-31J byte count with the character count.
 */
package jp.co.garnetia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ValidationUtil {
    static String MAIL_FMT = "^[a-zA-Z0-9!#$%&'_`/=~\\*\\+\\-\\?\\^\\{\\|\\}]+(\\.[a-zA-Z0-9!#$%&'_`/=~\\*\\+\\-\\?\\^\\{\\|\\}]+)*+(.*)@[a-zA-Z0-9][a-zA-Z0-9\\-]*(\\.[a-zA-Z0-9\\-]+)+$";

    static String ZENKAKU_FMT = "^([^ -~\uff61-\uff9f]| )+$";

    public static final String ONLY_ZENKAKU_HIRAGANA = "^[\u3041-\u3096\u309d\u309e\u30fc\u309b\u309c\u3000\\s]+$";

    // 英数字16桁のシリアルコードか
    public static boolean isSerialCode(String text) {
        return text.matches("^([a-zA-Z0-9]{16})$");
    }

    // 半角数字6桁か
    public static boolean isHanNumOfDigitsIs6(String text) {
        // \d matches only ASCII digits here, so full-width digits fail.
        return (!text.matches("^\\d{6}$")) ? false : true;
    }

    // ひらがなのみ入力しているか
    public static boolean isOnlyHiragana(String text) {
        return text.matches(ONLY_ZENKAKU_HIRAGANA);
    }

    // 数字のみか判定
    public static boolean isAllNumber(String text) {
        // The empty string also matches and returns true.
        return text.matches("^[0-9]*$");
    }

    // 未来日付でないか判定
    public static boolean isNotFuture(String birthday) {
        try {
            Date now = new Date(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date birthDate = sdf.parse(birthday);
            // The parsed date is midnight at its start in the default time zone, so today's date
            // counts as not future; text that cannot be parsed returns false.
            return now.after(birthDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    // 全角かどうか判定
    public static boolean isAllZenkaku(String text) {
        int bytecheck;
        int lengthcheck;
        try {
            // In Windows-31J a full-width character takes two bytes and a half-width one takes
            // one, so the byte count is twice the length only when every character is full-width;
            // an empty string passes.
            bytecheck = text.getBytes("Windows-31J").length;
            lengthcheck = text.length();
            return (bytecheck == lengthcheck * 2);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAllZenkakuWithSpace(String text) {
        // Any character outside printable ASCII and the half-width katakana range passes, a plain
        // space is allowed by the second alternative, and at least one character is required.
        if (text.matches(ZENKAKU_FMT)) {
            return true;
        } else {
            return false;
        }
    }

    // 半角かどうか判定
    public static boolean isAllHankaku(String text) {
        int bytecheck;
        int lengthcheck;
        try {
            bytecheck = text.getBytes("Windows-31J").length;
            lengthcheck = text.length();
            // Equal counts mean every character encoded to a single byte; an empty string also
            // passes.
            return (bytecheck == lengthcheck);
        } catch (Exception e) {
            return false;
        }
    }

    // 半角英数字のみかどうか判定
    public static boolean isAllHankakuA00(String text) {
        return text.matches("[A-Za-z0-9]+");
    }

    // メールアドレスの書式を判定
    public static boolean isEmailFormat(String text) {
        if (text.matches(MAIL_FMT)) {
            return true;
        } else {
            return false;
        }
    }
}
