package jp.co.garnetia.util;

import android.content.Context;

import com.google.gson.Gson;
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
                load(context, name, new TypeToken<List<InfomationsResponse.Information>>() {});
        return list != null ? list : new ArrayList<>();
    }

    /** 0 when saved, -1 otherwise. */
    public static int saveListToFile(Context context, List<InfomationsResponse.Information> list, String name) {
        return save(context, list, name);
    }

    /** The cached emergency notices; empty when there is no readable file. */
    public static List<EmergencyInfoResponse.Information> loadEmergencyListFromFile(Context context, String name) {
        List<EmergencyInfoResponse.Information> list =
                load(context, name, new TypeToken<List<EmergencyInfoResponse.Information>>() {});
        return list != null ? list : new ArrayList<>();
    }

    /** 0 when saved, -1 otherwise. */
    public static int saveEmergencyListToFile(Context context, List<EmergencyInfoResponse.Information> list, String name) {
        return save(context, list, name);
    }

    private static <T> T load(Context context, String name, TypeToken<T> type) {
        String json = FileUtil.fileToJsonString(context, name);
        if (json == null) return null;
        try {
            return new Gson().fromJson(json, type.getType());
        } catch (Exception e) {
            LogUtil.e("PushInfosUtil load " + name + ": " + e);
            return null;
        }
    }

    private static int save(Context context, Object list, String name) {
        try {
            FileUtil.copyStringToFile(context, name, new Gson().toJson(list));
            return 0;
        } catch (Exception e) {
            LogUtil.e("PushInfosUtil save " + name + ": " + e);
            return -1;
        }
    }
}
