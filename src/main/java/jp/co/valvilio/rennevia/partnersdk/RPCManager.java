package jp.co.valvilio.rennevia.partnersdk;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import jp.co.valvilio.rennevia.partnersdk.api.model.BannerResponse;
import jp.co.valvilio.rennevia.partnersdk.api.model.GetPointResult;

/**
 * The central class for accessing the RPC SDK.
 *
 * 1. Initialize your singleton with {@link #initialize(Context)} and call
 *    {@link RPCManager.Configuration#apply} with configuration parameters:<br>
 *    {@code RPCManager.initialize(context).barcodeClient(barcodeClientId, barcodeSecret).appClient(appId, appSecret).serviceId(serviceId).apply(); }
 *
 * 2. Use the singleton instance to open Login and Barcode intents:<br>
 *    {@link #newLoginIntent(Context) newLoginIntent()}<br>
 *    {@link #newBarcodeIntent(Context) newBarcodeIntent()}<br>
 *
 * 3. Use any method other than {@code initialize} to access RPC data and operations:<br>
 *    {@link #isLoggedIn()}<br>
 *    {@link #logout()}<br>
 *    {@link #getCurrentBarcodeNumber()}<br>
 *
 * Until {@link Configuration#apply()} has been called, every instance method throws an
 * {@link IllegalStateException}.
 */
public class RPCManager {

    /**
     * Starts as this base instance, whose methods all throw. apply() swaps in DefaultRPCManager.
     * volatile makes the swap visible to other threads.
     */
    public static volatile RPCManager INSTANCE = new RPCManager();

    /**
     * Always throws. Every method in this base class calls it first, so their return values only
     * satisfy the signatures.
     */
    private void throwNotInitialized() throws IllegalStateException {
        throw new IllegalStateException("Not initialized! Forgot to call " + RPCManager.class.getName() + ".initialize(...) and .apply()?");
    }

    /**
     * Begin configuring the manager. {@code context} must not be {@code null}.
     * Call {@link Configuration#apply()} to complete.
     */
    public static Configuration initialize(final Context context) {
        // Nothing global changes until apply() is called on the result.
        return new Configuration(context);
    }

    /**
     * Used for configuring the manager.
     * Call {@link Configuration#apply()} to complete.
     */
    public static class Configuration {

        /**
         * Only the application context is kept, so a passed-in activity is not retained.
         */
        final Context context;

        String barcodeClientId;

        String barcodeClientSecret;

        String appClientId;

        String appClientSecret;

        String serviceId;

        /**
         * All three flags default to false when not set.
         */
        boolean staging = false;

        boolean debug = false;

        boolean disableSignup = false;


        private Configuration(Context context) {
            // A null context throws NullPointerException here.
            this.context = context.getApplicationContext();
        }

        public Configuration debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         *
         * @param staging whether to use the staging point backend
         */
        public Configuration staging(boolean staging) {
            this.staging = staging;
            return this;
        }

        public Configuration barcodeClient(String clientId, String clientSecret) {
            this.barcodeClientId = clientId;
            this.barcodeClientSecret = clientSecret;
            return this;
        }

        /**
         * Set the client and secret for application authentication.
         *
         * @param clientId application client Id
         * @param clientSecret application client Secret
         * @return Current Configuration.
         */
        public Configuration appClient(String clientId, String clientSecret) {
            this.appClientId = clientId;
            this.appClientSecret = clientSecret;
            return this;
        }

        /**
         * Set the service ID.
         *
         * @param serviceId  a service Id
         * @return Current Configuration.
         */
        public Configuration serviceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        /**
         * whether to disable signup when not logged in.
         */
        public Configuration disableSignup(boolean disableSignup) {
            this.disableSignup = disableSignup;
            return this;
        }
        /**
         * Apply all configuration parameters to be used globally.
         * <p/>
         * State must be fully consistent - partial configurations such as Barcode only, App Client only
         * aren't allowed.
         *
         * @throws IllegalStateException if the manager has already been initialized, or if the
         *                               configuration is invalid
         */
        public synchronized RPCManager apply() {
            // Only one apply succeeds per process. Once INSTANCE is a DefaultRPCManager, every
            // later call throws.
            if (!(INSTANCE instanceof DefaultRPCManager)) {
                // Only null is rejected; empty strings pass. Checks run in the order barcode, app,
                // then service, so the first missing group is the one reported.
                if (barcodeClientId == null
                        || barcodeClientSecret == null) {
                    throw new IllegalStateException("Barcode client credentials not set. Did you forget to call barcodeClient()?");
                }

                if (appClientId == null
                        || appClientSecret == null) {
                    throw new IllegalStateException("Application client credentials not set. Did you forget to call appClient()?");
                }

                if (serviceId == null) {
                    throw new IllegalStateException("Service id not set. Did you forget to call serviceId()?");
                }

                INSTANCE = new DefaultRPCManager(this);
                return INSTANCE;
            } else {
                throw new IllegalStateException("LoginManager already initialized!");
            }
        }
    }

