/*
 * Holds one barcode id's current barcode number, issued and renew times and points-usable flag,
 * and refreshes them from the server. The constructor loads them from BarcodeCache or migrates
 * them once from BarcodeStore; requestBarcode sends the request through BarcodeManager.instance.
 * The response listeners update the fields, save them to the cache and report to the callback,
 * which must also implement SdkCallback.
 */
package core;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import barcode.BarcodeStore;
import jp.co.valvilio.rennevia.barcode.api.model.OTBNumberInfo;
import jp.co.valvilio.rennevia.partnersdk.SdkCallback;

public class BarcodeSession {

    /**
     * Set by requestBarcode and read by both listeners, so a later request replaces the receiver
     * for any earlier one still pending.
     */
    private Callback callback;

    private final Response.Listener<OTBNumberInfo> btListener = new Response.Listener<OTBNumberInfo>() {

        @Override
        public void onResponse(OTBNumberInfo response) {
            handleResponse(response);
        }

    };

    private final Response.ErrorListener btErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            ((SdkCallback) callback).onBarcodeRequestError(error);
        }

    };

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.JAPAN);

    private final BarcodeCache cache;
    private final String barcodeId;

    private String barcodeNumber;
    private long issuedTime;
    private long renewTime;
    private boolean usable;

    /**
     * Receiver of barcode results; it is handled as an {@link SdkCallback}.
     */
    public interface Callback {
    }

    /**
     * Cached state wins; otherwise, if BarcodeStore has a number, its values are copied into the
     * cache and removed from BarcodeStore, so the migration runs once. With neither, number stays
     * null, times 0 and usable false.
     */
    BarcodeSession(Context context) {
        cache = new BarcodeCache(context);
        barcodeId = BarcodeStore.getBarcodeId(context);
        CachedBarcode cached = cache.load(barcodeId);
        if (cached != null){
            barcodeNumber = cached.getBarcodeNumber();
            issuedTime = cached.getIssuedTime();
            renewTime = cached.getRenewTime();
            usable = cached.isUsable();
        } else {
            // Not cached yet: take them from BarcodeStore
            barcodeNumber = BarcodeStore.getBarcodeNumber(context);
            if (barcodeNumber != null){
                issuedTime = BarcodeStore.getIssuedTime(context);
                renewTime = BarcodeStore.getRenewTime(context);
                usable = BarcodeStore.isUsable(context);
                cache.save(barcodeId, new CachedBarcode(barcodeNumber, renewTime, usable,
                        issuedTime));
                // Now that they're cached, they can be cleared from BarcodeStore
                BarcodeStore.clearBarcode(context);
            }
        }
    }

    /**
     * Only a non-null response whose status value is SUCCESS updates the fields; anything else
     * reports onBarcodeError with the result detail value, or null when the response, its status
     * or its detail is missing.
     */
    private void handleResponse(OTBNumberInfo response) {
        String error = null;
        if (response != null && response.getResultStatus() != null) {
            if ("SUCCESS".equals(response.getResultStatus().getValue())) {
                barcodeNumber = response.getBarcodeNumber();

                // Missing or unparsable times count as 0
                String issueTime = response.getIssueAt();
                long issued = 0;
                if (!TextUtils.isEmpty(issueTime)) {
                    try {
                        issued = DATE_FORMAT.parse(issueTime).getTime();
                    } catch (ParseException e) {
                        issued = 0;
                    }
                }
                issuedTime = issued;

                String time = response.getRenewAfter();
                long renew = 0;
                if (!TextUtils.isEmpty(time)) {
                    try {
                        renew = DATE_FORMAT.parse(time).getTime();
                    } catch (ParseException e) {
                        renew = 0;
                    }
                }
                renewTime = renew;
                // Only exactly 1 counts as usable; 0 or 2 both give false.
                usable = response.getPointsUsable() == 1;
                CachedBarcode cached = new CachedBarcode(barcodeNumber, renewTime,
                        usable, issuedTime);
                // Stored under the id captured at construction, even if setBarcodeId has changed
                // it since.
                cache.save(barcodeId, cached);
                ((SdkCallback) callback).onBarcodeReady();
                return;
            }
            if (response.getResultDetail() != null) {
                error = response.getResultDetail().getValue();
            }
        }
        ((SdkCallback) callback).onBarcodeError(error);
    }



    /**
     * Clears the cache through BarcodeCache.clear, which takes no barcode id, then resets the
     * fields to the values a session has when nothing was stored.
     */
    public void clear() {
        cache.clear();
        barcodeNumber = null;
        issuedTime = 0;
        renewTime = 0;
        usable = false;
    }

    /**
     * Throws IllegalStateException if the manager was never built; otherwise returns what the
     * manager's getBarcodeNumber returns.
     */
    public Request requestBarcode(Callback callback) {
        this.callback = callback;
        return BarcodeManager.instance.getBarcodeNumber(btListener, btErrorListener);
    }

    public String getBarcodeNumber() {
        return barcodeNumber;
    }

    public long getIssuedTime() {
        return issuedTime;
    }

    public boolean isUsable() {
        return usable;
    }

    public long getRenewTime() {
        return renewTime;
    }


}
