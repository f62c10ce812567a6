/*
 * Holds one OPTIONS capability query or response for a contact URI: the message type, query type,
 * SDP body and a long bitmask of capabilities, along with an OptionsCmdStatus and an
 * OptionsCapInfo. getCapabilityBitCapInfo turns the bitmask into a UserCapInfo by testing one mask
 * per feature with getInfo. convertCapa then copies that UserCapInfo into the CapInfo type that
 * both holders carry. The three-argument constructor runs this chain once, so the holders' CapInfo
 * reflects only the bitmask given at construction.
 */
package com.bravelin.rcsservice.uce;

import com.bravelin.rcsservice.datamodels.types.uce.OptionsMessageType;
import com.bravelin.rcsservice.datamodels.types.uce.QueryType;
import com.bravelin.rcsservice.log.SLogger;

public class UserOptionsCapabilityInfo {
    private String mUri;
    private OptionsMessageType mReqType;
    /**
     * Feature bitmask; stays 0 when the two-argument constructor is used, so every flag
     * getCapabilityBitCapInfo derives from it is false.
     */
    private long mCapability;
    private OptionsCmdStatus mOptionsCmdStatus;
    private String mSdpBody;
    private QueryType mQueryType;
    /**
     * Final, so the reference never changes; only the contents of this holder can change.
     */
    private final OptionsCapInfo mOptionsCapInfo;

    private static final String TAG = "[UCE#]";

    public UserOptionsCapabilityInfo(String uri, OptionsMessageType type) {
        this.mUri = uri;
        this.mReqType = type;
        this.mOptionsCmdStatus = new OptionsCmdStatus();
        this.mQueryType = QueryType.RCSSH_EABC_CHAT_FEATURE_QUERY_TYPE;
        this.mOptionsCapInfo = new OptionsCapInfo();
    }

    public UserOptionsCapabilityInfo(String uri, OptionsMessageType type, long capa) {
        // Delegation runs first so mOptionsCmdStatus and mOptionsCapInfo exist before their
        // CapInfo is set below.
        this(uri, type);
        this.mCapability = capa;
        // Must follow the assignment of mCapability, otherwise the conversion would read 0 and set
        // every bit-derived flag false. getCapabilityBitCapInfo is called once per holder, so each
        // holder gets its own CapInfo instance rather than a shared one.
        mOptionsCmdStatus.setCapInfo(convertCapa(getCapabilityBitCapInfo()));
        mOptionsCapInfo.setCapInfo(convertCapa(getCapabilityBitCapInfo()));
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        this.mUri = uri;
    }

    public OptionsMessageType getMessageType() {
        return mReqType;
    }

    public void setMessageType(OptionsMessageType type) {
        this.mReqType = type;
    }

    public OptionsCmdStatus getOptionsCmdStatus() {
        return mOptionsCmdStatus;
    }

    public long getCapability() {
        return mCapability;
    }

    public void setCapability(long capa) {
        // Only stores the mask; the CapInfo already placed in the holders by the constructor is
        // not rebuilt, so flags for the new value come only from calling getCapabilityBitCapInfo
        // again.
        this.mCapability = capa;
    }

    public String getSdpBody() {
        return mSdpBody;
    }

    public void setSdpBody(String sdpBody) {
        this.mSdpBody = sdpBody;
    }

    public QueryType getQueryType() {
        return mQueryType;
    }

    public void setQueryType(QueryType queryType) {
        this.mQueryType = queryType;
    }

    public OptionsCapInfo getOptionsCapInfo() {
        return mOptionsCapInfo;
    }

    public void setOptionsCmdStatus(OptionsCmdStatus optionsCmdStatus) {
        this.mOptionsCmdStatus = optionsCmdStatus;
    }

