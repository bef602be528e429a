/*
 * Carries a prepaid card carrier's name, title and card face values between the recharge screens,
 * flattening them into a Parcel and rebuilding them from it.
 */
package com.xiaomi.payment.task;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The recharge types a user may choose from; the screens use its prepaid card carriers.
 */
public class RechargeTypeTask {

    public static class Result {

        public static class CardPayRechargeItem {

            /**
             * A prepaid phone card carrier and the face values of its cards, in fen.
             */
            public static class SingleCarrierInfo implements Parcelable {
                public String name;
                public String title;
                public ArrayList<Long> values = new ArrayList<Long>();

                /**
                 * Reads back in the exact order writeToParcel wrote: name, title, then the values
                 * as one long array. Reordering either side shifts every field.
                 */
                public static final Creator<SingleCarrierInfo> CREATOR = new Creator<SingleCarrierInfo>() {
                    public SingleCarrierInfo createFromParcel(Parcel source) {
                        SingleCarrierInfo info = new SingleCarrierInfo();
                        info.name = source.readString();
                        info.title = source.readString();
                        // The array is boxed element by element into the list, so values written
                        // as [1000, 5000] come back as the same two numbers in the same order.
                        long[] values = source.createLongArray();
                        for (long value : values) {
                            info.values.add(value);
                        }
                        return info;
                    }

                    public SingleCarrierInfo[] newArray(int size) {
                        return new SingleCarrierInfo[size];
                    }
                };

                public int describeContents() {
                    return 0;
                }

                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(name);
                    dest.writeString(title);
                    // The list is unboxed into a primitive array for writeLongArray, so it must
                    // hold no null element.
                    long[] array = new long[values.size()];
                    for (int i = 0; i < array.length; i++) {
                        array[i] = values.get(i);
                    }
                    dest.writeLongArray(array);
                }
            }
        }
    }
}
