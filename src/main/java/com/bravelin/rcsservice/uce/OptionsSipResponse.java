/*
 * Holds one SIP response to an OPTIONS request and moves it between processes as a Parcelable.
 * writeToParcel and the private Parcel constructor must agree field for field, and CREATOR is the
 * entry point the Parcel framework uses to rebuild it.
 */
package com.bravelin.rcsservice.uce;

import android.os.Parcel;
import android.os.Parcelable;
import com.android.ims.internal.uce.options.OptionsCmdId;

/**
 * The SIP answer to an OPTIONS request, tied to its command and request.
 */
public class OptionsSipResponse implements Parcelable {
    /**
     * Starts as a fresh instance, so getCmdId returns an object on a response built with the
     * public constructor. The Parcel constructor replaces it with whatever was written, which can
     * be null.
     */
    private OptionsCmdId mCmdId = new OptionsCmdId();
    private int mRequestId;
    private int mSipResponseCode;
    private String mReasonPhrase;
    private int mRetryAfter;

    public OptionsSipResponse() {
    }

    private OptionsSipResponse(Parcel in) {
        mCmdId = in.readTypedObject(OptionsCmdId.CREATOR);
        mRequestId = in.readInt();
        mSipResponseCode = in.readInt();
        // readString returns null when null was written, so the reason phrase may be null after
        // unparceling.
        mReasonPhrase = in.readString();
        mRetryAfter = in.readInt();
    }

    public static final Creator<OptionsSipResponse> CREATOR = new Creator<OptionsSipResponse>() {
        @Override
        public OptionsSipResponse createFromParcel(Parcel in) {
            return new OptionsSipResponse(in);
        }

        @Override
        public OptionsSipResponse[] newArray(int size) {
            return new OptionsSipResponse[size];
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
        dest.writeInt(mSipResponseCode);
        dest.writeString(mReasonPhrase);
        dest.writeInt(mRetryAfter);
    }

    /**
     * Returns the held instance itself, not a copy, so any change made through the returned object
     * shows in this response.
     */
    public OptionsCmdId getCmdId() {
        return mCmdId;
    }

    public int getRequestId() {
        return mRequestId;
    }

    public void setRequestId(int requestId) {
        mRequestId = requestId;
    }

    public int getSipResponseCode() {
        return mSipResponseCode;
    }

    public void setSipResponseCode(int sipResponseCode) {
        mSipResponseCode = sipResponseCode;
    }

    public String getReasonPhrase() {
        return mReasonPhrase;
    }

    public void setReasonPhrase(String reasonPhrase) {
        mReasonPhrase = reasonPhrase;
    }

    public int getRetryAfter() {
        return mRetryAfter;
    }
}