    /**
     * Builds a fresh UserCapInfo on each call from the current mCapability, setting one flag per
     * mask; fields not set here, such as the timestamp, keep the values a new UserCapInfo starts
     * with. Example: mCapability 10 gives true for masks 2 and 8 (IM and file transfer) and false
     * for 1 and 4.
     */
    public UserCapInfo getCapabilityBitCapInfo() {
        long capability = mCapability;
        UserCapInfo cap = new UserCapInfo();
        cap.setSmSupported(getInfo(capability, 1L));
        cap.setImSupported(getInfo(capability, 2L));
        cap.setFullSnFGroupChatSupported(getInfo(capability, 4L));
        cap.setFtSupported(getInfo(capability, 8L));
        cap.setFtThumbSupported(getInfo(capability, 16L));
        cap.setFtSnFSupported(getInfo(capability, 32L));
        cap.setFtHttpSupported(getInfo(capability, 64L));
        cap.setFtSmsSupported(getInfo(capability, 137438953472L));
        cap.setIsSupported(getInfo(capability, 128L));
        cap.setVsSupported(getInfo(capability, 512L));
        cap.setSpSupported(getInfo(capability, 2048L));
        cap.setCdViaPresenceSupported(getInfo(capability, 4096L));
        cap.setIpVoiceSupported(getInfo(capability, 8192L));
        cap.setRcsIpVoiceCallSupported(getInfo(capability, 16384L));
        cap.setIpVideoSupported(getInfo(capability, 32768L));
        cap.setRcsIpVideoCallSupported(getInfo(capability, 65536L));
        cap.setGeoPullSupported(getInfo(capability, 262144L));
        cap.setGeoPullFtSupported(getInfo(capability, 524288L));
        cap.setGeoPushSupported(getInfo(capability, 1048576L));
        cap.setChatbotSupported(getInfo(capability, 536870912L));
        cap.setChatbotSASupported(getInfo(capability, 1073741824L));
        cap.setIsCapaExtended(getInfo(capability, 2147483648L));
        cap.setCallComposerViaMmTELSupported(getInfo(capability, 8589934592L));
        cap.setCallComposerViaMSRPSupported(getInfo(capability, 4294967296L));
        cap.setSharedSketchSupported(getInfo(capability, 68719476736L));
        cap.setSharedMapSupported(getInfo(capability, 34359738368L));
        cap.setPostCallSupported(getInfo(capability, 17179869184L));
        SLogger.dbg(TAG, 0,"getCapabilityBitCapInfo mCapability: " + mCapability);
        return cap;
    }

    /**
     * Copies a UserCapInfo field by field into a new CapInfo; the call composer flags change names
     * on the way, with via MmTEL going to the mmtel flag and via MSRP to the plain call composer
     * flag. The timestamp, extensions, video-only call and VS-during-CS values come from
     * UserCapInfo fields that getCapabilityBitCapInfo does not set.
     */
    private CapInfo convertCapa(UserCapInfo userCapInfo) {
        CapInfo capInfo = new CapInfo();
        capInfo.setCapTimestamp(userCapInfo.getTimestamp());
        capInfo.setCdViaPresenceSupported(userCapInfo.isCdViaPresenceSupported());
        capInfo.setSpSupported(userCapInfo.isSpSupported());
        capInfo.setFtHttpSupported(userCapInfo.isFtHttpSupported());
        capInfo.setFtSmsSupported(userCapInfo.isFtSmsSupported());
        capInfo.setFtSupported(userCapInfo.isFtSupported());
        capInfo.setFtThumbSupported(userCapInfo.isFtThumbSupported());
        capInfo.setFtSnFSupported(userCapInfo.isFtSnFSupported());
        capInfo.setGeoPushSupported(userCapInfo.isGeoPushSupported());
        capInfo.setGeoPullSupported(userCapInfo.isGeoPullSupported());
        capInfo.setGeoPullFtSupported(userCapInfo.isGeoPullFtSupported());
        capInfo.setImSupported(userCapInfo.isImSupported());
        capInfo.setSmSupported(userCapInfo.isSmSupported());
        capInfo.setFullSnFGroupChatSupported(userCapInfo.isFullSnFGroupChatSupported());
        capInfo.setIpVoiceSupported(userCapInfo.isIpVoiceSupported());
        capInfo.setIpVideoSupported(userCapInfo.isIpVideoSupported());
        capInfo.setRcsIpVoiceCallSupported(userCapInfo.isRcsIpVoiceCallSupported());
        capInfo.setRcsIpVideoCallSupported(userCapInfo.isRcsIpVideoCallSupported());
        capInfo.setRcsIpVideoOnlyCallSupported(userCapInfo.isRcsIpVideoOnlyCallSupported());
        capInfo.setIsSupported(userCapInfo.isIsSupported());
        capInfo.setVsSupported(userCapInfo.isVsSupported());
        capInfo.setVsDuringCSSupported(userCapInfo.isVsDuringCSSupported());
        capInfo.setExts(userCapInfo.getExts());
        capInfo.setCapaExtended(userCapInfo.isCapaExtended());
        capInfo.setMmtelCallComposerSupported(userCapInfo.isCallComposerViaMmTELSupported());
        capInfo.setCallComposerSupported(userCapInfo.isCallComposerViaMSRPSupported());
        capInfo.setSharedMapSupported(userCapInfo.isSharedMapSupported());
        capInfo.setSharedSketchSupported(userCapInfo.isSharedSketchSupported());
        capInfo.setPostCallSupported(userCapInfo.isPostCallSupported());
        return capInfo;
    }

    /**
     * True only when every bit of options is set in capability; for a one-bit mask this is a plain
     * bit test, e.g. capability 10 with options 8 gives 10 & 8 = 8, true, while options 4 gives 0,
     * false.
     */
    private boolean getInfo(long capability, long options) {
        return (capability & options) == options;
    }
}
