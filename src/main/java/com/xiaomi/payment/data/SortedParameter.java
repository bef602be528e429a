package com.xiaomi.payment.data;

import android.net.Uri;

import java.util.Map;
import java.util.TreeMap;

/**
 * Request parameters kept sorted by name, so every request lists them in the same order.
 */
public class SortedParameter {
    /**
     * TreeMap keeps keys in String order, so parameters added as b then a are sent as a then b.
     */
    private final TreeMap<String, Object> mParameters = new TreeMap<String, Object>();

    /**
     * A null value leaves the parameter out.
     */
    public void add(String key, Object value) {
        if (value != null) {
            mParameters.put(key, value);
        }
    }

    /**
     * Form encoding, e.g. "a=1&b=x%20y".
     */
    public String toFormString() {
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, Object> entry : mParameters.entrySet()) {
            // Values become text through String.valueOf, so numbers and booleans appear as they
            // print.
            builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        String query = builder.build().getEncodedQuery();
        // With no parameters the encoded query is null; an empty string is returned instead.
        return query == null ? "" : query;
    }
}
