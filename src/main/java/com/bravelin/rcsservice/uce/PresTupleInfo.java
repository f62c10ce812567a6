/*
 * Parcelable record of one presence tuple, made of three strings that writeToParcel writes and the
 * private Parcel constructor reads in the same order: feature tag, contact URI, timestamp. Arrays
 * of it are built through CREATOR with createTypedArray in PresResInstanceInfo.
 */
package com.bravelin.rcsservice.uce;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One service tuple of a contact's presence document: its feature tag, contact URI and
 * timestamp.
 */
public class PresTupleInfo implements Parcelable {
    private String mFeatureTag;
    private String mContactUri;
    /**
     * Kept as the text it was given. Nothing here parses it as a date or time, so its format is
     * whatever the setter received.
     */
    private String mTimestamp;

    public PresTupleInfo() {
    }

    /**
     * Any of the three strings may read back as null if null was written.
     */
    private PresTupleInfo(Parcel in) {
        mFeatureTag = in.readString();
        mContactUri = in.readString();
        mTimestamp = in.readString();
    }

    public static final Creator<PresTupleInfo> CREATOR = new Creator<PresTupleInfo>() {
        @Override
        public PresTupleInfo createFromParcel(Parcel in) {
            return new PresTupleInfo(in);
        }

        @Override
        public PresTupleInfo[] newArray(int size) {
            return new PresTupleInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFeatureTag);
        dest.writeString(mContactUri);
        dest.writeString(mTimestamp);
    }

    public String getFeatureTag() {
        return mFeatureTag;
    }

    public void setFeatureTag(String featureTag) {
        mFeatureTag = featureTag;
    }

    public String getContactUri() {
        return mContactUri;
    }

    public void setContactUri(String contactUri) {
        mContactUri = contactUri;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(String timestamp) {
        mTimestamp = timestamp;
    }
}
