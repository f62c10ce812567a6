/*
 * Boxes a subscription-state int so it can be parceled, for instance inside PresRlmiInfo. The
 * value is written and read as one int.
 */
package com.bravelin.rcsservice.uce;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state of a list subscription, valued as Subscriber.State (0 active, 1 pending,
 * 2 terminated, 3 unknown).
 */
public class PresSubscriptionState implements Parcelable {
    /**
     * Starts at 0 until set, and setPresSubscriptionState stores any int without checking it
     * against the 0..3 range.
     */
    private int mPresSubscriptionState;

    public PresSubscriptionState() {
    }

    private PresSubscriptionState(Parcel in) {
        mPresSubscriptionState = in.readInt();
    }

    public static final Creator<PresSubscriptionState> CREATOR = new Creator<PresSubscriptionState>() {
        @Override
        public PresSubscriptionState createFromParcel(Parcel in) {
            return new PresSubscriptionState(in);
        }

        @Override
        public PresSubscriptionState[] newArray(int size) {
            return new PresSubscriptionState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mPresSubscriptionState);
    }

    /**
     * Returns the raw int rather than a Subscriber.State, so callers map it themselves.
     */
    public int getPresSubscriptionStateValue() {
        return mPresSubscriptionState;
    }

    public void setPresSubscriptionState(int presSubscriptionState) {
        mPresSubscriptionState = presSubscriptionState;
    }
}
