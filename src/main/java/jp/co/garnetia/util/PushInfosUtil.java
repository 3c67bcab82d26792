package jp.co.garnetia.util;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import jp.co.garnetia.model.api.EmergencyInfoResponse;
import jp.co.garnetia.model.api.InfomationsResponse;

/**
 * Caches the notices and emergency notices made from push messages as JSON files.
 */
public class PushInfosUtil {

    /** The cached notices; empty when there is no readable file. */
    public static List<InfomationsResponse.Information> loadListFromFile(Context context, String name) {
        List<InfomationsResponse.Information> list =
                FileUtil.readJson(context, name, new TypeToken<List<InfomationsResponse.Information>>() {});
        return list != null ? list : new ArrayList<>();
    }

    /** 0 when saved, -1 otherwise. */
    public static int saveListToFile(Context context, List<InfomationsResponse.Information> list, String name) {
        return FileUtil.writeJson(context, name, list) ? 0 : -1;
    }

    /** The cached emergency notices; empty when there is no readable file. */
    public static List<EmergencyInfoResponse.Information> loadEmergencyListFromFile(Context context, String name) {
        List<EmergencyInfoResponse.Information> list =
                FileUtil.readJson(context, name, new TypeToken<List<EmergencyInfoResponse.Information>>() {});
        return list != null ? list : new ArrayList<>();
    }

    /** 0 when saved, -1 otherwise. */
    public static int saveEmergencyListToFile(Context context, List<EmergencyInfoResponse.Information> list, String name) {
        return FileUtil.writeJson(context, name, list) ? 0 : -1;
    }
}
