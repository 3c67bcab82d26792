/*
 * Working BarcodeManager installed by Builder.build(). It copies the builder's settings once,
 * builds a fresh BarcodeClient for each network call and queues the request on one shared Volley
 * queue. It hands out BarcodeSession and CompatibilityChecker objects that are reused only while
 * something else still holds them strongly.
 */
package core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import java.lang.ref.WeakReference;

import jp.co.valvilio.rennevia.barcode.api.io.BarcodeClient;
import jp.co.valvilio.rennevia.barcode.api.model.CompatibilityResponse;
import jp.co.valvilio.rennevia.barcode.api.model.MailMagazineResponse;
import jp.co.valvilio.rennevia.barcode.api.model.OTBNumberInfo;

class BarcodeManagerImpl extends BarcodeManager {

    private final Context context;

    private final String clientType;
    private final String installationId;
    private final RequestQueue requestQueue;

    private String domain;
    private boolean staging;
    private String appId;
    private String appKey;

    /**
     * Weak references let an unused session be garbage-collected; the getter then builds a new
     * one, which reloads its state from the cache in its constructor.
     */
    private WeakReference<BarcodeSession> sessionRef = new WeakReference<BarcodeSession>(
            null);

    private WeakReference<CompatibilityChecker> checkerRef = new WeakReference<CompatibilityChecker>(
            null);

    BarcodeManagerImpl(Builder builder) {
        context = builder.context;
        requestQueue = builder.queue != null ? builder.queue : Volley.newRequestQueue(context);
        staging = builder.staging;
        domain = builder.domain;
        appId = builder.appId;
        appKey = builder.appKey;
        // Passed to every client built by createClient: Test when staging is set, AndroidNative
        // otherwise.
        clientType = staging ? "Test" : "AndroidNative";
        // The device's ANDROID_ID becomes the installation id of every client.
        installationId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

    }


    /**
     * Access token is always null and app version 0; each request method calls this anew, so a
     * client reflects the fields at call time.
     */
    private BarcodeClient createClient() {
        return BarcodeClient.builder().staging(staging).domain(domain)
                .accessToken(null).appId(appId).appKey(appKey)
                .clientType(clientType).appVersion(0)
                .appInstallationId(installationId).build();
    }

    @Override
    public void setBarcodeId(String barcodeId) {
        // Dropping both references makes the next getter build new objects, since a BarcodeSession
        // fixes its barcode id in its constructor; objects callers already hold keep the old id.
        sessionRef.clear();
        checkerRef.clear();
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE).edit();
        editor.putString("rpc.barcode.id", barcodeId);
        // apply() writes to disk asynchronously, while in-memory readers of these preferences see
        // the value at once.
        editor.apply();
    }

    @Override
    public BarcodeSession getBarcodeSession() {
        BarcodeSession session = sessionRef.get();
        if (session == null) {
            session = new BarcodeSession(context);
            sessionRef = new WeakReference<BarcodeSession>(session);
        }
        return session;
    }

    @Override
    public Request getBarcodeNumber(Response.Listener<OTBNumberInfo> listener, Response.ErrorListener error) {
        BarcodeClient client = createClient();
        return client.getBarcodeNumber(listener, error).queue(requestQueue);
    }

    @Override
    public CompatibilityChecker getCompatibilityChecker() {
        CompatibilityChecker checker = checkerRef.get();
        if (checker == null) {
            checker = new CompatibilityChecker(context);
            checkerRef = new WeakReference<CompatibilityChecker>(checker);
        }
        return checker;
    }

    @Override
    Request getCompatibility(Response.Listener<CompatibilityResponse> listener, Response.ErrorListener error) {
        BarcodeClient client = createClient();
        return client.getCompatibility(context, listener, error).queue(requestQueue);
    }

    @Override
    public Request getMailMagazine(Response.Listener<MailMagazineResponse> listener, Response.ErrorListener error) {
        BarcodeClient client = createClient();
        return client.getMailMagazine(listener, error).queue(requestQueue);
    }

}
