/*
 * Records launch history in a private SharedPreferences file each time a tracker is constructed.
 * It keeps the first launch date, the last launch and update dates, the last seen version name and
 * how many launches that version has had. The constructor reads the stored values into fields,
 * then writes this launch's changes back. The last-launch date, update date and launch count
 * getters therefore report what was stored before this launch.
 */
package analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Date;

/**
 * <p>This class tracks and gather launch information.
 * <p>The information is persisted in a set of properties.
 */
class LaunchTracker {
    private Context context;
    private Activity activity;
    private boolean started = false;
    private boolean tracking = false;
    private boolean versionChanged = false;
    private Date lastUpdateDate;
    private Date initialLaunchDate;
    private Date lastLaunchDate;
    private int lastVersionLaunches;
    private String lastVersion;
    private boolean initialLaunch;

    /**
     * Load initial param from preference.
     */
    private void loadLaunchInfo() {
        Date now = new Date();
        initialLaunchDate = readDate(LaunchKey.INITIAL_LAUNCH_DATE, now);
        lastUpdateDate = readDate(LaunchKey.LAST_UPDATE_DATE, now);
        lastLaunchDate = readDate(LaunchKey.LAST_LAUNCH_DATE, now);

        lastVersion = getPreferences().getString(LaunchKey.LAST_VERSION.toString(), null);
        lastVersionLaunches = getPreferences().getInt(LaunchKey.LAST_VERSION_LAUNCHES.toString(), 0);

        SharedPreferences.Editor editor = getPreferences().edit();
        // The identity check holds only when readDate handed back this same now object. That
        // happens when no initial date is stored, which marks the first launch and saves its date.
        if (initialLaunchDate == now) {
            editor.putLong(LaunchKey.INITIAL_LAUNCH_DATE.toString(), now.getTime());
            initialLaunch = true;
        } else {
            initialLaunch = false;
        }

        String curVersion = null;
        try {
            curVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("h", "Package name not found: " + e);
        }
        // On a first launch the current version is stored as the last one. The comparison below
        // then counts it as unchanged, and the stored launch count becomes 1.
        if (lastVersion == null) {
            lastVersion = curVersion;
            editor.putString(LaunchKey.LAST_VERSION.toString(), lastVersion);
        }

        // The comparison also handles nulls. A changed version resets the count to 1 and records
        // the update date; an equal one increments it. For example, a stored 1.0 with 3 launches
        // becomes 4 on a 1.0 launch, or becomes 1.1 with a count of 1 on a 1.1 launch.
        if (lastVersion == null ? curVersion != null : !lastVersion.equals(curVersion)) {
            versionChanged = true;
            editor.putString(LaunchKey.LAST_VERSION.toString(), curVersion)
                    .putLong(LaunchKey.LAST_UPDATE_DATE.toString(), now.getTime())
                    .putInt(LaunchKey.LAST_VERSION_LAUNCHES.toString(), 1);
        } else {
            editor.putInt(LaunchKey.LAST_VERSION_LAUNCHES.toString(), lastVersionLaunches + 1);
        }
        editor.putLong(LaunchKey.LAST_LAUNCH_DATE.toString(), now.getTime());
        // apply writes asynchronously. The fields are not refreshed with the values just written.
        editor.apply();
    }

    /**
     * Initialize launch tracker.
     *
     * @param context parent context
     */
    public LaunchTracker(Context context) {
        this.context = context;
        loadLaunchInfo();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("com.rakuten.esd.sdk.analytics.launchInformation", Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as -1, and the caller's own defaultValue object is returned.
     */
    private Date readDate(LaunchKey key, Date defaultValue) {
        long ticks = getPreferences().getLong(key.toString(), -1);
        if (ticks == -1) {
            return defaultValue;
        } else {
            return new Date(ticks);
        }
    }

    Activity getActivity() {
        return activity;
    }

    Date getInitialLaunchDate() {
        return initialLaunchDate;
    }

    Date getLastLaunchDate() {
        return lastLaunchDate;
    }

    Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    String getLastVersion() {
        return lastVersion;
    }

    int getLastVersionLaunches() {
        return lastVersionLaunches;
    }

    boolean isStarted() {
        return started;
    }

    /***
     * Enumeration representing available launch info.
     */
    private enum LaunchKey {
        INITIAL_LAUNCH_DATE("initialLaunchDate"),
        LAST_UPDATE_DATE("lastUpdateDate"),
        LAST_LAUNCH_DATE("lastLaunchDate"),
        LAST_VERSION("lastVersion"),
        LAST_VERSION_LAUNCHES("lastVersionLaunches");

        private final String name;

        /**
         * Constructs a new key.
         *
         * @param name enumeration value.
         */
        LaunchKey(String name) {
            this.name = name;
        }

        /**
         * Returns the preference key, so each constant can be used directly as a SharedPreferences
         * key.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}
