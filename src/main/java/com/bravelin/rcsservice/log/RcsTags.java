/*
 * Holds the log tag strings under the same ten numbered categories as LoggerModule, which
 * references each top-level tag. A top-level tag is a four-character code in brackets, padded with
 * # where shorter, as in "[UCE#]"; a sub-tag appends a second bracketed code to its parent, e.g.
 * UCE_FRAMEWORK is "[UCE#][FRWK]". Since getCategoryFromTag matches exactly, only top-level tags
 * resolve to a category, and sub-tags give -1.
 */
package com.bravelin.rcsservice.log;

/**
 * Tag is defined base on the module which can be configured to print log
 */
public class RcsTags {
    /**
     * Matches every top-level tag: "[" plus four characters plus "]" is 6, and a two-part tag such
     * as CONNECTION_MSRP is 12.
     */
    public static final int TAG_LENGTH = 6;

    // 1 - Foundation
    public static final String SHANNON_RCS_SERVICE  = "[SHAN]";
    public static final String REGISTRATION         = "[REGI]";
    public static final String DELEGATE             = "[SIPD]";

    // 2 - Service
    public static final String UCE                  = "[UCE#]";
    /**
     * Shares the [FRWK] code with DEVICEPROVISIONING_FRAMEWORK; the parent prefix tells them
     * apart.
     */
    public static final String UCE_FRAMEWORK        = UCE + "[FRWK]";

    // 3 - Supportive
    public static final String CONFIGURATION            = "[CONF]";
    public static final String CONFIGURATION_TEST_FEATURE = CONFIGURATION + "[TEST]";
    public static final String DATABASE                 = "[DATB]";

    // 4 - Commons
    public static final String AUTHENTICATION       = "[AUTH]";
    public static final String AUTHENTICATION_GBA   = AUTHENTICATION + "[GBA#]";
    public static final String DATAMODELS           = "[DATM]";
    public static final String DATAMODELS_EAP       = DATAMODELS + "[EAP#]";

    // 5 - Connection

    public static final String CONNECTION_SIM       = "[CONN][SIM#]";
    public static final String CONNECTION           = "[CONN]";
    public static final String CONNECTION_MSRP      = CONNECTION + "[MSRP]";
    /**
     * Its code is [PRSR], not [MSRP], so it does not start with CONNECTION_MSRP despite the name.
     */
    public static final String CONNECTION_MSRP_PARSER = CONNECTION + "[PRSR]";
    public static final String CONNECTION_HTTP      = CONNECTION + "[HTTP]";
    public static final String CONNECTION_JSON      = CONNECTION + "[JSON]";

    public static final String NETWORK              = "[NETW]";

    public static final String PROXY                = "[PROX]";
    /**
     * [TELE] also ends UTIL_TELEPHONY; only the parent code separates proxy and utility telephony
     * logs.
     */
    public static final String PROXY_TELEPHONY      = PROXY + "[TELE]";

    // 6 - Others
    public static final String CHAT                 = "[CHAT]";
    public static final String CHAT_PROPERTIES      = CHAT + "[PROP]";
    public static final String CHAT_MESSAGE         = CHAT + "[MESG]";
    public static final String CHAT_PARTICIPANT     = CHAT + "[PART]";

    public static final String CLIENTS              = "[CLIE]";
    public static final String CRYPTO               = "[CRYP]";
    /**
     * Same code as the suffix of RcsGsmaTags.FILETRANSFER but without the [GSMA] prefix, so only
     * this one matches the FILETRANSFER module.
     */
    public static final String FILETRANSFER         = "[FT##]";
    public static final String FILETRANSFER_MMS     = FILETRANSFER + "[MMS#]";

    public static final String GEOLOCATION          = "[GEOL]";
    public static final String MAAP                 = "[MAAP]";
    public static final String MAAP_JSON            = MAAP + "[JSON]";
    public static final String MAAP_MESSAGE         = MAAP + "[MSG#]";
    public static final String MAAP_ASYNC_DOWNLOAD  = MAAP + "[ASYN]";
    public static final String MAAP_DIRECTORY_SEARCH = MAAP + "[DIRS]";
    public static final String MAAP_SPECIFIC_DIRECTORY = MAAP + "[SPEC]";
    public static final String SESSION              = "[SESS]";
    public static final String SESSION_SINGLE       = SESSION + "[SNGL]";
    public static final String SESSION_MODE_SELECTOR = SESSION + "[MODE]";
    /**
     * Like every sub-tag here, resolves to -1 through getCategoryFromTag even though its parent
     * SESSION maps to category 6.
     */
    public static final String SESSION_PENDING_QUEUED_MESSAGE   = SESSION + "[PEND]";
    public static final String SESSION_RETRY_QUEUED_MESSAGE   = SESSION + "[RETR]";
    public static final String TIME                 = "[TIME]";
    public static final String UTIL                 = "[UTIL]";
    public static final String UTIL_TELEPHONY       = UTIL + "[TELE]";
    public static final String SMS                  = "[SMS#]";

    // 7 - Specific Function Development
    public static final String SPECIFIC             = "[SPCF]";

    //8 - Device program framework
    public static final String DEVICEPROVISIONING   = "[DEVP]";
    public static final String DEVICEPROVISIONING_FRAMEWORK = DEVICEPROVISIONING + "[FRWK]";
    public static final String DEVICEPROVISIONING_SCHEDULE = DEVICEPROVISIONING + "[SCHE]";
    public static final String DEVICEPROVISIONING_NOTIFICATION = DEVICEPROVISIONING + "[NOTE]";

    // 9 - Profile
    public static final String PROFILE              = "[PROF]";

    // 10 - Compatibility
    public static final String COMPATIBILITY        = "[COMP]";
}
