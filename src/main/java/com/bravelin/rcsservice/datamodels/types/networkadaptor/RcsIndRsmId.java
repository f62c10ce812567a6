/*
 * Enumerates RCS indication message ids, each holding an integer code. It resolves a received code
 * to its constant by a linear search and falls back to UNKNOWN. Many of the codes reappear in
 * RcsRsmId under related names; for example, 0x09 is IM_CHAT in both. Because of this, a number
 * alone does not say which enum applies.
 */
package com.bravelin.rcsservice.datamodels.types.networkadaptor;

public enum RcsIndRsmId {
    /**
     * Codes cluster in the hex ranges 0x00-0x0e, 0x20-0x2a, 0x40-0x45, 0x61-0x66, 0x70, 0x7c-0x7d,
     * 0x80-0x83, 0xa8, 0xd1-0xd7 and 0xe3-0xe5. Gaps such as 0x03, 0x04 and 0x0f have no constant.
     */
    SIT_RCS_IND_AMF_EXTRA_FRAME_MT(0x00),
    SIT_RCS_IND_IM_REPORT_RSP(0x01),
    SIT_RCS_IND_IM_REPORT_MT(0x02),
    SIT_RCS_IND_IM_STANDALONE_LARGER_RSP(0x05),
    SIT_RCS_IND_IM_STANDALONE_LARGER_MT(0x06),
    SIT_RCS_IND_IM_STANDALONE_PAGER_RSP(0x07),
    SIT_RCS_IND_IM_STANDALONE_PAGER_MT(0x08),
    SIT_RCS_IND_IM_CHAT_RSP(0x09),
    SIT_RCS_IND_IM_CHAT_MT(0x0a),
    SIT_RCS_IND_IM_ABORT_MT(0x0b),
    SIT_RCS_IND_IM_TERM_RSP(0x0c),
    SIT_RCS_IND_IM_TERM_MT(0x0d),
    SIT_RCS_IND_MSRP_SESSION_STATUS(0x0e),
    SIT_RCS_IND_IM_GROUP_CHAT_USER_INFO_MT(0x20),
    SIT_RCS_IND_IM_GROUP_CHAT_ADD_USER_RSP(0x21),
    SIT_RCS_IND_IM_GROUP_CHAT_REMOVE_USER_RSP(0x22),
    SIT_RCS_IND_IM_GROUP_CHAT_SUBJECT_RSP(0x23),
    SIT_RCS_IND_IM_CHANGE_CHAIRMAN_RSP(0x24),
    SIT_RCS_IND_CMS_IM_PROGRESS_MT(0x25),
    SIT_RCS_IND_IM_GROUP_CHAT_NICKNAME_RSP(0x26),
    SIT_RCS_IND_IM_GROUP_LIST_RSP(0x27),
    SIT_RCS_IND_IM_GROUP_LIST_MT(0x28),
    SIT_RCS_IND_IM_GROUP_INFO_RSP(0x29),
    SIT_RCS_IND_IM_GROUP_INFO_MT(0x2a),
    SIT_RCS_IND_OFFLINE_PAGE_MT(0x40),
    SIT_RCS_IND_OFFLINE_LARGE_MT(0x41),
    SIT_RCS_IND_OFFLINE_IMDN_MT(0x42),
    SIT_RCS_IND_OFFLINE_GROUPCHAT_MT(0x43),
    SIT_RCS_IND_OFFLINE_GROUPINVITE_MT(0x44),
    SIT_RCS_IND_OFFLINE_NOTIFY_MT(0x45),
    SIT_RCS_IND_FT_MSRP_RSP(0x61),
    SIT_RCS_IND_FT_MSRP_MT(0x62),
    SIT_RCS_IND_FT_MSRP_MT_CFM(0x63),
    SIT_RCS_IND_FT_MSRP_PROGRESS_MT(0x64),
    SIT_RCS_IND_FT_TERMINATE_RSP(0x65),
    SIT_RCS_IND_FT_TERMINATE_MT(0x66),
    SIT_RCS_IND_CMS_FT_PROGRESS_MT(0x70),
    SIT_RCS_IND_GL_GEOPULL_AUTH_MT(0x7c),
    SIT_RCS_IND_GL_GEODATA_MT(0x7d),
    SIT_RCS_IND_EAB_PIDF_PROFILE_SET_RSP(0x80),
    SIT_RCS_IND_EAB_PRESENCE_SUBSCRIBE_RSP(0x81),
    SIT_RCS_IND_EAB_PRESENCE_NOTIFY_MT(0x82),
    SIT_RCS_IND_EAB_OPTIONS_CAPABILITY_RSP(0x83),
    SIT_RCS_IND_XCAP_GBA_AUTHENTICATION_RSP(0xa8),
    /**
     * The 0xe3-0xe5 entries are declared before the lower 0xd1-0xd7 ones, so declaration order is
     * not code order. getEnum does not rely on that order, because every code here is distinct.
     */
    SIT_RCS_IND_SIP_CONFIG(0xe3),
    SIT_RCS_IND_UL_SIP_MSG_RESULT(0xe4),
    SIT_RCS_IND_DL_SIP_MSG(0xe5),
    SIT_RCS_IND_CALL_COMPOSER_MMTEL_MT(0xd1),
    SIT_RCS_IND_CALL_COMPOSER_CANCEL_RSP(0xd2),
    SIT_RCS_IND_ENRICH_CALL_RSP(0xd3),
    SIT_RCS_IND_ENRICH_CALL_MT(0xd4),
    SIT_RCS_IND_ENRICH_CALL_MSRP_STATUS(0xd5),
    SIT_RCS_IND_ENRICH_CALL_TERMINATE_RSP(0xd6),
    SIT_RCS_IND_ENRICH_CALL_TERM_MT(0xd7),

    /**
     * No other entry uses Integer.MAX_VALUE. An explicit getEnum(Integer.MAX_VALUE) returns
     * UNKNOWN, the same as any unmatched code.
     */
    UNKNOWN(Integer.MAX_VALUE);

    private final int mValue;

    private RcsIndRsmId(int value){
        mValue = value;
    }

    public int getValue(){
        return mValue;
    }

    /**
     * Checks each constant in turn. For example, getEnum(0x0b) returns SIT_RCS_IND_IM_ABORT_MT,
     * while getEnum(0x03) matches nothing and returns UNKNOWN.
     */
    public static RcsIndRsmId getEnum(int value){
        for(RcsIndRsmId id: RcsIndRsmId.values()){
            if(id.getValue() == value){
                return id;
            }
        }
        return UNKNOWN;
    }
}
