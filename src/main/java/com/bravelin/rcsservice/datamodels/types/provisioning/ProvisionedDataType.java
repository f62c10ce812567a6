/*
 * Catalogues the provisioning items the service knows, giving each a numeric key, a DataType that
 * says whether its value is text or integer, and a human-readable description. Keys 0 to 66 run in
 * declaration order and so equal ordinal(), but the last item uses key 700. Lookups must therefore
 * go through getKey and getEnum rather than ordinal() or values()[key]. getEnum maps a stored key
 * back to its item and returns null for keys it does not list.
 */
package com.bravelin.rcsservice.datamodels.types.provisioning;

public enum ProvisionedDataType {
    /**
     * TEXT items carry string values such as comma-separated mode lists; the enum itself never
     * parses or validates them.
     */
    VOCODER_AMRMODESET(0, DataType.TEXT, "AMR CODEC Mode Value set, 0-7 in comma separated sequence."),
    VOCODER_AMRWBMODESET(1, DataType.TEXT, "Wide Band AMR CODEC Mode Value set,0-7 in comma separated sequence."),
    /**
     * Units such as seconds or milliseconds appear only in the description text; nothing here
     * converts or range-checks values, so a stored integer must already be in the stated unit.
     */
    SIP_SESSION_TIMER(2, DataType.INTEGER, "SIP Session Timer value (seconds)."),
    MIN_SE(3, DataType.INTEGER, "Minimum SIP Session Expiration Timer in (seconds)."),
    CANCELLATION_TIMER(4, DataType.INTEGER, "SIP_INVITE cancellation time out value (in milliseconds)."),
    TDELAY(5, DataType.INTEGER, "Delay time when an iRAT transition from eHRPD/HRPD/1xRTT to LTE."),
    SILENT_REDIAL_ENABLE(6, DataType.INTEGER, "Silent redial status of Enabled (True), or Disabled (False)."),
    SIP_T1_TIMER(7, DataType.INTEGER, "SIP T1 timer value in milliseconds. See RFC 3261 for define."),
    SIP_T2_TIMER(8, DataType.INTEGER, "SIP T2 timer value in milliseconds.  See RFC 3261 for define."),
    SIP_TF_TIMER(9, DataType.INTEGER, "SIP TF timer value in milliseconds.  See RFC 3261 for define."),
    VLT_SETTING_ENABLED(10, DataType.INTEGER, "VoLTE status for VLT/s status of Enabled (1), or Disabled (0)."),
    LVC_SETTING_ENABLED(11, DataType.INTEGER, "VoLTE status for LVC/s status of Enabled (1), or Disabled (0)."),
    DOMAIN_NAME(12, DataType.TEXT, "Domain Name for the device to populate the request URI for REGISTRATION."),
    SMS_FORMAT(13, DataType.INTEGER, "Device Outgoing SMS based on either 3GPP or 3GPP2 standards. 3GPP2(0), 3GPP(1)."),
    SMS_OVER_IP(14, DataType.INTEGER, "Turns ON/OFF Outgoing SMS over IP on the device. ON (1), OFF(0)."),
    RCS_PUBLISH_TIMER_SEC(15, DataType.INTEGER, "Requested expiration for Published Online availability."),
    RCS_PUBLISH_OFFLINE_AVAILABILITY_TIMER_SEC(16, DataType.INTEGER, "Requested expiration for Published Offline availability."),
    RCS_CAPABILITY_DISCOVERY_ENABLED(17, DataType.INTEGER, ""),
    RCS_CAPABILITIES_CACHE_EXPIRATION_SEC(18, DataType.INTEGER, "Period of time the capability information of the contact is cached on handset."),
    RCS_AVAILABILITY_CACHE_EXPIRATION_SEC(19, DataType.INTEGER, "Period of time the availability information of a contact is cached on device."),
    RCS_CAPABILITIES_POLL_INTERVAL_SEC(20, DataType.INTEGER, "Interval between successive capabilities polling."),
    RCS_PUBLISH_SOURCE_THROTTLE_MS(21, DataType.INTEGER, "Minimum time between two published messages from the device."),
    RCS_MAX_NUM_ENTRIES_IN_RCL(22, DataType.INTEGER, "The Maximum number of MDNs contained in one Request Contained List."),
    RCS_CAPABILITY_POLL_LIST_SUB_EXP_SEC(23, DataType.INTEGER, "Expiration timer for subscription of a Request Contained List, used in capability polling."),
    USE_GZIP_FOR_LIST_SUBSCRIPTION(24, DataType.INTEGER, "Applies compression to LIST Subscription. Enable (1), Disable(0)."),
    EAB_PROVISIONING_STATUS(25, DataType.INTEGER, "VOLTE Status for EAB/s status of Enabled (1), or Disabled (0)."),
    VOICE_OVER_WIFI_ROAMING(26, DataType.INTEGER, "Wi-Fi calling roaming status. ON (1), OFF(0)."),
    VOICE_OVER_WIFI_MODE(27, DataType.INTEGER, "Wi-Fi calling mode - WfcModeFeatureValueConstants."),
    VOICE_OVER_WIFI_SETTING_ENABLED(28, DataType.INTEGER, "VOLTE Status for voice over wifi status of Enabled (1), or Disabled (0)."),
    MOBILE_DATA_ENABLED(29, DataType.INTEGER, "Mobile data enabled."),
    VOLTE_USER_OPT_IN_STATUS(30, DataType.INTEGER, "VoLTE user opted in status."),
    LBO_PCSCF_ADDRESS(31, DataType.TEXT, "Proxy for Call Session Control Function(P-CSCF) address for Local-BreakOut(LBO)."),
    KEEP_ALIVE_ENABLED(32, DataType.INTEGER, "Keep Alive Enabled for SIP. On(1), OFF(0)."),
    REGISTRATION_RETRY_BASE_TIME_SEC(33, DataType.INTEGER, "Registration retry Base Time value in seconds."),
    REGISTRATION_RETRY_MAX_TIME_SEC(34, DataType.INTEGER, "Registration retry Max Time value in seconds."),
    SPEECH_START_PORT(35, DataType.INTEGER, "Smallest RTP port for speech codec."),
    SPEECH_END_PORT(36, DataType.INTEGER, "Largest RTP port for speech code."),
    SIP_INVITE_REQ_RETX_INTERVAL_MSEC(37, DataType.INTEGER, "SIP Timer A's value in milliseconds. Timer A is the INVITE request retransmit interval, for UDP only."),
    SIP_INVITE_RSP_WAIT_TIME_MSEC(38, DataType.INTEGER, "SIP Timer B's value in milliseconds. Timer B is the wait time for INVITE message to be acknowledged."),
    SIP_INVITE_RSP_RETX_WAIT_TIME_MSEC(39, DataType.INTEGER, "SIP Timer D's value in milliseconds. Timer D is the wait time for response retransmits of the invite client transactions."),
    SIP_NON_INVITE_REQ_RETX_INTERVAL_MSEC(40, DataType.INTEGER, "SIP Timer E's value in milliseconds. Timer E is the value Non-INVITE request retransmit interval, for UDP only."),
    SIP_NON_INVITE_TXN_TIMEOUT_TIMER_MSEC(41, DataType.INTEGER, "SIP Timer F's value in milliseconds. Timer F is the Non-INVITE transaction timeout timer."),
    SIP_INVITE_RSP_RETX_INTERVAL_MSEC(42, DataType.INTEGER, "SIP Timer G's value in milliseconds. Timer G is the value of INVITE response retransmit interval."),
    SIP_ACK_RECEIPT_WAIT_TIME_MSEC(43, DataType.INTEGER, "SIP Timer H's value in milliseconds. Timer H is the value of wait time for ACK receipt."),
    SIP_ACK_RETX_WAIT_TIME_MSEC(44, DataType.INTEGER, "SIP Timer I's value in milliseconds. Timer I is the value of wait time for ACK retransmits."),
    SIP_NON_INVITE_REQ_RETX_WAIT_TIME_MSEC(45, DataType.INTEGER, "SIP Timer J's value in milliseconds. Timer J is the value of wait time for non-invite request retransmission."),
    SIP_NON_INVITE_RSP_RETX_WAIT_TIME_MSEC(46, DataType.INTEGER, "SIP Timer K's value in milliseconds. Timer K is the value of wait time for non-invite response retransmits."),
    AMR_WB_OCTET_ALIGNED_PT(47, DataType.INTEGER, "AMR WB octet aligned dynamic payload type."),
    AMR_WB_BANDWIDTH_EFFICIENT_PT(48, DataType.INTEGER, "AMR WB bandwidth efficient payload type."),
    AMR_OCTET_ALIGNED_PT(49, DataType.INTEGER, "AMR octet aligned dynamic payload type."),
    AMR_BANDWIDTH_EFFICIENT_PT(50, DataType.INTEGER, "AMR bandwidth efficient payload type."),
    DTMF_WB_PT(51, DataType.INTEGER, "DTMF WB payload type."),
    DTMF_NB_PT(52, DataType.INTEGER, "DTMF NB payload type."),
    AMR_DEFAULT_MODE(53, DataType.INTEGER, "AMR Default encoding mode."),
    SMS_PSI(54, DataType.TEXT, "SMS Public Service Identity."),
    VIDEO_QUALITY(55, DataType.INTEGER, "Video Quality - VideoQualityFeatureValuesConstants."),
    /**
     * TH_LTE1 through VOWT_B form one set of handover thresholds whose descriptions refer to each
     * other by name, so changing one condition means updating the matching text in its partners.
     */
    TH_LTE1(56, DataType.INTEGER, "LTE threshold. Handover from LTE to WiFi if LTE < THLTE1 " +
            "and WiFi >= VOWT_A."),
    /**
     * TH_LTE2 and TH_LTE3 share the same description text, so getDescription cannot tell them
     * apart; only the key (57 versus 58) and the name differ.
     */
    TH_LTE2(57, DataType.INTEGER, "LTE threshold. Handover from WiFi to LTE if LTE >= THLTE3 or " +
            "(WiFi < VOWT_B and LTE >= THLTE2)."),
    TH_LTE3(58, DataType.INTEGER, "LTE threshold. Handover from WiFi to LTE if LTE >= THLTE3 or " +
            "(WiFi < VOWT_B and LTE >= THLTE2)."),
    /**
     * The name keeps a lowercase x, so name() and valueOf work only with "TH_1x", not "TH_1X",
     * unlike T_EPDG_1X below, which is upper case.
     */
    TH_1x(59, DataType.INTEGER, "1x threshold. Handover from 1x to WiFi if 1x < TH1x"),
    VOWT_A(60, DataType.INTEGER, "WiFi threshold. Handover from LTE to WiFi if LTE < THLTE1 "
            + "and WiFi >= VOWT_A."),
    VOWT_B(61, DataType.INTEGER, "WiFi threshold. Handover from WiFi to LTE if LTE >= THLTE3 "
            + "or (WiFi < VOWT_B and LTE >= THLTE2)."),
    /**
     * The three ePDG timers (keys 62 to 64) are plain integers, and the enum records no unit for
     * them.
     */
    T_EPDG_LTE(62, DataType.INTEGER, "LTE ePDG timer. Device shall not handover back to LTE " +
            "until the T_ePDG_LTE timer expires."),
    T_EPDG_WIFI(63, DataType.INTEGER, "WiFi ePDG timer. Device shall not handover back to WiFi " +
            "until the T_ePDG_WiFi timer expires."),
    T_EPDG_1X(64, DataType.INTEGER, "1x ePDG timer. Device shall not re-register on 1x until the " +
            "T_ePDG_1x timer expires."),
    /**
     * Enable flags like this one follow the convention of 1 for enabled and 0 for disabled in
     * their descriptions, but they are stored as INTEGER, not as a boolean type.
     */
    VICE_SETTING_ENABLED(65, DataType.INTEGER, "MultiEndpoint status: Enabled (1), or Disabled (0)."),
    RTT_SETTING_ENABLED(66, DataType.INTEGER, "RTT status: Enabled (1), or Disabled (0)."),

