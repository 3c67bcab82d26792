/*
 * Records an app event by reading the whole JSON log file, adding one entry and writing the whole
 * file back. Before that, it checks the configs held by KuraApplication to see whether the tag
 * should be recorded. The read, change and write all run under the class lock, so two calls in
 * this process cannot lose each other's entry.
 */
package jp.co.garnetia.util;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.co.garnetia.BuildConfig;
import jp.co.garnetia.model.api.AppConfigsResponse;
import jp.co.garnetia.model.api.AppLogsData;

/**
 * Appends app events to files/event_log.json in the AppLogsData shape, which MainActivity posts to
 * v1/app/logs and then deletes. Whether an event tag is logged comes from the configs' send_logs.
 */
public class EventUtil {
    private static final String FILE = "event_log.json";

    public static synchronized void createLog(Context context, String uuid, int memberId, String url,
                                              Object httpCode, Object httpMessage, String eventTag, String message) {
        if (!shouldSend(context, eventTag)) return;
        Gson gson = new Gson();
        String old = FileUtil.fileToJsonString(context, FILE);
        AppLogsData data = null;
        // A corrupt file is logged and replaced by a new log, which drops the entries it held.
        try {
            data = old == null ? null : gson.fromJson(old, AppLogsData.class);
        } catch (Exception e) {
            LogUtil.w("event_log.json was unreadable and is started again: " + e);
        }
        if (data == null) data = new AppLogsData();
        if (data.logs == null) data.logs = new ArrayList<>();
        // Log is an inner class, so each entry is created through the AppLogsData instance it
        // belongs to.
        AppLogsData.Log log = data.new Log();
        log.eventTag = eventTag;
        // The timestamp uses the device clock and default time zone, to the second.
        log.datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).format(new Date());
        // Member ids of zero or below become null: 0 gives null, 42 stays 42.
        log.memberId = memberId > 0 ? memberId : null;
        log.uuid = uuid;
        log.os = "Android";
        log.osVer = Build.VERSION.RELEASE;
        log.appVer = BuildConfig.VERSION_NAME;
        log.deviceName = Build.MODEL;
        log.httpCode = httpCode;
        log.httpMessage = httpMessage;
        log.httpUrl = url;
        log.message = message;
        data.logs.add(log);
        FileUtil.copyStringToFile(context, FILE, gson.toJson(data));
    }

    /** The tag's own send setting, else the default; without configs, every event is logged. */
    private static boolean shouldSend(Context context, String eventTag) {
        Context app = context.getApplicationContext();
        AppConfigsResponse configs = app instanceof KuraApplication ? ((KuraApplication) app).getConfigsResponse() : null;
        if (configs == null || configs.getConfigs() == null || configs.getConfigs().getSend_logs() == null) return true;
        AppConfigsResponse.SendLogs sendLogs = configs.getConfigs().getSend_logs();
        if (sendLogs.getConfig() != null) {
            // The first config whose event_tag equals the tag decides. A null tag never matches
            // and falls through to the default.
            for (AppConfigsResponse.SendConfig config : sendLogs.getConfig()) {
                if (eventTag != null && eventTag.equals(config.getEvent_tag())) return config.getSend();
            }
        }
        return sendLogs.getDefault();
    }
}
