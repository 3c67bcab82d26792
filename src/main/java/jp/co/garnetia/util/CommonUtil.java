package jp.co.garnetia.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.NotificationManagerCompat;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: network and keyboard, cache expiry dates, date texts,
 * notifications and small string rules.
 */
public class CommonUtil {
    /** The form of every expiry date kept in the preferences. */
    private static final String EXPIRE_FORMAT = "yyyy/MM/dd HH:mm:ss";
    /** The form of the dates and times the API sends; seconds after it, as in datetime, are read past. */
    private static final String API_FORMAT = "yyyy-MM-dd HH:mm";
    /** How long a cache stays valid when the caller gives no period. */
    private static final int DEFAULT_EXPIRE_SEC = 24 * 60 * 60;
    private static final String WELLEVEX_DOMAIN = "@wellevex-app.jp";
    private static final int SHOP_NAME_MAX_LENGTH = 10;

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideKeybord(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity, View view, boolean show) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        if (show) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int getHeightScreen(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** The time sec seconds after from (both in yyyy/MM/dd HH:mm:ss); from now if from does not parse. */
    public static String getDateExpires(int sec, String from) {
        SimpleDateFormat format = new SimpleDateFormat(EXPIRE_FORMAT, Locale.JAPAN);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(from));
        } catch (ParseException | NullPointerException e) {
            LogUtil.w("getDateExpires: " + from);
        }
        calendar.add(Calendar.SECOND, sec);
        return format.format(calendar.getTime());
    }

    /** The default expiry of an image cache, counted from now. */
    public static String getDateExpires() {
        return getTokenExpires(DEFAULT_EXPIRE_SEC);
    }

    /** The time sec seconds from now, in the expiry form. */
    public static String getTokenExpires(int sec) {
        return getDateExpires(sec, new SimpleDateFormat(EXPIRE_FORMAT, Locale.JAPAN).format(new Date()));
    }

    /** True when no expiry is stored or it has passed. */
    public static boolean isCacheExpired(String expire) {
        return !checkTimeLapse(expire);
    }

    /** True while the stored expiry has not passed yet. */
    public static boolean checkTimeLapse(String expire) {
        if (expire == null || expire.isEmpty()) return false;
        try {
            Date date = new SimpleDateFormat(EXPIRE_FORMAT, Locale.JAPAN).parse(expire);
            return date != null && new Date().before(date);
        } catch (ParseException e) {
            return false;
        }
    }

    /** An API date and time (yyyy-MM-dd HH:mm:ss) in the given pattern; "" when it does not parse. */
    public static String getDateText(String dateTime, String pattern) {
        return reformat(dateTime, API_FORMAT, pattern);
    }

    /** An API date (yyyy-MM-dd) in the given pattern; "" when it does not parse. */
    public static String getDateTextWithoutTime(String date, String pattern) {
        return reformat(date, "yyyy-MM-dd", pattern);
    }

    /** The time of day (HH:mm) of time, read with pattern, or as an API date and time when pattern is null. */
    public static String getStartAndEndTimeText(String time, String pattern) {
        return reformat(time, pattern != null ? pattern : API_FORMAT, "HH:mm");
    }

    /** Now, as the analytics events label it. */
    public static String getLabelTimeString() {
        return new SimpleDateFormat(EXPIRE_FORMAT, Locale.JAPAN).format(new Date());
    }

    /** True when the reservation time parses and has not passed. */
    public static boolean checkValidTime(String dateTime) {
        try {
            Date date = new SimpleDateFormat(API_FORMAT, Locale.JAPAN).parse(dateTime);
            return date != null && date.after(new Date());
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }

    private static String reformat(String value, String from, String to) {
        if (value == null) return "";
        try {
            Date date = new SimpleDateFormat(from, Locale.JAPAN).parse(value);
            return date == null ? "" : new SimpleDateFormat(to, Locale.JAPAN).format(date);
        } catch (ParseException e) {
            return "";
        }
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void createNotificationChannel(String id, String name, int importance, Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.createNotificationChannel(new NotificationChannel(id, name, importance));
    }

    public static void openNotifacationSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }

    /** True when the installed version is lower than version (dotted numbers); false without one. */
    public static boolean isNeedUpdateApp(Context context, String version) {
        if (version == null || version.isEmpty()) return false;
        String installed;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            installed = info.versionName;
        } catch (Exception e) {
            return false;
        }
        String[] a = installed.split("\\.");
        String[] b = version.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseIntOrZero(a[i]) : 0;
            int y = i < b.length ? parseIntOrZero(b[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    private static int parseIntOrZero(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Drops the OkHttp response cache of the API clients. */
    public static void deleteApiCache(Context context) {
        deleteRecursive(new File(context.getCacheDir(), "HttpCache"));
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteRecursive(child);
        if (file.exists() && !file.delete()) LogUtil.w("could not delete " + file);
    }

    /** The app's part of the User-Agent: WELLEVEX.KURA/{version}/Android/{product}. */
    public static String getKuraUserAgent(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogUtil.w("getKuraUserAgent: " + e);
        }
        return "WELLEVEX.KURA/" + version + "/Android/" + Build.PRODUCT;
    }

    /** The login id of a member without the app's own mail domain. */
    public static String getReplacedUserName(String email) {
        return email == null ? "" : email.replace(WELLEVEX_DOMAIN, "");
    }

    public static String getSha256Hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A shop name short enough for a map marker. */
    public static String getSubStrShopName(String name) {
        if (name == null) return "";
        return name.length() > SHOP_NAME_MAX_LENGTH ? name.substring(0, SHOP_NAME_MAX_LENGTH) : name;
    }

    /** value padded on the left with pad up to length characters. */
    public static String getPrefixPaddingString(String value, String pad, int length) {
        StringBuilder sb = new StringBuilder(value);
        while (sb.length() < length) sb.insert(0, pad);
        return sb.toString();
    }

    /** The birth years offered, "" (none chosen) first, then this year back 100 years. */
    public static List<String> getSpinnerYearList() {
        List<String> years = new ArrayList<>();
        years.add("");
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int y = thisYear; y > thisYear - 100; y--) years.add(String.valueOf(y));
        return years;
    }

    /** The number of days of month (1 to 12) in year. */
    public static int getLastDate(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
