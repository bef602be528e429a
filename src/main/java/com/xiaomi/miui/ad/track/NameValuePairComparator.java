/*
 * Raw Comparator that orders NameValuePair objects by name using case-sensitive String.compareTo.
 */
package com.xiaomi.miui.ad.track;

import java.util.Comparator;

import org.apache.http.NameValuePair;

final class NameValuePairComparator implements Comparator {

    @Override
    public int compare(Object first, Object second) {

        // An argument that is not a NameValuePair throws ClassCastException.
        return compareNames((NameValuePair) first, (NameValuePair) second);
    }

    public int compareNames(NameValuePair first, NameValuePair second) {
        return first.getName().compareTo(second.getName());
    }
}
