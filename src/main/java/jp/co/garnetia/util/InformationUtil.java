package jp.co.garnetia.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jp.co.garnetia.data.KuraPreference;
import jp.co.garnetia.di.SharedPrefsProvider;
import jp.co.garnetia.model.api.InfomationsResponse;
import jp.co.wellevex.push.IResponseResult;
import jp.co.wellevex.push.WellevexInstanceIDService;
import jp.co.wellevex.push.model.PushMessage;

/**
 * The notices of the notices tab: fetched from the push server, cached in the file "noticeList"
 * for a minute, and counted as unread until their ids are among the read ids (infoIds).
 */
public class InformationUtil {
    private static final String CACHE_FILE = "noticeList";
    private static final int CACHE_SEC = 60;
    /** The sender of notices that are not tied to a shop. */
    private static final int NO_SHOP_ID = 15765;

    public interface LoadInfoCallback {
        void onSuccess(List<InfomationsResponse.Information> pushInfos);

        void onFailure(String errorMessage);
    }

    Context context;
    private int readInfoId;

    private static KuraPreference prefs() {
        return SharedPrefsProvider.kuraPreference;
    }

    public void getPushInfomations(final LoadInfoCallback callback) {
        new WellevexInstanceIDService().getPushsInfo(context, new IResponseResult() {
            @Override
            public void onSuccess(PushMessage[] pushMessages) {
                List<InfomationsResponse.Information> infos = new ArrayList<>();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
                for (PushMessage message : pushMessages) {
                    InfomationsResponse.Information info = new InfomationsResponse.Information();
                    try {
                        info.setId(Integer.parseInt(message.getId()));
                    } catch (NumberFormatException e) {
                        LogUtil.w("push message id is not a number: " + message.getId());
                        continue;
                    }
                    info.setShop_id(NO_SHOP_ID);
                    info.setTitle(message.getTitle());
                    info.setContent(message.getBody());
                    info.setStart_display_at(format.format(message.getDisplayFrom() != null
                            ? message.getDisplayFrom() : message.getCreatedAt()));
                    info.setEnd_display_at(message.getDisplayTo() != null ? format.format(message.getDisplayTo()) : "");
                    info.setEmergency(message.getType() == 2 ? 1 : 0);
                    info.setIs_by_push_sdk(true);
                    infos.add(info);
                }
                if (PushInfosUtil.saveListToFile(context, infos, CACHE_FILE) == 0) {
                    prefs().setPushNoticeExpire(CommonUtil.getTokenExpires(CACHE_SEC));
                }
                setUnReadInfoCount(infos);
                callback.onSuccess(infos);
            }

            @Override
            public void onFailed(String message) {
                callback.onFailure(message);
            }
        });
    }

    /** True while the cached notice list has not expired, so it can be shown instead of fetching. */
    public boolean hasValidCachePushNotice() {
        return CommonUtil.checkTimeLapse(prefs().getPushNoticeExpire());
    }

    /** The ids of the notices the user has opened. */
    public Set<Integer> getReadInfoIds() {
        Set<Integer> ids = new LinkedHashSet<>();
        for (String id : TextUtils.split(prefs().getInfoIds(), ",")) {
            try {
                ids.add(Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                LogUtil.w("bad read notice id: " + id);
            }
        }
        return ids;
    }

    /** The notice opened last. */
    public int getReadInfoId() {
        return readInfoId;
    }

    /** Marks a notice as read. */
    public void setReadInfoId(int id) {
        readInfoId = id;
        Set<Integer> ids = getReadInfoIds();
        if (ids.add(id)) prefs().setInfoIds(TextUtils.join(",", ids));
    }

    /** Stores how many of the notices are unread, for the tab badge. */
    public void setUnReadInfoCount(List<InfomationsResponse.Information> infos) {
        Set<Integer> read = getReadInfoIds();
        int count = 0;
        for (InfomationsResponse.Information info : infos) {
            if (!read.contains(info.getId())) count++;
        }
        prefs().setUnReadInfoCount(count);
    }
}
