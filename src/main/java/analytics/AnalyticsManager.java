/*
 * Turns tracked events into flat JSON records enriched with device and app fields, and hands each
 * one to a SendTask on a shared thread pool. It also posts everything in the local event store as
 * one batch. track builds the parameter map and sendJSON submits it to the pool; storeEvent
 * inserts a row and calls scheduleFlush, which runs flushEvents at once or after a timer. A
 * successful post deletes the sent rows through runAndWait and PrefetchCallable, then flushes
 * again if rows remain; a failed post starts a RetryTask that retries every 60 seconds. The
 * flushing, responded and retryScheduled flags are shared with those callbacks and tasks, and
 * initialize must run on INSTANCE before track, which relies on the fields it sets.
 */
package analytics;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

import app.network.DateUtils;
import app.network.NetworkState;

/**
 * Event sink that formats events and sends them to the analytics backend.
 */
public class AnalyticsManager implements EventSink {
    /**
     * Connectivity helper set by initialize; track reads isConnected and getNetworkType from it
     * for the online and mnetw fields.
     */
    private NetworkState settings;
    private Gson gson;
    /**
     * Sent as acc on every record; sendJSON refuses to send when this or applicationId is zero or
     * negative.
     */
    private long accountId = 477;
    private long applicationId = 1;
    private RequestQueue requestQueue;
    private AnalyticsDatabase eventStore;
    /**
     * Snapshot of the store taken by flushEvents and read again after a successful post; the error
     * path sets it to null.
     */
    private List<String> cachedEvents;
    Context context;
    /**
     * Shared pool of ten threads that runs SendTask for sendJSON and PrefetchCallable for
     * runAndWait.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(10);
    /**
     * Created eagerly; initialize fills in the fields of this one object rather than building a
     * new instance.
     */
    public static final AnalyticsManager INSTANCE = new AnalyticsManager();

    /**
     * Set by RetryTask while a retry timer is active, so a further error does not start a second
     * timer.
     */
    boolean retryScheduled = false;
    /**
     * True after the last post succeeded and false after one failed; RetryTask stops retrying once
     * it sees true.
     */
    boolean responded = false;
    /**
     * Keeps flushes from overlapping: scheduleFlush sets it, and it is cleared when the store is
     * empty, after a successful delete, or by RetryTask. It is volatile because timers, pool
     * threads and response callbacks all read and write it.
     */
    volatile boolean flushing = false;
    /**
     * Page id of the previous _rem_visit event, sent as ref with the next visit.
     */
    private String lastPage = null;
    /**
     * State passed to scheduleFlush after storeEvent and after a successful post; it must be a
     * DelayedState, because scheduleFlush casts it.
     */
    private TrackingState pendingState = TrackingState.DEFAULT;

    /**
     * Initialize AnalyticsManager.
     *
     * @param appContext application context
     */
    public static AnalyticsManager initialize(Context appContext, RequestQueue queue) {
        // Configures the shared instance in place, so a repeated call replaces the context, queue
        // and helpers of the same object.
        AnalyticsManager manager = INSTANCE;

        manager.context = appContext;
        manager.requestQueue = queue;

        GsonBuilder gb = new GsonBuilder();
        // The adapter lets Gson handle JSONObject values placed in the parameter map.
        gb.registerTypeAdapter(JSONObject.class, new JSONObjectAdapter());
        manager.gson = gb.create();

        manager.settings = NetworkState.init(appContext);
        manager.eventStore = AnalyticsDatabase.getInstance(manager.context);

        // check if there are stored events that were not sent yet
        final List<String> events = manager.eventStore.getAllEvents();
        // A null or empty list schedules nothing, so flushing stays false until the next
        // storeEvent.
        if (events != null && events.size() > 0) {
            // schedule sending of the stored events
            manager.scheduleFlush(TrackingState.RESEND);
        }

        return manager;
    }

