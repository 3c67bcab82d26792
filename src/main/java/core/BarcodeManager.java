/*
 * Entry point of the barcode SDK: a static instance that starts as a plain BarcodeManager, whose
 * every method throws IllegalStateException, until Builder.build() replaces it with a
 * BarcodeManagerImpl that overrides them. Callers gather settings on a Builder from
 * builder(context), call build() once, then reach the working object through instance.
 */
package core;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import jp.co.valvilio.rennevia.barcode.api.model.CompatibilityResponse;
import jp.co.valvilio.rennevia.barcode.api.model.MailMagazineResponse;
import jp.co.valvilio.rennevia.barcode.api.model.OTBNumberInfo;

public class BarcodeManager {

    public static class Builder {
        String appId;
        String appKey;
        String domain;
        /**
         * Stays null unless requestQueue is called; BarcodeManagerImpl then creates its own queue.
         */
        RequestQueue queue = null;
        boolean staging = false;

        /**
         * Holds the application context rather than the one passed in, so the long-lived manager
         * keeps no Activity alive.
         */
        final Context context;

        private Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder requestQueue(RequestQueue queue) {
            this.queue = queue;
            return this;
        }

        public Builder domain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder appCredentials(String appId, String appKey) {
            this.appId = appId;
            this.appKey = appKey;
            return this;
        }

        public Builder staging(boolean staging) {
            this.staging = staging;
            return this;
        }

        /**
         * Installs the working instance; once an implementation is installed, a further call
         * throws instead of replacing it.
         */
        public synchronized BarcodeManager build() {
            if (instance instanceof BarcodeManagerImpl) {
                throw new IllegalStateException("LoginManager already initialized!");
            }
            instance = new BarcodeManagerImpl(this);
            return instance;
        }
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    // Placeholder until Builder.build() installs the working instance
    public static volatile BarcodeManager instance = new BarcodeManager();

    /**
     * Always throws; each base-class method calls it first, so their return null lines are never
     * reached.
     */
    private void checkInitialized() throws IllegalStateException {
        throw new IllegalStateException("Not initialized! Forgot to call " + BarcodeManager.class.getName()
                + ".initialize(...) and .apply()?");
    }

    public void setBarcodeId(String barcodeId) {
        checkInitialized();
    }

    public BarcodeSession getBarcodeSession() {
        checkInitialized();
        return null;
    }

    public Request getBarcodeNumber(Response.Listener<OTBNumberInfo> listener,
            Response.ErrorListener error) {
        checkInitialized();
        return null;
    }

    public CompatibilityChecker getCompatibilityChecker() {
        checkInitialized();
        return null;
    }

    Request getCompatibility(Response.Listener<CompatibilityResponse> listener,
            Response.ErrorListener error) {
        checkInitialized();
        return null;
    }

    public Request getMailMagazine(Response.Listener<MailMagazineResponse> listener,
            Response.ErrorListener error) {
        checkInitialized();
        return null;
    }


}
