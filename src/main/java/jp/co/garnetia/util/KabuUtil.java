package jp.co.garnetia.util;

import android.content.Context;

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
        return list != null && FileUtil.writeJson(context, name, list);
    }

    /** The cached tickets, or null without a readable file. */
    public static List<AllVoucherListResponse.AllVoucherList> loadListFromFile(Context context, String name) {
        return FileUtil.readJson(context, name, new TypeToken<List<AllVoucherListResponse.AllVoucherList>>() {});
    }

    public static boolean saveTicketHistoryListToFile(Context context, List<VoucherHistoryResponse.VoucherHistory> list, String name) {
        return list != null && FileUtil.writeJson(context, name, list);
    }

    /** The cached history, or null without a readable file. */
    public static List<VoucherHistoryResponse.VoucherHistory> loadHistoryListFromFile(Context context, String name) {
        return FileUtil.readJson(context, name, new TypeToken<List<VoucherHistoryResponse.VoucherHistory>>() {});
    }
}
