/*
 * Maps the numeric RIL message IDs exchanged with the modem to named constants, each tagged with a
 * RilMessageType that puts it in the RCS or the common message family. Request IDs sit in the
 * hundreds and unsolicited ones start at 3034. getEnum turns a received code back into a constant
 * and yields UNKNOWN, never null, when nothing matches.
 */
package com.bravelin.rcsservice.datamodels.types.networkadaptor;

public enum  RilMessageId {

    // IMS COMMON MESSAGES
    RILC_REQ_IMS_SIM_AUTH(32, RilMessageType.COMMON_MESSAGE),
    RILC_REQ_IMS_GET_GBA_AUTH(35, RilMessageType.COMMON_MESSAGE),
    RILC_REQ_IMS_SIM_IO(36, RilMessageType.COMMON_MESSAGE),

    //NI RILC REQ COMMON MESSAGE
    RILC_REQ_AIMS_SEND_UL_SIP_MSG_IND(180, RilMessageType.COMMON_MESSAGE),
    RILC_REQ_AIMS_DL_SIP_MSG_RESULT_IND(181, RilMessageType.COMMON_MESSAGE),
    RILC_REQ_AIMS_REGISTER_IND(182, RilMessageType.COMMON_MESSAGE),
    // RCS Related Messages
    RILC_REQ_AIMS_RCS_MULTI_FRAME(550, RilMessageType.RCS_MESSAGE),
    RILC_REQ_AIMS_RCS_CHAT(551, RilMessageType.RCS_MESSAGE),
    RILC_REQ_AIMS_RCS_GROUP_CHAT(552, RilMessageType.RCS_MESSAGE),
    RILC_REQ_AIMS_RCS_OFFLINE_MODE(553, RilMessageType.RCS_MESSAGE),
    RILC_REQ_AIMS_RCS_FILE_TRANSFER(554, RilMessageType.RCS_MESSAGE),
    RILC_REQ_AIMS_RCS_COMMON_MESSAGE(555, RilMessageType.RCS_MESSAGE),
    RILC_REQ_AIMS_RCS_CONTENT_SHARE(556, RilMessageType.RCS_MESSAGE),
    RILC_REQ_AIMS_RCS_PRESENCE(557, RilMessageType.RCS_MESSAGE),
    RILC_REQ_AIMS_RCS_XCAP_MANAGE(558, RilMessageType.RCS_MESSAGE),
    RILC_REQ_AIMS_RCS_CONFIG_MANAGE(559, RilMessageType.RCS_MESSAGE),
    RILC_REQ_AIMS_RCS_TLS_MANAGE(560, RilMessageType.RCS_MESSAGE),
    /**
     * Like the other RCS requests, this one is tagged RCS_MESSAGE, matching its unsolicited
     * counterpart 3070, so anything that branches on getMessageType handles both directions alike.
     */
    RILC_REQ_AIMS_RCS_ENRICH_CALL(561, RilMessageType.RCS_MESSAGE),

    // RCS UNSOL
    RILC_UNSOL_AIMS_RCS_MULTI_FRAME(3034, RilMessageType.RCS_MESSAGE),
    RILC_UNSOL_AIMS_RCS_CHAT(3035, RilMessageType.RCS_MESSAGE),
    RILC_UNSOL_AIMS_RCS_GROUP_CHAT(3036, RilMessageType.RCS_MESSAGE),
    RILC_UNSOL_AIMS_RCS_OFFLINE_MODE(3037, RilMessageType.RCS_MESSAGE),
    RILC_UNSOL_AIMS_RCS_FILE_TRANSFER(3038, RilMessageType.RCS_MESSAGE),
    RILC_UNSOL_AIMS_RCS_COMMON_MESSAGE(3039, RilMessageType.RCS_MESSAGE),
    RILC_UNSOL_AIMS_RCS_CONTENT_SHARE(3040, RilMessageType.RCS_MESSAGE),
    RILC_UNSOL_AIMS_RCS_PRESENCE(3041, RilMessageType.RCS_MESSAGE),
    RILC_UNSOL_AIMS_RCS_XCAP_MANAGE(3042, RilMessageType.RCS_MESSAGE),
    RILC_UNSOL_AIMS_RCS_CONFIG_MANAGE(3043, RilMessageType.RCS_MESSAGE),
    RILC_UNSOL_AIMS_RCS_TLS_MANAGE(3044, RilMessageType.RCS_MESSAGE),

    // AIMS NI
    RILC_UNSOL_AIMS_SIP_CONFIG(3059, RilMessageType.COMMON_MESSAGE),
    RILC_UNSOL_AIMS_UL_SIP_MSG_RESULT(3060, RilMessageType.COMMON_MESSAGE),
    RILC_UNSOL_AIMS_SEND_DL_SIP_MSG(3061, RilMessageType.COMMON_MESSAGE),
    RILC_UNSOL_AIMS_RCS_ENRICH_CALL(3070, RilMessageType.RCS_MESSAGE),

    /**
     * Fallback returned by getEnum; its code Integer.MAX_VALUE lies outside every listed ID, and
     * its UNDEFINED type marks it as unclassified.
     */
    UNKNOWN(Integer.MAX_VALUE, RilMessageType.UNDEFINED);

    private final int mCode;
    private final RilMessageType mMessageType;

    RilMessageId (int code, RilMessageType type){
        mCode = code;
        mMessageType = type;
    }

    public int getCode(){
        return mCode;
    }

    public RilMessageType getMessageType() {return mMessageType;}

    /**
     * Scans values() in declaration order and returns the first constant whose code equals the
     * argument; the codes are distinct, so at most one matches. getEnum(3035) gives
     * RILC_UNSOL_AIMS_RCS_CHAT and getEnum(999) gives UNKNOWN.
     */
    public static RilMessageId getEnum(int code){
        for (RilMessageId id : RilMessageId.values()) {
            if (id.getCode() == code) return id;
        }
        return UNKNOWN;
    }
}
