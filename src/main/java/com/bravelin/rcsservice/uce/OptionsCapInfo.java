/*
 * Wraps one CapInfo so that it can cross a binder as a Parcelable, writing and reading it as a
 * single typed object.
 */
package com.bravelin.rcsservice.uce;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The capabilities carried by an OPTIONS request or answer.
 */
public class OptionsCapInfo implements Parcelable {
    /**
     * May be null: the public constructor leaves it unset, and the typed write and read carry null
     * across intact.
     */
    private CapInfo mCapInfo;

    public OptionsCapInfo() {
    }

    private OptionsCapInfo(Parcel in) {
        mCapInfo = in.readTypedObject(CapInfo.CREATOR);
    }

    public static final Creator<OptionsCapInfo> CREATOR = new Creator<OptionsCapInfo>() {
        @Override
        public OptionsCapInfo createFromParcel(Parcel in) {
            return new OptionsCapInfo(in);
        }

        @Override
        public OptionsCapInfo[] newArray(int size) {
            return new OptionsCapInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must write exactly what the private Parcel constructor reads, one typed CapInfo, or
        // unparceling goes out of step.
        dest.writeTypedObject(mCapInfo, flags);
    }

    public CapInfo getCapInfo() {
        return mCapInfo;
    }

    public void setCapInfo(CapInfo capInfo) {
        mCapInfo = capInfo;
    }
}
