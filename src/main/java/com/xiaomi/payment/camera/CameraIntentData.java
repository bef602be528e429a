/*
 * A Parcelable holder of scanner settings. writeToParcel writes the view id, the prompt and the
 * lengths, and CREATOR reads them back in that same order. Changing the order in one place without
 * the other corrupts the unparcelled data.
 */
package com.xiaomi.payment.camera;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What the scanner is asked to read: the view that gets the code, the prompt shown, and the
 * allowed code lengths.
 */
public class CameraIntentData implements Parcelable {
    private final int mViewId;
    private final String mPrompt;
    private final ArrayList<Integer> mLengths;

    public static final Creator<CameraIntentData> CREATOR = new Creator<CameraIntentData>() {
        // readArrayList returns a raw list; the warning is suppressed for its use as
        // ArrayList<Integer>.
        @SuppressWarnings("unchecked")
        public CameraIntentData createFromParcel(Parcel source) {
            // The Integer class loader lets readArrayList rebuild the boxed lengths.
            return new CameraIntentData(source.readInt(), source.readString(),
                    source.readArrayList(Integer.class.getClassLoader()));
        }

        public CameraIntentData[] newArray(int size) {
            return new CameraIntentData[size];
        }
    };

    public CameraIntentData(int viewId, String prompt, ArrayList<Integer> lengths) {
        mViewId = viewId;
        mPrompt = prompt;
        mLengths = lengths;
    }

    public int getViewId() {
        return mViewId;
    }

    public String getPrompt() {
        return mPrompt;
    }

    public ArrayList<Integer> getLengths() {
        // Returns the held list itself, so changes the caller makes show up here.
        return mLengths;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mViewId);
        dest.writeString(mPrompt);
        dest.writeList(mLengths);
    }
}
