/*
 * Reports the state of one presence command as a Parcelable. Request id, status and user data are
 * set through setters, while the command id has no setter and can only be changed through the
 * object getCmdId returns. writeToParcel flattens all four fields, and CREATOR rebuilds them via
 * the private Parcel constructor.
 */
package com.bravelin.rcsservice.uce;

import android.os.Parcel;
import android.os.Parcelable;
import com.android.ims.internal.uce.presence.PresCmdId;

/**
 * The state of one presence command: its command id (1 publish, 2 contact, 3 contact list),
 * request id, status and the caller's user data.
 */
public class PresCmdStatus implements Parcelable {
    /**
     * Both object fields start non-null, so the getters on a freshly constructed status return
     * usable objects. After unparceling, each field is whatever was written, null included.
     */
    private PresCmdId mCmdId = new PresCmdId();
    private int mRequestId;
    private StatusCode mStatus = new StatusCode();
    private int mUserData;

    public PresCmdStatus() {
    }

    /**
     * Reads in the write order: command id, request id, status, user data.
     */
    private PresCmdStatus(Parcel in) {
        mCmdId = in.readTypedObject(PresCmdId.CREATOR);
        mRequestId = in.readInt();
        mStatus = in.readTypedObject(StatusCode.CREATOR);
        mUserData = in.readInt();
    }

    public static final Creator<PresCmdStatus> CREATOR = new Creator<PresCmdStatus>() {
        @Override
        public PresCmdStatus createFromParcel(Parcel in) {
            return new PresCmdStatus(in);
        }

        @Override
        public PresCmdStatus[] newArray(int size) {
            return new PresCmdStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedObject(mCmdId, flags);
        dest.writeInt(mRequestId);
        dest.writeTypedObject(mStatus, flags);
        dest.writeInt(mUserData);
    }

    public PresCmdId getCmdId() {
        return mCmdId;
    }

    public int getRequestId() {
        return mRequestId;
    }

    public void setRequestId(int requestId) {
        mRequestId = requestId;
    }

    public StatusCode getStatus() {
        return mStatus;
    }

    public void setStatus(StatusCode status) {
        mStatus = status;
    }

    public int getUserData() {
        return mUserData;
    }

    public void setUserData(int userData) {
        mUserData = userData;
    }
}
