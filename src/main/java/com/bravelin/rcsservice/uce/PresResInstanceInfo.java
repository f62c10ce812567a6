/*
 * Parcelable form of one resource instance: id, state code, reason, presentity URI and its service
 * tuples. writeToParcel writes the scalar fields first and the tuple array last, and the private
 * Parcel constructor reads them back in that order. Each PresTupleInfo is flattened by its own
 * writeToParcel.
 */
package com.bravelin.rcsservice.uce;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The instance of one resource of a list NOTIFY: id, state, reason, presentity and tuples.
 */
public class PresResInstanceInfo implements Parcelable {
    private String mResId;
    /**
     * A plain int with no range check here; it is parceled unchanged.
     */
    private int mResInstanceState;
    private String mReason;
    private String mPresentityUri;
    /**
     * Defaults to an empty array, not null, so a newly built instance has zero tuples.
     * setTupleInfo can replace it with null, which writeTypedArray records and createTypedArray
     * reads back as null.
     */
    private PresTupleInfo[] mTupleInfo = new PresTupleInfo[0];

    public PresResInstanceInfo() {
    }

    private PresResInstanceInfo(Parcel in) {
        mResId = in.readString();
        mResInstanceState = in.readInt();
        mReason = in.readString();
        mPresentityUri = in.readString();
        mTupleInfo = in.createTypedArray(PresTupleInfo.CREATOR);
    }

    public static final Creator<PresResInstanceInfo> CREATOR = new Creator<PresResInstanceInfo>() {
        @Override
        public PresResInstanceInfo createFromParcel(Parcel in) {
            return new PresResInstanceInfo(in);
        }

        @Override
        public PresResInstanceInfo[] newArray(int size) {
            return new PresResInstanceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mResId);
        dest.writeInt(mResInstanceState);
        dest.writeString(mReason);
        dest.writeString(mPresentityUri);
        // writeTypedArray writes the array length and then each tuple with a presence marker, so
        // null entries survive the round trip.
        dest.writeTypedArray(mTupleInfo, flags);
    }

    public String getResId() {
        return mResId;
    }

    public void setResId(String resId) {
        mResId = resId;
    }

    public int getResInstanceState() {
        return mResInstanceState;
    }

    public void setResInstanceState(int resInstanceState) {
        mResInstanceState = resInstanceState;
    }

    public String getReason() {
        return mReason;
    }

    public void setReason(String reason) {
        mReason = reason;
    }

    public String getPresentityUri() {
        return mPresentityUri;
    }

    public void setPresentityUri(String presentityUri) {
        mPresentityUri = presentityUri;
    }

    public PresTupleInfo[] getTupleInfo() {
        return mTupleInfo;
    }

    public void setTupleInfo(PresTupleInfo[] tupleInfo) {
        mTupleInfo = tupleInfo;
    }
}
