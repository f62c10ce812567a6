/*
 * Capability record for one contact URI that converts between a set of boolean feature flags and a
 * single long bit layout. setBitCapInfo and the static from factory read each flag through its
 * mask, and getBitCapInfo packs the same flags back using the same masks, so a layout written by
 * one is read back by the other. Most flags are inherited from CapInfoBase. This class adds the
 * URI, a timestamp, and the chatbot, call composer, post call, shared map, shared sketch and multi
 * device flags. isChanged compares only URI and bit layout, while equals also compares the
 * timestamp and the extension array.
 */
package com.bravelin.rcsservice.uce;

import com.bravelin.rcsservice.log.SLogger;

import java.util.Arrays;
import java.util.Date;

public class UserCapInfo extends CapInfoBase {
    private static final String TAG = "[UCE#]";


    /**
     * Starts non-null so that isChanged and equals can call equals on it for records built with
     * the default constructor.
     */
    private String mUri = "";
    private boolean mGeoPushViaSmsSupported = false;
    private boolean mChatbotSASupported = false;
    private boolean mIsChatbot = false;
    private boolean mIsCapaExtended = false;


    private boolean mCallComposerViaMSRPSupported = false;
    private boolean mCallComposerViaMMTELSupported = false;
    private boolean mPostCallSupported = false;
    private boolean mSharedSketchSupported = false;
    private boolean mSharedMapSupported = false;
    private boolean mMultiDeviceSupported = false;
    /**
     * Epoch milliseconds, as toString reads them through Date; zero until set. It takes part in
     * equals but not in isChanged.
     */
    private long mTimestamp = 0;

    public UserCapInfo() {

    }

    /**
     * Builds a record from a packed layout; the log line passes slot -1 because no slot is known
     * here. Example: 0x9 sets standalone message (0x1) and file transfer (0x8) and leaves every
     * other masked flag false.
     */
    public static UserCapInfo from(long bitCapInfo) {
        SLogger.dbg(TAG, -1, "UserCapInfo from : 0x" + Long.toHexString(bitCapInfo));

        UserCapInfo capInfo = new UserCapInfo();

        capInfo.setBitCapInfo(bitCapInfo);
        return capInfo;
    }


    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    public boolean isGeoPushViaSmsSupported() {
        return mGeoPushViaSmsSupported;
    }

    public void setGeoPushVisSmsSupported(boolean geoPushViaSmsSupported) {
        mGeoPushViaSmsSupported = geoPushViaSmsSupported;
    }

    public boolean isChatbotSASupported() {
        return mChatbotSASupported;
    }

    public void setChatbotSASupported(boolean chatbotSASupported) {
        mChatbotSASupported = chatbotSASupported;
    }

    public boolean isChatbot() {
        return mIsChatbot;
    }

    public void setIsChatbot(boolean isChatbot) {
        mIsChatbot = isChatbot;
    }

    public boolean isCapaExtended() {
        return mIsCapaExtended;
    }

    public void setIsCapaExtended(boolean capaExtended) {
        mIsCapaExtended = capaExtended;
    }

    public boolean isCallComposerViaMSRPSupported() {
        return mCallComposerViaMSRPSupported;
    }

    public void setCallComposerViaMSRPSupported(boolean callComposerViaMSRPSupported) {
        mCallComposerViaMSRPSupported = callComposerViaMSRPSupported;
    }

    public boolean isCallComposerViaMmTELSupported() {
        return mCallComposerViaMMTELSupported;
    }

    public void setCallComposerViaMmTELSupported(boolean callComposerViaMmTELSupported) {
        mCallComposerViaMMTELSupported = callComposerViaMmTELSupported;
    }

    public boolean isPostCallSupported() {
        return mPostCallSupported;
    }

    public void setPostCallSupported(boolean postCallSupported) {
        mPostCallSupported = postCallSupported;
    }

    public boolean isSharedSketchSupported() {
        return mSharedSketchSupported;
    }

    public void setSharedSketchSupported(boolean sharedSketchSupported) {
        mSharedSketchSupported = sharedSketchSupported;
    }

    public boolean isSharedMapSupported() {
        return mSharedMapSupported;
    }

    public void setSharedMapSupported(boolean sharedMapSupported) {
        mSharedMapSupported = sharedMapSupported;
    }

    public boolean isMultiDeviceSupported() {
        return mMultiDeviceSupported;
    }

    public void setMultiDeviceSupported(boolean multiDeviceSupported) {
        mMultiDeviceSupported = multiDeviceSupported;
    }

    @Override
    public String[] getExts() {
        return mExts;
    }

    /**
     * Stores the array reference as given, with no copy, so later changes the caller makes to that
     * array show up in this record and in equals.
     */
    @Override
    public void setExts(String[] exts) {
        mExts = exts;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        this.mTimestamp = timestamp;
    }