    @Deprecated
    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    @Deprecated
    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * Builds one record per event: etype from the type, an event-specific property map nested
     * under cp, then the identity, device and app fields, all serialized with Gson and passed to
     * sendJSON. Types that match no case and start with neither "rat." nor an underscore return
     * false and send nothing. Every other type is sent, and track returns true.
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean track(EventTracker.Event event, EventTracker.EventContext context) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        Date now = new Date();

        // create event type key
        params.put("etype", event.type);

        // Stays null when an event has no properties to send, and then no cp key is added.
        Object parsedPropertyObject = null;
        String targetPropertyName = "cp";

        switch (event.type) {
            case "_rem_install": {
                params.put("etype", "_rem_install");

                HashMap<String, String> properties = new HashMap<>();
                String sdkVersions = getAllSdkVersions();
                properties.put("sdk_info", sdkVersions != null ? sdkVersions : "");
                // app_info is already JSON text, so it is sent as a string inside cp rather than
                // as a nested object.
                properties.put("app_info", getAllAppInfo(this.context));
                parsedPropertyObject = properties;

                break;
            }
            case "_rem_update": {
                params.put("etype", "_rem_update");

                HashMap<String, Object> updateProperties = new HashMap<>();
                // Update figures come from the EventContext supplied by the caller, not from
                // event.properties.
                updateProperties.put("previous_version", context.previousVersion);
                updateProperties.put("launches_since_last_upgrade", context.launches);
                updateProperties.put("days_since_last_upgrade", DateUtils.daysBetween(context.lastUpgradeTime, now));
                parsedPropertyObject = updateProperties;

                break;
            }
            case "_rem_launch": {
                params.put("etype", "_rem_launch");

                HashMap<String, Object> launchProperties = new HashMap<>();
                launchProperties.put("days_since_first_use", DateUtils.daysBetween(context.firstUseTime, now));
                launchProperties.put("days_since_last_use", DateUtils.daysBetween(context.lastUseTime, now));
                parsedPropertyObject = launchProperties;
                break;
            }
            case "_rem_login": {
                params.put("etype", "_rem_login");
                // Without a login method the event is still sent, only without cp.
                if (context.loginMethod != null) {
                    HashMap<String, String> loginProperties = new HashMap<>();
                    loginProperties.put("login_method", context.loginMethod.toString());
                    parsedPropertyObject = loginProperties;
                }
                break;
            }
            case "_rem_logout": {
                params.put("etype", "_rem_logout");
                if (context.logoutMethod != null) {
                    HashMap<String, String> logoutProperties = new HashMap<>();
                    logoutProperties.put("logout_method", context.logoutMethod.toString());
                    parsedPropertyObject = logoutProperties;
                }
                break;
            }
            case "_rem_visit": {
                // Page visits are sent with etype pv instead of their own type name.
                params.put("etype", "pv");
                String pageId = event.properties != null ? (String) event.properties.get("page_id") : null;
                // Falls back to the class name of the source object when no page_id property is
                // given.
                if (pageId == null) {
                    pageId = context.source.getClass().getName();
                }
                params.put("pgn", pageId);
                // Links consecutive visits: visiting A and then B sends pgn A with no ref, then
                // pgn B with ref A. lastPage lives on the singleton, so it spans every caller.
                if (lastPage != null) {
                    params.put("ref", lastPage);
                }
                lastPage = pageId;

                HashMap<String, Object> visitProperties = new HashMap<>();
                visitProperties.put("ref_type", context.refType);
                parsedPropertyObject = visitProperties;
                break;
            }
            case "_rem_cp_page_load": {
                params.put("etype", "_rem_cp_page_load");
                // Forwards the caller's properties unchanged; a null map leaves cp out.
                parsedPropertyObject = event.properties;
                break;
            }
            case "_rem_push_notify": {
                params.put("etype", "_rem_push_notify");
                // Only tracking_id is forwarded, under the name push_notify_value.
                if (event.properties != null && event.properties.containsKey("tracking_id")) {
                    HashMap<String, Object> pushNotifyProperties = new HashMap<>();
                    pushNotifyProperties.put("push_notify_value", event.properties.get("tracking_id"));
                    parsedPropertyObject = pushNotifyProperties;
                }
                break;
            }
            case "_rem_discover_discoverpreview_redirect": {
                params.put("etype", "_rem_discover_discoverpreview_redirect");
                // Once a properties map is present, cp is sent even when neither key exists, as an
                // empty object.
                if (event.properties != null) {
                    HashMap<String, Object> redirectProperties = new HashMap<>();
                    if (event.properties.containsKey("prApp")) {
                        redirectProperties.put("prApp", event.properties.get("prApp"));
                    }
                    if (event.properties.containsKey("prStoreUrl")) {
                        redirectProperties.put("prStoreUrl", event.properties.get("prStoreUrl"));
                    }
                    parsedPropertyObject = redirectProperties;
                }
                break;
            }
            case "_rem_discover_discoverpreview_tap": {
                params.put("etype", "_rem_discover_discoverpreview_tap");
                if (event.properties != null && event.properties.containsKey("prApp")) {
                    HashMap<String, Object> tapProperties = new HashMap<>();
                    tapProperties.put("prApp", event.properties.get("prApp"));
                    parsedPropertyObject = tapProperties;
                }
                break;
            }
            // Visits to the discover page carry no properties.
            case "_rem_discover_discoverpage_visit": {
                params.put("etype", "_rem_discover_discoverpage_visit");
                break;
            }
            case "_rem_discover_discoverpage_redirect": {
                params.put("etype", "_rem_discover_discoverpage_redirect");
                if (event.properties != null) {
                    HashMap<String, Object> redirectProperties = new HashMap<>();
                    if (event.properties.containsKey("prApp")) {
                        redirectProperties.put("prApp", event.properties.get("prApp"));
                    }
                    if (event.properties.containsKey("prStoreUrl")) {
                        redirectProperties.put("prStoreUrl", event.properties.get("prStoreUrl"));
                    }
                    parsedPropertyObject = redirectProperties;
                }
                break;
            }
            case "_rem_discover_discoverpage_tap": {
                params.put("etype", "_rem_discover_discoverpage_tap");
                if (event.properties != null && event.properties.containsKey("prApp")) {
                    HashMap<String, Object> tapProperties = new HashMap<>();
                    tapProperties.put("prApp", event.properties.get("prApp"));
                    parsedPropertyObject = tapProperties;
                }
                break;
            }
            case "_rem_discover_discoverpreview_visit": {
                params.put("etype", "_rem_discover_discoverpreview_visit");
                break;
            }
            case "_rem_discover_discoverpreview_showmore": {
                params.put("etype", "_rem_discover_discoverpreview_showmore");
                break;
            }
            case "_rem_cardinfo_scanui_scan": {
                params.put("etype", "_rem_cardinfo_scanui_scan");
                // no properties defined yet
                break;
            }
            case "_rem_cardinfo_scanui_manual": {
                // no properties defined yet
                params.put("etype", "_rem_cardinfo_scanui_manual");
                break;
            }
            case "_rem_cardinfo_confirmui_ccnumber_scansuccess": {
                params.put("etype", "_rem_cardinfo_confirmui_ccnumber_scansuccess");
                // no properties defined yet
                break;
            }
            case "_rem_cardinfo_confirmui_ccnumber_scanfailed": {
                params.put("etype", "_rem_cardinfo_confirmui_ccnumber_scanfailed");
                // no properties defined yet
                break;
            }
            case "_rem_cardinfo_confirmui_ccnumber_scanincorrect": {
                params.put("etype", "_rem_cardinfo_confirmui_ccnumber_scanincorrect");
                // no properties defined yet
                break;
            }
            case "_rem_cardinfo_confirmui_ccexpiry_scansuccess": {
                params.put("etype", "_rem_cardinfo_confirmui_ccexpiry_scansuccess");
                // no properties defined yet
                break;
            }
            case "_rem_cardinfo_confirmui_ccexpiry_scanfailed": {
                params.put("etype", "_rem_cardinfo_confirmui_ccexpiry_scanfailed");
                // no properties defined yet
                break;
            }
            case "_rem_cardinfo_confirmui_ccexpiry_scanincorrect": {
                params.put("etype", "_rem_cardinfo_confirmui_ccexpiry_scanincorrect");
                // no properties defined yet
                break;
            }
            case "_rem_cardinfo_confirmui_cctype_identificationsuccess": {
                params.put("etype", "_rem_cardinfo_confirmui_cctype_identificationsuccess");
                // no properties defined yet
                break;
            }
            case "_rem_cardinfo_confirmui_cctype_identificationfailed": {
                params.put("etype", "_rem_cardinfo_confirmui_cctype_identificationfailed");
                // no properties defined yet
                break;
            }
            case "_rem_cardinfo_confirmui_cctype_identificationincorrect": {
                params.put("etype", "_rem_cardinfo_confirmui_cctype_identificationincorrect");
                // no properties defined yet
                break;
            }
            case "_rem_cardinfo_end": {
                params.put("etype", "_rem_cardinfo_end");

                if (event.properties != null) {
                    HashMap<String, Object> cardInfoEndProperties = new HashMap<>();
                    // card_info_end_key is sent as result; the other property keys are dropped.
                    if (event.properties.containsKey("card_info_end_key")) {
                        cardInfoEndProperties.put("result", event.properties.get("card_info_end_key"));
                    }
                    parsedPropertyObject = cardInfoEndProperties;
                }

                break;
            }
            case "_rem_init_launch": {
                params.put("etype", "_rem_init_launch");
                // no properties defined yet
                break;
            }
            case "_rem_end_session": {
                params.put("etype", "_rem_end_session");
                // no properties defined yet
                break;
            }
            default: {
                // For rat. events the prefix is stripped for etype, so rat.click becomes click,
                // and their properties go into the top level instead of under cp. acc, aid, ckp,
                // cks and the device fields are put afterwards and overwrite same-named
                // properties, while a userid property wins over context.userId.
                if (event.type.startsWith("rat.")) {
                    params.remove("etype");
                    params.put("etype", event.type.substring("rat.".length()));
                    // insert properties directly to params.
                    if (event.properties != null) {
                        params.putAll(event.properties);
                    }
                } else if (event.type.startsWith("_")) {
                    // this is _rem custom event type
                    parsedPropertyObject = event.properties;
                } else {
                    // other events are not sent to this backend
                    return false;
                }
            }
        }

