/*
 * Pairs a capability set with a contact URI and parcels both. There are no setters, so fields are
 * filled only through the two-argument constructor or by unparceling. The no-argument constructor
 * leaves both fields null.
 */
package com.bravelin.rcsservice.uce;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * My capabilities and contact URI, as a PUBLISH request gives them.
 */
public class PresCapInfo implements Parcelable {
    private CapInfo mCapInfo;
    private String mContactUri;

    public PresCapInfo() {
    }

    public PresCapInfo(CapInfo capInfo, String contactUri) {
        mCapInfo = capInfo;
        mContactUri = contactUri;
    }

    /**
     * Order must match writeToParcel: capabilities first, with writeTypedObject's null marker,
     * then the URI string.
     */
    private PresCapInfo(Parcel in) {
        mCapInfo = in.readTypedObject(CapInfo.CREATOR);
        mContactUri = in.readString();
    }

    public static final Creator<PresCapInfo> CREATOR = new Creator<PresCapInfo>() {
        @Override
        public PresCapInfo createFromParcel(Parcel in) {
            return new PresCapInfo(in);
        }

        @Override
        public PresCapInfo[] newArray(int size) {
            return new PresCapInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedObject(mCapInfo, flags);
        dest.writeString(mContactUri);
    }

    public CapInfo getCapInfo() {
        return mCapInfo;
    }

    public String getContactUri() {
        return mContactUri;
    }
}
