/*
 * Carries the list-level data of a resource list notification across processes: the list URI,
 * version, full-state flag, name, the request it answers, the subscription state, and its expiry
 * or termination reason. writeToParcel and the private Parcel constructor walk the same eight
 * fields in the same order. The boolean is mapped to an int, and the subscription state is
 * flattened as a nested typed object.
 */
package com.bravelin.rcsservice.uce;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The list-level part of a list NOTIFY as the presence listener gets it.
 */
public class PresRlmiInfo implements Parcelable {
    private String mUri;
    private int mVersion;
    private boolean mFullState;
    private String mListName;
    private int mRequestId;
    /**
     * May be null, because nothing here assigns a default, unlike the id objects in the command
     * classes.
     */
    private PresSubscriptionState mPresSubscriptionState;
    /**
     * An int as set by the caller; this class applies no unit conversion.
     */
    private int mSubscriptionExpireTime;
    private String mSubscriptionTerminatedReason;

    public PresRlmiInfo() {
    }

    private PresRlmiInfo(Parcel in) {
        mUri = in.readString();
        mVersion = in.readInt();
        // Any non-zero int reads as true and 0 reads as false, matching the 1 or 0 that
        // writeToParcel writes.
        mFullState = in.readInt() != 0;
        mListName = in.readString();
        mRequestId = in.readInt();
        // Null if the sender had no subscription state; otherwise rebuilt from the single int that
        // PresSubscriptionState writes.
        mPresSubscriptionState = in.readTypedObject(PresSubscriptionState.CREATOR);
        mSubscriptionExpireTime = in.readInt();
        mSubscriptionTerminatedReason = in.readString();
    }

    public static final Creator<PresRlmiInfo> CREATOR = new Creator<PresRlmiInfo>() {
        @Override
        public PresRlmiInfo createFromParcel(Parcel in) {
            return new PresRlmiInfo(in);
        }

        @Override
        public PresRlmiInfo[] newArray(int size) {
            return new PresRlmiInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUri);
        dest.writeInt(mVersion);
        // Encodes the flag as 1 or 0, the form the constructor's != 0 test expects.
        dest.writeInt(mFullState ? 1 : 0);
        dest.writeString(mListName);
        dest.writeInt(mRequestId);
        dest.writeTypedObject(mPresSubscriptionState, flags);
        dest.writeInt(mSubscriptionExpireTime);
        dest.writeString(mSubscriptionTerminatedReason);
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public boolean isFullState() {
        return mFullState;
    }

    public void setFullState(boolean fullState) {
        mFullState = fullState;
    }

    public String getListName() {
        return mListName;
    }

    public void setListName(String listName) {
        mListName = listName;
    }

    public int getRequestId() {
        return mRequestId;
    }

    public void setRequestId(int requestId) {
        mRequestId = requestId;
    }

    public PresSubscriptionState getPresSubscriptionState() {
        return mPresSubscriptionState;
    }

    public void setPresSubscriptionState(PresSubscriptionState presSubscriptionState) {
        mPresSubscriptionState = presSubscriptionState;
    }

    public int getSubscriptionExpireTime() {
        return mSubscriptionExpireTime;
    }

    public void setSubscriptionExpireTime(int subscriptionExpireTime) {
        mSubscriptionExpireTime = subscriptionExpireTime;
    }

    public String getSubscriptionTerminatedReason() {
        return mSubscriptionTerminatedReason;
    }

    public void setSubscriptionTerminatedReason(String subscriptionTerminatedReason) {
        mSubscriptionTerminatedReason = subscriptionTerminatedReason;
    }
}