        if (parsedPropertyObject != null) {
            params.put(targetPropertyName, parsedPropertyObject);
        }

        // A userid already in params can only come from rat. properties, and it is kept.
        if (context.userId != null && params.get("userid") == null) {
            params.put("userid", context.userId);
        }

        params.put("acc", accountId);
        params.put("aid", applicationId);
        params.put("ckp", context.ckp);
        params.put("cks", context.cks);
        // Read once, so online reflects connectivity at the moment of tracking.
        boolean connected = settings.isConnected();

        // device and app info fields
        {
            // ltm is the event's own timestamp formatted in GMT, independent of the device time
            // zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            params.put("ltm", format.format(context.timestamp));
            final long rightNow = Calendar.getInstance().getTimeInMillis();
            // tzo is the device zone's current offset in hours: milliseconds divided by 3,600,000,
            // so +5:30 gives 5.5 and -8:00 gives -8.0.
            params.put("tzo", Calendar.getInstance().getTimeZone().getOffset(rightNow) / (1000.0F * 60.0F * 60.0F));

            int rw = 0;
            int rh = 0;

            Display d = null;
            // The display size in pixels goes into res as width x height, e.g. 1080x1920, or 0x0
            // when no display is obtained.
            if (this.context != null) {
                d = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            }

            if (d != null) {
                rw = d.getWidth();
                rh = d.getHeight();
            }

            params.put("res", Integer.toString(rw) + "x" + Integer.toString(rh));

            params.put("cks", context.cks);
            params.put("ckp", context.ckp);

            // ua joins the package name and the app version from the event context, e.g. package p
            // with version 2.1 gives p/2.1.
            params.put("ua", this.context.getPackageName() + "/" + context.appVersion);

            params.put("online", connected);
            // ts1 is the sending clock in whole seconds, truncated by integer division, e.g.
            // 12,999 ms gives 12.
            params.put("ts1", System.currentTimeMillis() / 1000L);

            Intent batteryIntent = null;
            if (this.context != null) {
                // Registering a null receiver for the sticky battery broadcast returns the last
                // battery intent without subscribing to updates.
                batteryIntent = this.context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }

            int level = -1;
            int scale = -1;
            if (batteryIntent != null) {
                level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            }

            double batteryPct = -1;
            // mbat is the charge as a percentage, e.g. level 45 of scale 200 gives 22.5; a missing
            // level or a non-positive scale sends an empty string.
            if (level >= 0 && scale > 0) {
                batteryPct = level * 100.0 / scale;
            }

            params.put("mbat", batteryPct == -1 ? "" : Double.toString(batteryPct));

            params.put("mos", ("Android " + android.os.Build.VERSION.RELEASE));

            Display display = null;
            if (this.context != null) {
                display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            }

            // mori is 1 when the display is taller than wide, 2 when it is wider or square, and 0
            // when no display is available.
            int mori = 0;
            if (display != null) {
                if (display.getWidth() < display.getHeight()) {
                    mori = 1;
                } else {
                    mori = 2;
                }
            }

            params.put("mori", mori);

            params.put("mnetw", settings.getNetworkType());

            TelephonyManager tm = null;
            if (this.context != null) {
                tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            }

            // mcn is the network operator name, or empty without a telephony service.
            params.put("mcn", tm != null ? tm.getNetworkOperatorName() : "");

            String lang = "";
            if (this.context != null) {
                lang = this.context.getResources().getConfiguration().locale.toString();
            }

            params.put("dln", lang);

            String manufacturer = android.os.Build.MANUFACTURER;
            String model = android.os.Build.MODEL;
            // Avoids repeating the maker, e.g. maker M with model X1 gives M X1, while a model
            // already named M X1 is sent unchanged.
            params.put("model", model.startsWith(manufacturer) ? model : manufacturer + " " + model);

            // A second sticky battery read decides powerstatus: 1 while charging or full, 0
            // otherwise.
            Intent batteryStatusIntent = this.context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int status = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            params.put("powerstatus", (status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL) ? 1 : 0);

            params.put("app_name", this.context.getPackageName());
            params.put("app_ver", context.appVersion);
            params.put("ver", "4.4.0");
        }
        // Gson writes the map, nested cp maps included, as one JSON object string.
        String json = gson.toJson(params);
        sendJSON(json);

