package com.bravelin.rcsservice.uce;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A new feature tag's service description, as setNewFeatureTag takes it; no field of it is
 * read, as setNewFeatureTag is not supported.
 */
public class PresServiceInfo implements Parcelable {

    public PresServiceInfo() {
    }

    private PresServiceInfo(Parcel in) {
    }

    public static final Creator<PresServiceInfo> CREATOR = new Creator<PresServiceInfo>() {
        @Override
        public PresServiceInfo createFromParcel(Parcel in) {
            return new PresServiceInfo(in);
        }

        @Override
        public PresServiceInfo[] newArray(int size) {
            return new PresServiceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
