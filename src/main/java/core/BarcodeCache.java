/*
 * Persists one barcode's state per barcode id in a SecureStore named rpc_barcode_cache, as a JSON
 * array of four strings: number, issued time, renew time, usable flag. save writes them in that
 * order and load reads them back by position, so both must change together.
 */
package core;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

import barcode.SecureStore;

final class BarcodeCache {

    private static final Type LIST_TYPE = new TypeToken<List<String>>() {
    }.getType();
    private final SecureStore store;

    BarcodeCache(Context context) {
        store = new SecureStore(context, "rpc_barcode_cache");
    }

    /**
     * Returns null when nothing is stored or when decoding fails in any way, such as malformed
     * JSON, fewer than four entries, or a time that is not a long; Boolean.valueOf turns any text
     * other than true (ignoring case) into false.
     */
    CachedBarcode load(String barcodeId) {
        String json = store.get(barcodeId, null);
        if (json != null) {
            try {
                @SuppressWarnings("unchecked")
                List<String> properties = (List<String>) new Gson().fromJson(
                        json, LIST_TYPE);
                ListIterator<String> iterator = properties.listIterator();
                String barcodeNumber = iterator.next();
                long issuedTime = Long.valueOf(iterator.next());
                long renewTime = Long.valueOf(iterator.next());
                boolean usable = Boolean.valueOf(iterator.next());
                return new CachedBarcode(barcodeNumber, renewTime, usable,
                        issuedTime);
            } catch (Exception e) {
                return null;
            }

        }
        return null;
    }

    void clear() {
        store.clear();
    }

    void save(String barcodeId, CachedBarcode barcode) {
        String json = new Gson().toJson(Arrays.asList(
                barcode.getBarcodeNumber(),
                Long.toString(barcode.getIssuedTime()),
                Long.toString(barcode.getRenewTime()),
                Boolean.toString(barcode.isUsable())));
        store.put(barcodeId, json);
    }

}
