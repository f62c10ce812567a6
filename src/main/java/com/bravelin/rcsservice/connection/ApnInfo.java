/*
 * Holds an APN's roaming flag and integer type code and passes them across Android process
 * boundaries as a Parcelable. The Parcel constructor must read the fields in the same order that
 * writeToParcel writes them.
 */
package com.bravelin.rcsservice.connection;

import android.os.Parcel;
import android.os.Parcelable;

public class ApnInfo implements Parcelable {
    /**
     * These are type codes for mType. A new instance holds 0, which is TYPE_UNKNOWN, until setType
     * is called, and setType accepts any int without checking it.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_IMS_WELL_KNOWN = 1;
    public static final int TYPE_HOME_OPERATOR_SERVICES = 2;
    public static final int TYPE_INTERNET = 3;
    public static final int TYPE_EPC_INTEGRATED_WIFI = 4;
    public static final int TYPE_NON_EPC_INTEGRATED_WIFI = 5;

    private boolean mIsRoaming;
    private int mType;

    public static final Creator CREATOR = new Creator() {
        @Override
        public ApnInfo createFromParcel(Parcel in) {
            return new ApnInfo(in);
        }

        @Override
        public ApnInfo[] newArray(int size) {
            return new ApnInfo[size];
        }
    };

    public ApnInfo() {
    }

    protected ApnInfo(Parcel parcel) {
        // Roaming travels as one byte. writeToParcel stores 1 or 0, and any nonzero byte reads
        // back as true.
        mIsRoaming = parcel.readByte() != 0;
        mType = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte)(mIsRoaming ? 1 : 0));
        dest.writeInt(mType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public boolean isRoaming() {
        return mIsRoaming;
    }

    public void setIsRoaming(boolean roaming) {
        mIsRoaming = roaming;
    }
}
