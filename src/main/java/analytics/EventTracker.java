/*
 * Builds analytics events and the context snapshot sent with each one. Event.track reads
 * AnalyticsManager.INSTANCE, builds a fresh EventContext from the manager's context and passes
 * both to manager.track, so the context is captured at the moment of tracking. EventContext fills
 * the app version and hashed device id, and takes its launch figures from one LaunchTracker shared
 * by the whole process. The constructor leaves userId, the login and logout methods, source and
 * refType unset.
 */
package analytics;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import app.device.DeviceInformation;

/**
 * Analytics events and the context AnalyticsManager sends each one with.
 */
public final class EventTracker {

    /** Identifies this process's session (cks). */
    private static final String SESSION_ID = UUID.randomUUID().toString();

    /** Created by the first event, so each process counts as one launch. */
    private static LaunchTracker launchTracker;

    /**
     * The type and the properties map are kept as given, so later changes to the map are visible
     * through the event.
     */
    public static class Event {
        final String type;
        final Map<String, Object> properties;

        public Event(String type, Map<String, Object> properties) {
            this.type = type;
            this.properties = properties;
        }

        /**
         * Hands the event to AnalyticsManager, which must have been initialized.
         */
        public void track() {
            // The manager is read on every call; track also fixes the event's timestamp, because
            // the EventContext field initializers run here.
            AnalyticsManager manager = AnalyticsManager.INSTANCE;
            manager.track(this, new EventContext(manager.context));
        }
    }

    public static class EventContext {
        final Date timestamp = new Date();
        final String cks = SESSION_ID;
        String appVersion;
        /** MD5 of the device id. */
        String ckp;
        String userId;
        String previousVersion;
        int launches;
        Date lastUpgradeTime;
        Date firstUseTime;
        Date lastUseTime;
        Object loginMethod;
        Object logoutMethod;
        Object source;
        String refType;

        EventContext(Context context) {
            // A failed lookup does not stop the event; the version is left blank.
            try {
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = "";
            }
            ckp = new DeviceInformation(context).getMd5Id();
            // All five launch fields come from the same shared tracker, so they describe one
            // consistent launch history.
            LaunchTracker launch = launchTracker(context);
            previousVersion = launch.getLastVersion();
            launches = launch.getLastVersionLaunches();
            lastUpgradeTime = launch.getLastUpdateDate();
            firstUseTime = launch.getInitialLaunchDate();
            lastUseTime = launch.getLastLaunchDate();
        }
    }

    /**
     * Synchronized, so two first events on different threads still create only one tracker; later
     * calls ignore their context argument.
     */
    private static synchronized LaunchTracker launchTracker(Context context) {
        if (launchTracker == null) {
            launchTracker = new LaunchTracker(context);
        }
        return launchTracker;
    }
}
