/*
 * Collects URL parameters into a map from the real query when one exists, and otherwise from
 * query-like text in the fragment. A null or empty URL gives an empty map, and any parse error
 * returns whatever was gathered so far.
 */
package com.evlerio.common;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class UriParams {
    public static HashMap<String, String> parseParams(String url) {
        HashMap<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            return params;
        }
        try {
            Uri uri = Uri.parse(url);
            // When a query exists the fragment is ignored, even if it also holds parameters.
            if (uri.getEncodedQuery() != null) {
                collectParams(uri, params);
            } else {
                String fragment = uri.getEncodedFragment();
                if (TextUtils.isEmpty(fragment)) {
                    return params;
                }
                // Example: fragment "a=1?b=2" splits into "a=1" and "b=2", and each is parsed as
                // its own query. Text after a second '?' is dropped, and on a repeated name the
                // second part's value wins.
                String[] parts = fragment.split("\\?");
                Uri firstUri = Uri.parse("?" + parts[0]);
                if (parts.length > 1) {
                    uri = Uri.parse("?" + parts[1]);
                } else {
                    uri = null;
                }
                collectParams(firstUri, params);
                collectParams(uri, params);
            }
            return params;
        } catch (Throwable th) {
            return params;
        }
    }

    private static void collectParams(Uri uri, HashMap<String, String> params) {
        if (uri == null) {
            return;
        }
        for (String name : uri.getQueryParameterNames()) {
            // Within one part, getQueryParameter yields the first decoded value of a repeated
            // name.
            params.put(name, uri.getQueryParameter(name));
        }
    }
}
