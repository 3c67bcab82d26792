package jp.co.garnetia.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import jp.co.garnetia.model.api.AllVoucherListResponse;
import jp.co.garnetia.model.api.VoucherHistoryResponse;

/**
 * Caches the ticket list and the ticket history as JSON files, so that the tickets tab can show
 * them until the cache expires.
 */
public class KabuUtil {

    public static boolean saveTicketListToFile(Context context, List<AllVoucherListResponse.AllVoucherList> list, String name) {
        return save(context, list, name);
    }

    /** The cached tickets, or null without a readable file. */
    public static List<AllVoucherListResponse.AllVoucherList> loadListFromFile(Context context, String name) {
        return load(context, name, new TypeToken<List<AllVoucherListResponse.AllVoucherList>>() {});
    }

    public static boolean saveTicketHistoryListToFile(Context context, List<VoucherHistoryResponse.VoucherHistory> list, String name) {
        return save(context, list, name);
    }

    /** The cached history, or null without a readable file. */
    public static List<VoucherHistoryResponse.VoucherHistory> loadHistoryListFromFile(Context context, String name) {
        return load(context, name, new TypeToken<List<VoucherHistoryResponse.VoucherHistory>>() {});
    }

    private static boolean save(Context context, Object list, String name) {
        if (list == null) return false;
        try {
            FileUtil.copyStringToFile(context, name, new Gson().toJson(list));
            return true;
        } catch (Exception e) {
            LogUtil.e("KabuUtil save " + name + ": " + e);
            return false;
        }
    }

    private static <T> T load(Context context, String name, TypeToken<T> type) {
        String json = FileUtil.fileToJsonString(context, name);
        if (json == null) return null;
        try {
            return new Gson().fromJson(json, type.getType());
        } catch (Exception e) {
            LogUtil.e("KabuUtil load " + name + ": " + e);
            return null;
        }
    }
}
