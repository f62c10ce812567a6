/*
 * Wraps one status int so it can be parceled, for example inside PresCmdStatus. writeToParcel and
 * the Parcel constructor move only that int, so a freshly built instance reads 0.
 */
package com.bravelin.rcsservice.uce;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A UCE status code (0 success, 1 failure, 2 answer follows through the listener,
 * 3 invalid service handle, ...), as the framework's StatusCode numbers them.
 */
public class StatusCode implements Parcelable {
    /**
     * Defaults to 0, and the setter stores any int without checking it against the known codes.
     */
    private int mStatusCode;

    public StatusCode() {
    }

    private StatusCode(Parcel in) {
        mStatusCode = in.readInt();
    }

    public static final Creator<StatusCode> CREATOR = new Creator<StatusCode>() {
        @Override
        public StatusCode createFromParcel(Parcel in) {
            return new StatusCode(in);
        }

        @Override
        public StatusCode[] newArray(int size) {
            return new StatusCode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mStatusCode);
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }
}