    /**
     * ORs one mask per set flag into the result, so the flags are independent and their order does
     * not matter. Example: IM (0x2), FT over HTTP (0x40) and call composer via MMTEL (0x200000000)
     * give 0x200000042. The isChatbot mask 0x60000000 is the union of the chatbot (0x20000000) and
     * chatbot SA (0x40000000) masks, so a record with only isChatbot true encodes as 0x60000000
     * and decodes with all three flags true.
     */
    public long getBitCapInfo() {
        return convertBit(isSmSupported(), 0x1L) |
                convertBit(isImSupported(), 0x2L) |
                convertBit(isFullSnFGroupChatSupported(), 0x4L) |
                convertBit(isFtSupported(), 0x8L) |
                convertBit(isFtThumbSupported(), 0x10L) |
                convertBit(isFtSnFSupported(), 0x20L) |
                convertBit(isFtHttpSupported(), 0x40L) |
                convertBit(isFtSmsSupported(), 0x2000000000L) |
                convertBit(isIsSupported(), 0x80L) |
                convertBit(isVsSupported(), 0x200L) |
                convertBit(isSpSupported(), 0x800L) |
                convertBit(isCdViaPresenceSupported(), 0x1000L) |
                convertBit(isIpVoiceSupported(), 0x2000L) |
                convertBit(isRcsIpVoiceCallSupported(), 0x4000L) |
                convertBit(isIpVideoSupported(), 0x8000L) |
                convertBit(isRcsIpVideoCallSupported(), 0x10000L) |
                convertBit(isGeoPullSupported(), 0x40000L) |
                convertBit(isGeoPullFtSupported(), 0x80000L) |
                convertBit(isGeoPushSupported(), 0x100000L) |
                convertBit(isGeoPushViaSmsSupported(), 0x200000L) |
                convertBit(isChatbotSupported(), 0x20000000L) |
                convertBit(isChatbotSASupported(), 0x40000000L) |
                convertBit(isChatbot(), 0x60000000L) |
                convertBit(isCapaExtended(), 0x80000000L) |
                convertBit(isCallComposerViaMSRPSupported(), 0x100000000L) |
                convertBit(isCallComposerViaMmTELSupported(), 0x200000000L) |
                convertBit(isSharedMapSupported(), 0x800000000L) |
                convertBit(isSharedSketchSupported(), 0x1000000000L) |
                convertBit(isPostCallSupported(), 0x400000000L) |
                convertBit(isMultiDeviceSupported(), 0x10000000L);

    }

    /**
     * Returns the mask when the flag is set and 0 otherwise, so the results can be ORed together
     * directly.
     */
    private long convertBit(boolean condition, long value) {
        return (condition) ? value : 0;
    }

    /**
     * True only when every bit of the mask is set in the layout; for single-bit masks this is a
     * plain bit test, while 0x60000000 needs both of its bits.
     */
    private boolean getInfo(long capInfo, long bitFlag) {
        return ((capInfo & bitFlag) == bitFlag);
    }

    /**
     * Overwrites every flag that has a mask, setting it to false when its bit is clear. The URI,
     * timestamp, extensions and base flags with no mask here, such as video share during CS and
     * RCS IP video only, keep their current values.
     */
    public void setBitCapInfo(long moduleCapInfo) {

        mSmSupported = getInfo(moduleCapInfo, 0x1L);
        mImSupported = getInfo(moduleCapInfo, 0x2L);
        mFullSnFGroupChatSupported = getInfo(moduleCapInfo, 0x4L);
        mFtSupported = getInfo(moduleCapInfo, 0x8L);
        mFtThumbSupported = getInfo(moduleCapInfo, 0x10L);
        mFtSnFSupported = getInfo(moduleCapInfo, 0x20L);
        mFtHttpSupported = getInfo(moduleCapInfo, 0x40L);
        mFtSmsSupported = getInfo(moduleCapInfo, 0x2000000000L);
        mIsSupported = getInfo(moduleCapInfo, 0x80L);
        mVsSupported = getInfo(moduleCapInfo, 0x200L);
        mSpSupported = getInfo(moduleCapInfo, 0x800L);
        mCdViaPresenceSupported = getInfo(moduleCapInfo, 0x1000L);
        mIpVoiceSupported = getInfo(moduleCapInfo, 0x2000L);
        mRcsIpVoiceCallSupported = getInfo(moduleCapInfo, 0x4000L);
        mIpVideoSupported = getInfo(moduleCapInfo, 0x8000L);
        mRcsIpVideoCallSupported = getInfo(moduleCapInfo, 0x10000L);

        mGeoPullSupported = getInfo(moduleCapInfo, 0x40000L);
        mGeoPullFtSupported = getInfo(moduleCapInfo, 0x80000L);
        mGeoPushSupported = getInfo(moduleCapInfo, 0x100000L);
        mGeoPushViaSmsSupported = getInfo(moduleCapInfo, 0x200000L);
        mChatbotSupported = getInfo(moduleCapInfo, 0x20000000L);
        mChatbotSASupported = getInfo(moduleCapInfo, 0x40000000L);
        // Reads the combined mask, so this is true only when both the chatbot and chatbot SA bits
        // read above are set.
        mIsChatbot = getInfo(moduleCapInfo, 0x60000000L);
        mIsCapaExtended = getInfo(moduleCapInfo, 0x80000000L);

        mCallComposerViaMMTELSupported = getInfo(moduleCapInfo, 0x200000000L);
        mCallComposerViaMSRPSupported = getInfo(moduleCapInfo, 0x100000000L);
        mPostCallSupported = getInfo(moduleCapInfo, 0x400000000L);

        mSharedMapSupported = getInfo(moduleCapInfo, 0x800000000L);
        mSharedSketchSupported = getInfo(moduleCapInfo, 0x1000000000L);

        mMultiDeviceSupported = getInfo(moduleCapInfo, 0x10000000L);
    }