    /**
     * Reload the current list of points, or notify of an error.
     *
     * @param listener a listener with result data
     * @see RPCPointRequest
     */
    public RPCPointRequest getPointInformation(
            RPCPointRequest.OnPointListener listener) throws RPCNotLoggedInException {
        // RPCNotLoggedInException is declared for calls made when no user is logged in.
        throwNotInitialized();
        return null;
    }

    /**
     * Reload the current list of points, or notify of an error. Bypass cached values.
     *
     * @param listener a listener with result data
     * @see RPCPointRequest
     */
    public RPCPointRequest getPointInformationWithoutCache(
            RPCPointRequest.OnPointListener listener) throws RPCNotLoggedInException {
        throwNotInitialized();
        return null;
    }

    /**
     * Request the current barcode number without using cached values.
     *
     * @param listener a listener with result data
     * @see RPCBarcodeListener
     */
    public void getCurrentBarcodeNumberWithoutCache(RPCBarcodeListener listener) throws RPCNotLoggedInException {
        // Bypasses the cache; results arrive through the listener, not a return value.
        throwNotInitialized();
    }

    /**
     * When presenting the barcode number in a view, call this method to get the current barcode number.
     *
     * @return the barcode
     */
    public String getCurrentBarcodeNumber() {
        // Only valid after apply(); here it always throws IllegalStateException.
        throwNotInitialized();
        return null;
    }

    /**
     * Cancel a pending request for the current barcode number.
     */
    public void cancelGetCurrentBarcodeNumber() {
        throwNotInitialized();
    }

    /**
     * Whether the barcode is enabled for the current user.
     */
    public boolean isBarcodeEnabled() {
        throwNotInitialized();
        return false;
    }

    /**
     * @return whether staging mode is enabled
     */
    public boolean isStaging() {
        throwNotInitialized();
        return false;
    }

    /**
     * @return whether a user is logged in
     */
    public boolean isLoggedIn() {
        throwNotInitialized();
        return false;
    }

    /**
     * Logout of the current auth session.
     */
    public void logout() {
        throwNotInitialized();
    }

    /**
     * Logout of the current auth session.
     *
     * @param listener a callback with result data
     */
    public void logout(RPCLogoutListener listener) {
        throwNotInitialized();
    }

    /**
     * The package-private methods below serve SDK internals and throw before apply() just like the
     * public ones.
     */
    Request loadBanner(Response.Listener<BannerResponse> listener, Response.ErrorListener errorListener) {
        throwNotInitialized();
        return null;
    }

    /**
     * return user related session id
     */
    String getSessionId() {
        throwNotInitialized();
        return null;
    }

    Request requestPointInformation(Response.Listener<GetPointResult> listener, Response.ErrorListener errorListener) {
        throwNotInitialized();
        return null;
    }

    /**
     * RPCBarcodeActivity.finish calls this, so finishing that screen before apply() throws.
     */
    PointCache getPointCache() {
        throwNotInitialized();
        return null;
    }

    RequestQueue getRequestQueue() {
        throwNotInitialized();
        return null;
    }

    /**
     * Creates an intent ready for (startActivityForResult).
     *
     * @param context                used for the {@link Intent}'s creation
     */
    public Intent newLoginIntent(Context context) {
        // The returned intent is meant for startActivityForResult, so the caller gets a result
        // back.
        throwNotInitialized();
        return null;
    }

    /**
     * Creates an intent ready for (startActivityForResult).
     *
     * @param context                used for the {@link Intent}'s creation
     */
    public Intent newBarcodeIntent(Context context) {
        throwNotInitialized();
        return null;
    }

    /**
     * Creates an intent ready for (startActivityForResult).
     *
     * @param context                used for the {@link Intent}'s creation
     */
    public Intent newPointIntent(Context context) {
        throwNotInitialized();
        return null;
    }

}
