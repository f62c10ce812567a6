/*
 * Carries one OPTIONS command's outcome across a Binder boundary as a Parcelable. The public
 * no-argument constructor and the setters fill it, writeToParcel flattens the four fields, and
 * CREATOR rebuilds a copy through the private Parcel constructor.
 */
package com.bravelin.rcsservice.uce;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state of one OPTIONS command: its command id (1 set my info, 2 contact, 3 contact
 * list, 4 answer to an incoming OPTIONS), status, the caller's user data and the capabilities.
 */
public class OptionsCmdStatus implements Parcelable {
    private int mCmdId;
    private int mStatus;
    private int mUserData;
    private CapInfo mCapInfo;

    public OptionsCmdStatus() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: command id, status, user
     * data, capabilities. Changing one side without the other shifts every later value.
     */
    private OptionsCmdStatus(Parcel in) {
        mCmdId = in.readInt();
        mStatus = in.readInt();
        mUserData = in.readInt();
        // readTypedObject reads the presence marker that writeTypedObject wrote, so a null
        // mCapInfo on the sending side comes back as null here.
        mCapInfo = in.readTypedObject(CapInfo.CREATOR);
    }

    public static final Creator<OptionsCmdStatus> CREATOR = new Creator<OptionsCmdStatus>() {
        @Override
        public OptionsCmdStatus createFromParcel(Parcel in) {
            return new OptionsCmdStatus(in);
        }

        @Override
        public OptionsCmdStatus[] newArray(int size) {
            return new OptionsCmdStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCmdId);
        dest.writeInt(mStatus);
        dest.writeInt(mUserData);
        dest.writeTypedObject(mCapInfo, flags);
    }

    public int getCmdId() {
        return mCmdId;
    }

    public void setCmdId(int cmdId) {
        mCmdId = cmdId;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getUserData() {
        return mUserData;
    }

    public void setUserData(int userData) {
        mUserData = userData;
    }

    public CapInfo getCapInfo() {
        return mCapInfo;
    }

    public void setCapInfo(CapInfo capInfo) {
        mCapInfo = capInfo;
    }
}
