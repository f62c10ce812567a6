/*
 * Parcelable record of a SIP response to a presence PUBLISH or SUBSCRIBE: which command and
 * request it answers, the status code, the reason phrase and the retry-after value. Setters fill
 * it, writeToParcel flattens the five fields in declaration order, and CREATOR rebuilds an equal
 * record through the private Parcel constructor.
 */
package com.bravelin.rcsservice.uce;

import android.os.Parcel;
import android.os.Parcelable;
import com.android.ims.internal.uce.presence.PresCmdId;

/**
 * The SIP answer to a PUBLISH or SUBSCRIBE, tied to its command and request.
 */
public class PresSipResponse implements Parcelable {
    /**
     * Non-null by default, so getCmdId works before setCmdId is called. setCmdId(null), or a null
     * written to the parcel, leaves it null.
     */
    private PresCmdId mCmdId = new PresCmdId();
    private int mRequestId;
    private int mCode;
    private String mReasonPhrase;
    /**
     * Zero unless set; it is stored and parceled as an int with no interpretation here.
     */
    private int mRetryAfter;

    public PresSipResponse() {
    }

    /**
     * Read order must track writeToParcel exactly, because Parcel fields carry no names.
     */
    private PresSipResponse(Parcel in) {
        mCmdId = in.readTypedObject(PresCmdId.CREATOR);
        mRequestId = in.readInt();
        mCode = in.readInt();
        mReasonPhrase = in.readString();
        mRetryAfter = in.readInt();
    }

    public static final Creator<PresSipResponse> CREATOR = new Creator<PresSipResponse>() {
        @Override
        public PresSipResponse createFromParcel(Parcel in) {
            return new PresSipResponse(in);
        }

        @Override
        public PresSipResponse[] newArray(int size) {
            return new PresSipResponse[size];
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
        dest.writeInt(mCode);
        dest.writeString(mReasonPhrase);
        dest.writeInt(mRetryAfter);
    }

    public PresCmdId getCmdId() {
        return mCmdId;
    }

    public void setCmdId(PresCmdId cmdId) {
        mCmdId = cmdId;
    }

    public int getRequestId() {
        return mRequestId;
    }

    public void setRequestId(int requestId) {
        mRequestId = requestId;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        mCode = code;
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

    public void setRetryAfter(int retryAfter) {
        mRetryAfter = retryAfter;
    }
}
