/*
 * Wraps a single int, the reason a PUBLISH is requested, so it can travel as a Parcelable.
 * writeToParcel and the Parcel constructor each move just that one int.
 */
package com.bravelin.rcsservice.uce;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Why a PUBLISH is asked for (the framework's UCE_PRES_PUBLISH_TRIGGER_* values).
 */
public class PresPublishTriggerType implements Parcelable {
    /**
     * Zero until set. The setter does not check that the value is one of the trigger constants, so
     * any int is stored and parceled as is.
     */
    private int mPublishTriggerType;

    public PresPublishTriggerType() {
    }

    private PresPublishTriggerType(Parcel in) {
        mPublishTriggerType = in.readInt();
    }

    public static final Creator<PresPublishTriggerType> CREATOR = new Creator<PresPublishTriggerType>() {
        @Override
        public PresPublishTriggerType createFromParcel(Parcel in) {
            return new PresPublishTriggerType(in);
        }

        @Override
        public PresPublishTriggerType[] newArray(int size) {
            return new PresPublishTriggerType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mPublishTriggerType);
    }

    public int getPublishTriggerType() {
        return mPublishTriggerType;
    }

    public void setPublishTriggerType(int publishTriggerType) {
        mPublishTriggerType = publishTriggerType;
    }
}
