package com.garvivan.services.rcs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A geolocation shared in a chat: label, position, accuracy and expiration.
 */
public class Geoloc implements Parcelable {

    /**
     * Immutable geolocation value made of a label, latitude, longitude, accuracy and expiration.
     * It crosses process boundaries as a Parcelable: writeToParcel writes the five fields in a
     * fixed order, and CREATOR rebuilds an instance through the Parcel constructor, which reads
     * them back in that same order.
     */
    private final String mLabel;
    private final double mLatitude;
    private final double mLongitude;
    private final long mAccuracy;
    private final long mExpiration;

    public Geoloc(String label, double latitude, double longitude, long accuracy, long expiration) {
        mLabel = label;
        mLatitude = latitude;
        mLongitude = longitude;
        mAccuracy = accuracy;
        mExpiration = expiration;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public Geoloc(Parcel source) {
        mLabel = source.readString();
        mLatitude = source.readDouble();
        mLongitude = source.readDouble();
        mAccuracy = source.readLong();
        mExpiration = source.readLong();
    }

    public String getLabel() {
        return mLabel;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public long getAccuracy() {
        return mAccuracy;
    }

    public long getExpiration() {
        return mExpiration;
    }

    @Override
    public int describeContents() {
        // Zero means the written form contains no file descriptors; only a string, two doubles and
        // two longs are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format. Reordering or adding a field here without the same change
        // in the Parcel constructor makes the reader misinterpret the bytes, for example reading a
        // double where a long was written.
        dest.writeString(mLabel);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeLong(mAccuracy);
        dest.writeLong(mExpiration);
    }

    /**
     * Android looks up this public static CREATOR field to rebuild Geoloc objects from a Parcel.
     * newArray returns an array of the given size with every slot null.
     */
    public static final Parcelable.Creator<Geoloc> CREATOR = new Parcelable.Creator<Geoloc>() {
        public Geoloc createFromParcel(Parcel source) {
            return new Geoloc(source);
        }

        public Geoloc[] newArray(int size) {
            return new Geoloc[size];
        }
    };
}
