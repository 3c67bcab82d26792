/*
 * Builds and holds the services the SDK needs from one configuration. The constructor creates a
 * single started request queue and hands it to analytics, the barcode manager and the SMS auth
 * client, then registers the login provider and the point and banner clients. Point lookups and
 * banner loads run on that shared queue, and barcode numbers come from the barcode session. The
 * point cache is owned here and shared with each point request task, so logout can drop it
 * together with the barcode session before ending the login.
 */
package jp.co.valvilio.rennevia.partnersdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import analytics.AnalyticsManager;
import analytics.AppConfig;
import app.logging.LoginManager;
import app.logging.UserLog;
import auth.ServerTokenProvider;
import core.BarcodeManager;
import jp.co.valvilio.rennevia.partnersdk.api.model.BannerResponse;
import jp.co.valvilio.rennevia.partnersdk.web.RPCWebViewActivity;
import jp.co.valvilio.rennevia.sms_auth.ErrorReporter;
import jp.co.valvilio.rennevia.sms_auth.SmsAuthApiClient;
import rennevia.api.BannerApiClient;
import rennevia.api.PointApiClient;
import session.SessionManager;

/**
 * The working manager that {@link Configuration#apply()} installs. It sets up the SDK from the
 * configuration and the partnersdk_* resources: one request queue that adds the user's token to
 * token requests and sends the SDK's fixed hosts (partnersdk_fixed_hosts) to partnersdk_domain; the
 * login manager with the app client as "jid" provider; analytics; the barcode manager with the
 * barcode client; the point, banner and SMS auth clients.
 */
class DefaultRPCManager extends RPCManager {

    private final Context context;
    private final boolean staging;
    private final RequestQueue requestQueue;
    /**
     * Shared with every PointRequestTask and returned by getPointCache; logout clears it.
     */
    private final PointCache pointCache = new PointCache();
    private final PointApiClient pointApiClient;
    private final BannerApiClient bannerApiClient;

    DefaultRPCManager(Configuration configuration) {
        context = configuration.context;
        staging = configuration.staging;
        final String domain = context.getString(R.string.partnersdk_domain);
        final String[] fixedHosts = context.getResources().getStringArray(R.array.partnersdk_fixed_hosts);
        // Rewrites outgoing URLs: the first fixed host that prefixes the URL is replaced by the
        // domain and the rest is kept, so a fixed host plus "/points" becomes the domain plus
        // "/points". A URL with no matching prefix passes through unchanged, and the order of the
        // array decides which host wins.
        HurlStack stack = new HurlStack(url -> {
            for (String host : fixedHosts) {
                if (url.startsWith(host)) {
                    return domain + url.substring(host.length());
                }
            }
            return url;
        });
        // NoCache keeps no responses, so each request reaches the network; AuthenticatedStack
        // wraps the network that every queued request goes through.
        requestQueue = new RequestQueue(new NoCache(), new AuthenticatedStack(new BasicNetwork(stack)));
        // The queue dispatches nothing until it is started, and it is started here, before any
        // client below can queue on it.
        requestQueue.start();

        LoginManager.setLoggingEnabled(configuration.debug);
        LoginManager.builder(context)
                .addAuthProvider("jid", new ServerTokenProvider(domain, configuration.appClientId,
                        configuration.appClientSecret, configuration.serviceId))
                .build();
        // The staging flag goes into the analytics config before AnalyticsManager.initialize runs.
        AppConfig.environment.useStaging = staging;
        AnalyticsManager.initialize(context, requestQueue);
        BarcodeManager.builder(context)
                .requestQueue(requestQueue)
                .domain(domain)
                .appCredentials(configuration.barcodeClientId, configuration.barcodeClientSecret)
                .staging(staging)
                .build();
        // The SMS auth client is stored in a static field of ErrorReporter, where the SMS auth
        // screens pick it up. It shares this queue and domain and uses the app client credentials.
        ErrorReporter.smsAuthClient = SmsAuthApiClient.create(context, requestQueue, domain, configuration.appClientId,
                configuration.appClientSecret, context.getString(R.string.partnersdk_sms_auth_support_url));
        pointApiClient = PointApiClient.newBuilder().setDomain(domain).build();
        bannerApiClient = BannerApiClient.newBuilder().setStaging(staging).build();
    }

    @Override
    public RPCPointRequest getPointInformation(RPCPointRequest.OnPointListener listener)
            throws RPCNotLoggedInException {
        // Fails fast without a login; PointsFragment catches this exception and asks its activity
        // for a login.
        if (!LoginManager.instance.isLoggedIn()) {
            throw new RPCNotLoggedInException();
        }
        // The task gets the shared queue and cache, and the listener it reports to.
        return new PointRequestTask(pointApiClient, requestQueue, pointCache, listener);
    }

    @Override
    public String getCurrentBarcodeNumber() {
        return BarcodeManager.instance.getBarcodeSession().getBarcodeNumber();
    }

    @Override
    public boolean isLoggedIn() {
        return LoginManager.instance.isLoggedIn();
    }

    /**
     * Drops the user's cached points and barcode at once; the session ends its login (and cancels
     * its tokens) on its worker thread.
     */
    @Override
    public void logout() {
        // Local data is dropped synchronously, before the session logout starts, so nothing cached
        // survives even when the logout itself fails; both callbacks only log.
        pointCache.clear();
        BarcodeManager.instance.getBarcodeSession().clear();
        SessionManager.logout(new SessionManager.Callback<Void>() {
            @Override
            public void onSuccess(Void value) {
                UserLog.debug("RPCManager", "logged out");
            }

            @Override
            public void onError(Exception exception) {
                UserLog.error("RPCManager", "logout failed: %s", exception.getMessage());
            }
        });
    }

    @Override
    public boolean isStaging() {
        return staging;
    }

    @Override
    Request loadBanner(Response.Listener<BannerResponse> listener, Response.ErrorListener errorListener) {
        // Queued on the shared queue; the returned request lets the caller cancel it.
        return bannerApiClient.createRequest(listener, errorListener).queue(requestQueue);
    }

    @Override
    PointCache getPointCache() {
        return pointCache;
    }

    @Override
    RequestQueue getRequestQueue() {
        return requestQueue;
    }

    @Override
    public Intent newBarcodeIntent(Context context) {
        return new Intent(context, RPCBarcodeActivity.class);
    }

    /**
     * The point card's information page; reaching its end page counts as read (RESULT_OK).
     */
    @Override
    public Intent newPointIntent(Context context) {
        return new Intent(context, RPCWebViewActivity.class)
                .setData(Uri.parse(context.getString(R.string.partnersdk_point_info_url)))
                .putExtra("torvaza.intent.extra.TITLE", context.getString(R.string.torvaza_r_point_card_title))
                .putExtra("torvaza.intent.extra.REDIRECT_URL", context.getString(R.string.partnersdk_point_info_done_url));
    }
}
