/*
 * Enumerates RCS request message ids with integer codes and resolves a code back to its constant,
 * returning UNKNOWN when none matches. It parallels RcsIndRsmId: many codes appear in both under
 * related names, though the two sets are not identical.
 */
package com.bravelin.rcsservice.datamodels.types.networkadaptor;

public enum RcsRsmId {
    SIT_RCS_REQ_AMF_EXTRA_FRAME(0x00),
    SIT_RCS_REQ_IM_REPORT(0x01),
    SIT_RCS_REQ_IM_REPORT_MT_RSP(0x02),
    SIT_RCS_REQ_IM_STANDALONE_LARGER(0x05),
    SIT_RCS_REQ_IM_STANDALONE_LARGER_MT_RSP(0x06),
    SIT_RCS_REQ_IM_STANDALONE_PAGER(0x07),
    SIT_RCS_REQ_IM_STANDALONE_PAGER_MT_RSP(0x08),
    SIT_RCS_REQ_IM_CHAT(0x09),
    SIT_RCS_REQ_IM_CHAT_MT_RSP(0x0a),
    /**
     * 0x0b and 0x0d exist in RcsIndRsmId but have no constant here, so getEnum(0x0b) returns
     * UNKNOWN. 0x0f appears only in this enum.
     */
    SIT_RCS_REQ_IM_TERM(0x0c),
    SIT_RCS_REQ_MSRP_SESSION_STATUS(0x0e),
    SIT_RCS_REQ_IM_REVOKE(0x0f),
    SIT_RCS_REQ_IM_GROUP_CHAT_ADD_USER(0x21),
    SIT_RCS_REQ_IM_GROUP_CHAT_REMOVE_USER(0x22),
    SIT_RCS_REQ_IM_GROUP_CHAT_SUBJECT(0x23),
    SIT_RCS_REQ_IM_CHANGE_CHAIRMAN(0x24),
    SIT_RCS_REQ_IM_GROUP_CHAT_NICKNAME(0x26),
    SIT_RCS_REQ_IM_GROUP_LIST(0x27),
    SIT_RCS_REQ_IM_GROUP_INFO(0x29),
    SIT_RCS_REQ_FT_MSRP(0x61),
    SIT_RCS_REQ_FT_MSRP_MT_RESP(0x62),
    SIT_RCS_REQ_FT_TERMINATE(0x65),
    SIT_RCS_REQ_FT_TERMINATE_MT_RESP(0x66),
    SIT_RCS_REQ_GL_GEOPUSH(0x7a),
    SIT_RCS_REQ_GL_GEOPULL(0x7b),
    SIT_RCS_REQ_EAB_PIDF_PROFILE_SET(0x80),
    SIT_RCS_REQ_EAB_PRESENCE_SUBSCRIBE(0x81),
    SIT_RCS_REQ_EAB_PRESENCE_NOTIFY_STATUS(0x82),
    SIT_RCS_REQ_EAB_OPTIONS_CAPABILITY(0x83),
    /**
     * 0xa7 and 0xa8 sit next to each other here, while RcsIndRsmId defines only 0xa8.
     */
    SIT_RCS_REQ_XCAP_GBA_AUTH_VALUES(0xa7),
    SIT_RCS_REQ_XCAP_GBA_AUTHENTICATION(0xa8),
    SIT_RCS_REQ_AUTO_CONFIG_XML_DATA(0xc1),
    SIT_RCS_REQ_OMA_DM_CONFIG_UPDATE(0xc2),
    SIT_RCS_REQ_SEND_UL_SIP_MSG(0xe0),
    SIT_RCS_REQ_SEND_DL_SIP_MSG_RESULT(0xe1),
    SIT_RCS_REQ_SEND_REGISTER(0xe2),
    /**
     * The 0xd0-0xd6 entries are declared after 0xe0-0xe2, and 0xd2 has no constant. In
     * RcsIndRsmId, 0xd1 belongs to SIT_RCS_IND_CALL_COMPOSER_MMTEL_MT rather than to a cancel
     * message.
     */
    SIT_RCS_REQ_CALL_COMPOSER_MMTEL(0xd0),
    SIT_RCS_REQ_CALL_COMPOSER_MMTEL_CANCEL(0xd1),
    SIT_RCS_REQ_ENRICH_CALL(0xd3),
    SIT_RCS_REQ_ENRICH_CALL_MT_RSP(0xd4),
    SIT_RCS_REQ_ENRICH_CALL_MSRP_STATUS(0xd5),
    SIT_RCS_REQ_ENRICH_CALL_TERM(0xd6),

    UNKNOWN(Integer.MAX_VALUE);

    private final int mValue;

    private RcsRsmId(int value){
        mValue = value;
    }

    public int getValue(){
        return mValue;
    }

    /**
     * Linear scan in declaration order. For example, getEnum(0xc1) returns
     * SIT_RCS_REQ_AUTO_CONFIG_XML_DATA, and an unlisted value such as 0x10 returns UNKNOWN.
     */
    public static RcsRsmId getEnum(int value){
        for(RcsRsmId id: RcsRsmId.values()){
            if(id.getValue() == value){
                return id;
            }
        }
        return UNKNOWN;
    }
}
