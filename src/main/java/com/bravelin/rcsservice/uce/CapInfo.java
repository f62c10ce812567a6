/*
 * Carries capability flags across binder as a Parcelable. Reading starts in the base constructor,
 * which consumes the common flags and the extension list, and then this class reads its own seven
 * fields. writeToParcel writes all of them itself, base fields first. The two sides must stay in
 * lockstep, so a new field needs the same position in both the parcel constructor and
 * writeToParcel.
 */
package com.bravelin.rcsservice.uce;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The capability flags that cross the UCE proxy binder. CapInfoBase holds the common flags and
 * reads them from a parcel; this class adds the timestamp and the newer services, written after
 * them in the same order as they are read.
 */
public class CapInfo extends CapInfoBase implements Parcelable {
    /**
     * Set only through setCapTimestamp or the parcel; a new instance starts at 0.
     */
    private long mCapTimestamp;
    private boolean mCapaExtended;
    private boolean mCallComposerSupported;
    private boolean mMmtelCallComposerSupported;
    private boolean mSharedMapSupported;
    private boolean mSharedSketchSupported;
    private boolean mPostCallSupported;

    /**
     * Leaves this class's timestamp at 0 and every added flag false, the Java field defaults.
     */
    public CapInfo() {
        super();
    }

    /**
     * super(in) must run first: it consumes the fields written before the timestamp, so the read
     * position then sits on the timestamp long.
     */
    private CapInfo(Parcel in) {
        super(in);
        mCapTimestamp = in.readLong();
        // Booleans travel as ints: 1 for true, 0 for false, and any non-zero value reads back as
        // true.
        mCapaExtended = in.readInt() != 0;
        mCallComposerSupported = in.readInt() != 0;
        mMmtelCallComposerSupported = in.readInt() != 0;
        mSharedMapSupported = in.readInt() != 0;
        mSharedSketchSupported = in.readInt() != 0;
        mPostCallSupported = in.readInt() != 0;
    }

    /**
     * Used by readTypedObject on the receiving side, for example in the service stub's setMyInfo
     * case, to rebuild the object through the private parcel constructor.
     */
    public static final Creator<CapInfo> CREATOR = new Creator<CapInfo>() {
        @Override
        public CapInfo createFromParcel(Parcel in) {
            return new CapInfo(in);
        }

        @Override
        public CapInfo[] newArray(int size) {
            return new CapInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    /**
     * Same order as CapInfoBase(Parcel): the chatbot flag comes before the three RCS call flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mImSupported ? 1 : 0);
        dest.writeInt(mFtSupported ? 1 : 0);
        dest.writeInt(mFtThumbSupported ? 1 : 0);
        dest.writeInt(mFtSnFSupported ? 1 : 0);
        dest.writeInt(mFtHttpSupported ? 1 : 0);
        dest.writeInt(mFtSmsSupported ? 1 : 0);
        dest.writeInt(mIsSupported ? 1 : 0);
        dest.writeInt(mVsDuringCSSupported ? 1 : 0);
        dest.writeInt(mVsSupported ? 1 : 0);
        dest.writeInt(mSpSupported ? 1 : 0);
        dest.writeInt(mCdViaPresenceSupported ? 1 : 0);
        dest.writeInt(mIpVoiceSupported ? 1 : 0);
        dest.writeInt(mIpVideoSupported ? 1 : 0);
        dest.writeInt(mGeoPullFtSupported ? 1 : 0);
        dest.writeInt(mGeoPullSupported ? 1 : 0);
        dest.writeInt(mGeoPushSupported ? 1 : 0);
        dest.writeInt(mSmSupported ? 1 : 0);
        dest.writeInt(mFullSnFGroupChatSupported ? 1 : 0);
        dest.writeInt(mChatbotSupported ? 1 : 0);
        dest.writeInt(mRcsIpVoiceCallSupported ? 1 : 0);
        dest.writeInt(mRcsIpVideoCallSupported ? 1 : 0);
        dest.writeInt(mRcsIpVideoOnlyCallSupported ? 1 : 0);
        // The extension array is the last base field; writeStringArray records its length first,
        // and -1 for a null array.
        dest.writeStringArray(mExts);
        // From here on the fields belong to this class and must match the order read in the parcel
        // constructor.
        dest.writeLong(mCapTimestamp);
        dest.writeInt(mCapaExtended ? 1 : 0);
        dest.writeInt(mCallComposerSupported ? 1 : 0);
        dest.writeInt(mMmtelCallComposerSupported ? 1 : 0);
        dest.writeInt(mSharedMapSupported ? 1 : 0);
        dest.writeInt(mSharedSketchSupported ? 1 : 0);
        dest.writeInt(mPostCallSupported ? 1 : 0);
    }

    public long getCapTimestamp() {
        return mCapTimestamp;
    }

    public void setCapTimestamp(long capTimestamp) {
        mCapTimestamp = capTimestamp;
    }

    public boolean isCapaExtended() {
        return mCapaExtended;
    }

    public void setCapaExtended(boolean capaExtended) {
        mCapaExtended = capaExtended;
    }

    public boolean isCallComposerSupported() {
        return mCallComposerSupported;
    }

    public void setCallComposerSupported(boolean supported) {
        mCallComposerSupported = supported;
    }

    public boolean isMmtelCallComposerSupported() {
        return mMmtelCallComposerSupported;
    }

    public void setMmtelCallComposerSupported(boolean supported) {
        mMmtelCallComposerSupported = supported;
    }

    public boolean isSharedMapSupported() {
        return mSharedMapSupported;
    }

    public void setSharedMapSupported(boolean supported) {
        mSharedMapSupported = supported;
    }

    public boolean isSharedSketchSupported() {
        return mSharedSketchSupported;
    }

    public void setSharedSketchSupported(boolean supported) {
        mSharedSketchSupported = supported;
    }

    public boolean isPostCallSupported() {
        return mPostCallSupported;
    }

    public void setPostCallSupported(boolean supported) {
        mPostCallSupported = supported;
    }
}