    /**
     * Reports a change when the URI or the packed layout differs. Timestamp, extensions and flags
     * without a mask are ignored, so a record that differs only by a newer timestamp is not a
     * change. The argument must not be null.
     */
    public boolean isChanged(UserCapInfo userCapInfo) {
        if (mUri.equals(userCapInfo.mUri) && (getBitCapInfo() == userCapInfo.getBitCapInfo())) {
            return false;
        }
        return true;
    }


    /**
     * Equal records share URI, timestamp, packed layout and extension contents; Arrays.equals
     * compares the arrays element by element and treats two null arrays as equal. Flags without a
     * mask take no part.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        if (obj instanceof UserCapInfo) {
            final UserCapInfo userCapInfo = (UserCapInfo) obj;
            if (mUri.equals(userCapInfo.mUri) &&
                    (mTimestamp == userCapInfo.mTimestamp) &&
                    (getBitCapInfo() == userCapInfo.getBitCapInfo()) &&
                    (Arrays.equals(mExts, userCapInfo.mExts))) {
                return true;
            }
        }
        return false;
    }


    @Override
    public String toString() {
        final StringBuilder s = new StringBuilder();

        s.append("/Uri:").append(mUri);
        // Date renders the millisecond timestamp in the default time zone, so a zero timestamp
        // prints the epoch instant.
        s.append("/Timestamp:").append(new Date(mTimestamp).toString());

        s.append("/InstantMessaging:").append(mImSupported);
        s.append("/FileTransfer:").append(mFtSupported);
        s.append("/FTThumbnail:").append(mFtThumbSupported);
        s.append("/FTStoreAndForward:").append(mFtSnFSupported);
        s.append("/FTOverHTTP:").append(mFtHttpSupported);
        s.append("/FTOverSMS:").append(mFtSmsSupported);
        s.append("/ImageShare:").append(mIsSupported);
        s.append("/VideoShare:").append(mVsSupported);
        s.append("/VideoShareDuringCS:").append(mVsDuringCSSupported);

        s.append("/CapDiscoveryViaPresence:").append(mCdViaPresenceSupported);
        s.append("/SocialPresence:").append(mSpSupported);
        s.append("/IPVoice:").append(mIpVoiceSupported);
        s.append("/IPVideo:").append(mIpVideoSupported);

        s.append("/GeoPush:").append(mGeoPushSupported);
        s.append("/GeoPull:").append(mGeoPullSupported);
        s.append("/GeoPulloverFT:").append(mGeoPullFtSupported);

        s.append("/StandaloneMessage:").append(mSmSupported);
        s.append("/GroupChatStoreAndForward:").append(mFullSnFGroupChatSupported);

        s.append("/RCSIPVoice:").append(mRcsIpVoiceCallSupported);
        s.append("/RCSIPVideo:").append(mRcsIpVideoCallSupported);
        s.append("/RCSIPVideoOnly:").append(mRcsIpVideoOnlyCallSupported);

        s.append("/ChatbotCommunication:").append(mChatbotSupported);
        s.append("/ChatbotCommunication:").append(mChatbotSASupported);
        s.append("/CapaExtended:").append(mIsCapaExtended);

        s.append("/EnrichCallMSRP:").append(mCallComposerViaMSRPSupported);
        s.append("/EnrichCallMMTEL:").append(mCallComposerViaMMTELSupported);
        s.append("/EnrichCallPostCall:").append(mPostCallSupported);
        s.append("/EnrichCallSharedMap:").append(mSharedMapSupported);
        s.append("/EnrichCallSharedSketch:").append(mSharedSketchSupported);

        s.append("/MultiDeviceSupported:").append(mMultiDeviceSupported);

        // Extensions are appended only when the array exists; null entries inside it are skipped,
        // and each remaining entry is followed by a space.
        if (mExts != null) {
            s.append(" Extensions:");
            for (String ext : mExts) {
                if (ext != null) {
                    s.append(ext).append(" ");
                }
            }
        }
        return s.toString();
    }
}