        return true;
    }

    /**
     * Starts a flush unless one is already in progress. Calls made while flushing is true are
     * dropped, not queued, and the rows stored meanwhile wait for a later flush. The state must be
     * a DelayedState, or the cast throws ClassCastException. A positive delay is capped at 60
     * seconds, so 90 becomes a 60,000 ms timer, and each delayed call creates its own Timer; zero
     * or less flushes on the calling thread.
     */
    synchronized void scheduleFlush(TrackingState state) {
        if (flushing) {
            return;
        } else {
            flushing = true;
        }

        final DelayedState delayedState = (DelayedState) state;

        if (delayedState.delaySeconds > 0) {
            int delay = Math.min(Math.max(0, delayedState.delaySeconds), 60);
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    flushEvents();
                }
            }, delay * 1000L);
        } else {
            flushEvents();
        }
    }

    /**
     * Reads the string resource named <sdk>__version from the app package. An unknown name yields
     * identifier 0, whose lookup throws, and any exception returns null.
     */
    private String getSdkVersion(Context context, String sdk) {
        String version;
        try {
            version = context.getString(context.getResources().getIdentifier(sdk + "__version", "string", context.getPackageName()));
        } catch (Exception e) {
            version = null;
        }

        return version;
    }

    /**
     * Returns sdk/<version> alone when a combined sdk version resource exists. Otherwise it joins
     * every module it finds, e.g. analytics 2.0 and push 1.1 give analytics/2.0; push/1.1. It
     * returns an empty string when no module is found.
     */
    private String getAllSdkVersions() {
        StringBuffer versions = new StringBuffer();

        String version = getSdkVersion(context, "sdk");
        if (version != null) {
            return "sdk/" + version;
        }

        version = getSdkVersion(context, "analytics");
        if (version != null) {
            versions.append("analytics/" + version);
        }

        version = getSdkVersion(context, "user");
        if (version != null) {
            versions.append("; user/" + version);
        }

        version = getSdkVersion(context, "push");
        if (version != null) {
            versions.append("; push/" + version);
        }

        version = getSdkVersion(context, "ping");
        if (version != null) {
            versions.append("; ping/" + version);
        }

        version = getSdkVersion(context, "discover");
        if (version != null) {
            versions.append("; discover/" + version);
        }

        version = getSdkVersion(context, "feedback");
        if (version != null) {
            versions.append("; feedback/" + version);
        }

        version = getSdkVersion(context, "mock");
        if (version != null) {
            versions.append("; mock/" + version);
        }

        version = getSdkVersion(context, "points");
        if (version != null) {
            versions.append("; points/" + version);
        }

        version = getSdkVersion(context, "contentpush");
        if (version != null) {
            versions.append("; contentpush/" + version);
        }

        version = getSdkVersion(context, "core");
        if (version != null) {
            versions.append("; core/" + version);
        }

        version = getSdkVersion(context, "raeengine");
        if (version != null) {
            versions.append("; raeengine/" + version);
        }

        version = getSdkVersion(context, "raeidinformation");
        if (version != null) {
            versions.append("; raeidinformation/" + version);
        }

        version = getSdkVersion(context, "raemenberinformation");
        if (version != null) {
            versions.append("; raemenberinformation/" + version);
        }

        version = getSdkVersion(context, "raepnp");
        if (version != null) {
            versions.append("; raepnp/" + version);
        }

        version = getSdkVersion(context, "deviceinformation");
        if (version != null) {
            versions.append("; deviceinformation/" + version);
        }

        return versions.toString();
    }

    /**
     * Collects the JVM system properties, the string form of each package from Package.getPackages
     * and the android.os.Build fields into one JSON text built with JSONObject.
     */
    private String getAllAppInfo(Context context) {
        HashMap<String, Object> map = new HashMap<>();

        HashMap<String, String> properties = new HashMap<String, String>();
        Properties props = System.getProperties();
        Set<String> propsNames = props.stringPropertyNames();
        for (String key : propsNames) {
            properties.put(key, props.getProperty(key));
        }
        map.put("properties", properties);

        Package[] packages = Package.getPackages();
        String[] packageStrings = new String[packages.length];
        int pos = 0;
        for (Package aPackage : packages) {
            packageStrings[pos++] = aPackage.toString();
        }
        map.put("packages", packageStrings);

        HashMap<String, String> build = new HashMap<String, String>();

        build.put("release", Build.VERSION.RELEASE);
        build.put("board", Build.BOARD);
        build.put("brand", Build.BRAND);
        build.put("device", Build.DEVICE);
        build.put("fingerprint", Build.FINGERPRINT);
        build.put("hardware", Build.HARDWARE);
        build.put("id", Build.ID);
        build.put("manufacturer", Build.MANUFACTURER);
        build.put("model", Build.MODEL);
        build.put("product", Build.PRODUCT);
        build.put("security_patch", Build.VERSION.SECURITY_PATCH);
        map.put("build", build);

        return new JSONObject(map).toString();
    }

    /**
     * Posts all stored rows as one request whose body is the list's toString, so rows a and b give
     * [a, b]. The count is captured before the request, so the success path deletes only that many
     * rows and leaves rows stored during the post for the follow-up flush.
     */
    private void flushEvents() {
        cachedEvents = eventStore.getAllEvents();

        if (cachedEvents != null && cachedEvents.size() > 0) {
            final int cachedEventsCount = cachedEvents.size();
            EventPostRequest request = new EventPostRequest.Builder(cachedEvents.toString()).build(
                    new Response.Listener<JsonResponse>() {
                        @Override
                        public void onResponse(JsonResponse response) {
                            // Recorded for RetryTask, which stops retrying once it sees a success.
                            responded = true;
                            // Deletes the posted rows synchronously while holding the manager's
                            // monitor, so scheduleFlush cannot start a new flush in the meantime.
                            boolean done = runAndWait(AnalyticsManager.this, cachedEventsCount);

                            if (done) {
                                // flushing is cleared before rescheduling; otherwise scheduleFlush
                                // would return at once, and rows stored during the post would wait
                                // for the next storeEvent.
                                cachedEvents = eventStore.getAllEvents();
                                flushing = false;
                                if (cachedEvents != null && cachedEvents.size() > 0) {
                                    scheduleFlush(pendingState);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // flushing is left true here, so newly stored rows trigger no flush
                            // until RetryTask clears it.
                            responded = false;
                            cachedEvents = null;
                            // trying to recover if it was some random error, were gonna try re-send data.
                            // if not already rescheduled to try resend
                            if (!retryScheduled) {
                                // schedule timer for 60s to try send them again.
                                Timer retryTimer = new Timer();
                                // First run after 60 s and then every 60 s; RetryTask cancels this
                                // timer itself.
                                retryTimer.schedule(new RetryTask(AnalyticsManager.this, retryTimer), 60000, 60000);
                            }
                        }
                    });
            requestQueue.add(request);

        } else {
            // Nothing to send, so the guard is released for the next storeEvent.
            flushing = false;
        }
    }

    /**
     * Inserts only while the store holds 5000 rows or fewer, so it stops growing at 5001 and newer
     * events are dropped. A flush is requested either way, and it returns at once if one is
     * running.
     */
    void storeEvent(JSONObject event) {
        if (eventStore.getEventCount() <= 5000) {
            eventStore.insertEvent(event.toString());
        }
        scheduleFlush(pendingState);
    }

    /**
     * Runs PrefetchCallable on the pool and blocks until it finishes, returning its result; an
     * interruption or an exception inside the task yields false.
     */
    static boolean runAndWait(AnalyticsManager analytics, int cachedEventsCount) {
        synchronized (analytics) {

            Future<Boolean> future = analytics.executor.submit(new PrefetchCallable(analytics, cachedEventsCount));
            boolean result;
            try {
                result = future.get();

            } catch (InterruptedException e) {
                e.getMessage();
                result = false;
            } catch (ExecutionException e) {
                e.getMessage();
                result = false;
            }
            return result;

        }
    }


    /**
     * Prefixes the type with rat. so that track takes its default branch and sends the properties
     * as top-level fields, e.g. type click becomes rat.click and is sent as etype click.
     */
    public EventTracker.Event createRatEvent(String type, Map<String, Object> properties) {
        return new EventTracker.Event("rat." + type, properties);
    }

    //send json string to server
    private void sendJSON(String data) {

        // initialize must have set the context and both ids must be positive; otherwise
        // IllegalStateException reaches the caller of track after the record was built.
        if (context == null) {
            throw new IllegalStateException("Context is null. Forgot to call AnalyticsManager.INSTANCE.initialize()");
        }
        if (accountId <= 0) {
            throw new IllegalStateException("Forgot to call AnalyticsManager.INSTANCE.setAccountId()");
        }
        if (applicationId <= 0) {
            throw new IllegalStateException("Forgot to call AnalyticsManager.INSTANCE.setApplicationId()");
        }

        SendTask jsonDispatcher = new SendTask(this, data);
        // The task runs on the pool, and isDone is only polled, so sendJSON returns without
        // waiting for the send.
        executor.submit(jsonDispatcher).isDone();

    }

}
