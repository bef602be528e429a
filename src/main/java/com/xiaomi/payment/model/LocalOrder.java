/*
 * Parcelable holder for a single order string: writeToParcel writes only that string, and CREATOR
 * rebuilds an instance by reading it back, so any added field must be written and read in the same
 * order.
 */
package com.xiaomi.payment.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class LocalOrder implements Parcelable {
    public static final Creator CREATOR = new Creator() {
        public LocalOrder createFromParcel(Parcel source) {
            LocalOrder order = new LocalOrder();
            order.mOrder = source.readString();
            return order;
        }

        public LocalOrder[] newArray(int size) {
            return new LocalOrder[size];
        }
    };
    public String mOrder;

    public LocalOrder() {
        // A default instance holds an empty string rather than null.
        this.mOrder = "";
    }

    public static LocalOrder getOrder(String order) {
        LocalOrder localOrder = new LocalOrder();
        // TextUtils.isEmpty is true for both null and empty input, which is rejected with an
        // IllegalArgumentException that has no message.
        if (TextUtils.isEmpty(order)) {
            throw new IllegalArgumentException();
        }
        localOrder.mOrder = order;
        return localOrder;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mOrder);
    }
}