    /**
     * Key 700 breaks the run from 0 to 66; its ordinal is 67, so code that indexes by ordinal or
     * assumes contiguous keys would miss it.
     */
    DISABLE_INITIAL_ADDRESS_BOOK_SCAN(700, DataType.INTEGER, "Initial capability check.");

    /**
     * The provisioning key returned by getKey; it differs from ordinal() for the last item.
     */
    private final int number;
    /**
     * Declared value type, never null for the listed items because each constant passes a
     * DataType.
     */
    private final DataType datatype;
    /**
     * Free text for display or logging; getEnum never reads it.
     */
    private final String description;

    ProvisionedDataType(int num, DataType type, String message) {
        number = num;
        datatype = type;
        description = message;
    }

    /**
     * Returns the key that getEnum matches against, for example 35 for SPEECH_START_PORT.
     */
    public int getKey() {
        return number;
    }

    /**
     * Tells a caller whether the item's value is text or an integer.
     */
    public DataType getDataType() {
        return datatype;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The dataType argument is compared with getKey, not with a DataType value. The scan walks
     * values() in declaration order and stops at the first match; getEnum(700) returns
     * DISABLE_INITIAL_ADDRESS_BOOK_SCAN and getEnum(1) returns VOCODER_AMRWBMODESET.
     */
    public static ProvisionedDataType getEnum(int dataType) {
        for(ProvisionedDataType data : ProvisionedDataType.values()){
            if(data.getKey() == dataType){
                return data;
            }
        }
        // No item has that key, for example 67 or any negative number; unlike RilMessageId there
        // is no fallback constant, so callers must handle null.
        return null;
    }
}
