/*
 * Describes one resource of a list notification in Parcelable form: its URI, display name and
 * nested instance, written and read in that order. The nested PresResInstanceInfo is flattened
 * inside this parcel via writeTypedObject, so the whole resource, tuples included, crosses as one
 * object.
 */
package com.bravelin.rcsservice.uce;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One resource of a list NOTIFY as the presence listener gets it.
 */
public class PresResInfo implements Parcelable {
    private String mResUri;
    private String mDisplayName;
    private PresResInstanceInfo mInstanceInfo;

    public PresResInfo() {
    }

    /**
     * Field order here mirrors writeToParcel, and either string may come back null if null was
     * written.
     */
    private PresResInfo(Parcel in) {
        mResUri = in.readString();
        mDisplayName = in.readString();
        // A null instance is written as a marker and read back as null, so getInstanceInfo can
        // return null after unparceling.
        mInstanceInfo = in.readTypedObject(PresResInstanceInfo.CREATOR);
    }

    public static final Creator<PresResInfo> CREATOR = new Creator<PresResInfo>() {
        @Override
        public PresResInfo createFromParcel(Parcel in) {
            return new PresResInfo(in);
        }

        @Override
        public PresResInfo[] newArray(int size) {
            return new PresResInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mResUri);
        dest.writeString(mDisplayName);
        dest.writeTypedObject(mInstanceInfo, flags);
    }

    public String getResUri() {
        return mResUri;
    }

    public void setResUri(String resUri) {
        mResUri = resUri;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public PresResInstanceInfo getInstanceInfo() {
        return mInstanceInfo;
    }

    public void setInstanceInfo(PresResInstanceInfo instanceInfo) {
        mInstanceInfo = instanceInfo;
    }
}
