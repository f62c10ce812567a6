/*
 * Collects the string keys for RCS configuration in one holder that cannot be instantiated. The
 * TYPE_ values name parameter groups, and the rest, sorted under section comments, name single
 * parameters. Every member is a public static final String, so each is a compile-time constant
 * inlined into code that uses it, and a change here reaches that code only after it is recompiled.
 * Spelling and case vary from key to key, so each value must stay exactly as written.
 */
package com.bravelin.rcsservice.configuration;

/**
 * Constants specific to RCS Configuration
 */
public final class ConfigurationConstants {

    // Cannot be instantiated, only constants are present.
    private ConfigurationConstants() {
    }

    /**
     * Case differs across groups, e.g. "SERVICES" next to "FileTransfer"; String.equals is
     * case-sensitive, so "CHAT" would not equal TYPE_CHAT's "Chat".
     */
    public static final String TYPE_EXT = "Ext";
    public static final String TYPE_FILE_TRANSFER = "FileTransfer";
    public static final String TYPE_MESSAGE_STORE = "MessageStore";
    public static final String TYPE_SERVICES = "SERVICES";
    public static final String TYPE_APPLICATION = "APPLICATION";
    public static final String TYPE_IM = "IM";
    public static final String TYPE_MESSAGING = "MESSAGING";
    public static final String TYPE_CPM = "CPM";
    public static final String TYPE_PRESENCE = "PRESENCE";
    public static final String TYPE_CAPDISCOVERY = "CAPDISCOVERY";
    public static final String TYPE_STANDALONE_MSG = "StandaloneMsg";
    public static final String TYPE_CLIENT_CONTROL = "clientControl";
    public static final String TYPE_SERVICEPROVIDEREXT = "SERVICEPROVIDEREXT";
    public static final String TYPE_CHAT = "Chat";
    public static final String TYPE_UX = "UX";
    public static final String TYPE_LOCATION = "Location";
    public static final String TYPE_CHATBOT = "Chatbot";

    /**
     * Listed outside every section comment, so it belongs to none of the groups below.
     */
    public static final String SIP_DELEGATE_WAIT_TIMEOUT = "SipDelegateWaitTimeout";

    // Ext
    public static final String EXT_FT_MSRP_MAX_FILE_SIZE = "ftMSRPMaxSizeFileTr";
    /**
     * Each Ext file-transfer key is its FileTransfer counterpart with "ftMSRP" prefixed, e.g.
     * "ftWarnSize" becomes "ftMSRPftWarnSize" and "MaxSizeFileTrIncoming" becomes
     * "ftMSRPMaxSizeFileTrIncoming".
     */
    public static final String EXT_FT_MSRP_WARN_SIZE = "ftMSRPftWarnSize";
    public static final String EXT_FT_MSRP_FILE_SIZE_INCOMING = "ftMSRPMaxSizeFileTrIncoming";
    public static final String VIDEO_IR94_AUTH = "IR94VideoAuth";
    public static final String ENCRYPT_PRIVATE_DATA = "EncryptPrivateData";
    public static final String CONTENT_SHARE_DATA_OFF = "contentShareDataOff";
    public static final String EXT_MAX_IMDN_AGGREGATION = "MaxIMDNAggregation";
    /**
     * Snake case like GC_MAX_ADHOC_SIZE; the two values differ only by the "closed_" part.
     */
    public static final String EXT_GC_CLOSED_MAX_ADHOC_SIZE = "max_adhoc_closed_group_size";

    //services
    public static final String PROFILE_VERSION = "supportedRCSProfileVersions";
    public static final String POST_CALL_AUTH = "postCallAuth";
    public static final String SHARED_MAP_AUTH = "sharedMapAuth";
    public static final String SHARED_SKETCH_AUTH = "sharedSketchAuth";
    public static final String PRE_AND_POST_CALL_DATA_OFF = "preAndPostCallDataOff";

    //application
    public static final String CONTACT_URI_TYPE = "ContactUriType";

    //im
    public static final String FIRST_MESSAGE_INVITE = "firstMessageInvite";

    //messaging
    public static final String MESSAGING_UX = "messagingUX";

    //CPM
    public static final String MAX_SIZE = "MaxSize";
    /**
     * Size limits share the "MaxSize" stem: "MaxSize" alone, then suffixed for standalone,
     * one-to-one and one-to-many.
     */
    public static final String MAX_SIZE_STANDALONE = "MaxSizeStandalone";
    public static final String MAX_SIZE_1_TO_1 = "MaxSize1To1";
    public static final String MAX_SIZE_1_TO_M = "MaxSize1ToM";
    public static final String MAX_CONCURRENT_SESSIONS = "MaxConcurrentSession";
    public static final String MAX_CONCURRENT_LMM_SESSIONS = "MaxConcurrentLmmSessions";
    public static final String MSG_MAX_1_TO_M_RECIPIENTS = "max1ToManyRecipients";

    //FileTransfer
    public static final String FT_AUTH = "ftAuth";
    public static final String FT_AUT_ACCEPT = "ftAutAccept";
    public static final String FT_WARN_SIZE = "ftWarnSize";
    public static final String FT_MAX_FILE_SIZE = "MaxSizeFileTr";
    public static final String FT_HTTP_FALLBACK = "ftHTTPFallback";
    public static final String FT_DEFAULT_MECH = "ftDefaultMech";
    public static final String FT_THUMB = "ftThumb";
    /**
     * The HTTP content server keys share the "ftHTTPCS" prefix, followed by URI, Pwd or User.
     */
    public static final String FT_HTTPCS_URI = "ftHTTPCSURI";
    public static final String FT_HTTPCS_PWD = "ftHTTPCSPwd";
    public static final String FT_HTTPCS_USER = "ftHTTPCSUser";
    public static final String FT_ST_AND_FW_ENABLED = "ftStAndFwEnabled";
    public static final String FT_FALLBACK_DEFAULT = "ftFBDefault";
    /**
     * The incoming limit is FT_MAX_FILE_SIZE's value with "Incoming" appended.
     */
    public static final String FT_MAX_FILE_SIZE_INCOMING = "MaxSizeFileTrIncoming";
    public static final String FT_PROVIDE = "ProvideFT";

    //MessageStore
    public static final String IDENTIFY_IN_ENRICH_SEARCH = "IdentityInEnrichedSearch";
    public static final String MSG_STORE_URL = "MsgStoreUrl";
    public static final String MSG_STORE_NOTIF_URL = "MsgStoreNotifUrl";
    /**
     * Distinct from MSG_STORE_NOTIF_URL despite the similar name: "NotifUrl" versus
     * "MsgStoreNotifUrl".
     */
    public static final String MSG_STORE_NOTIFY_URL = "NotifUrl";

    public static final String MSG_STORE_AUTH = "MsgStoreAuth";
    public static final String MSG_STORE_USER_NAME = "MsgStoreUserName";
    public static final String MSG_STORE_USER_PWD = "MsgStoreUserPwd";

    //standalone
    public static final String STANDALONE_MSG_AUTH = "standaloneMsgAuth";

    //chatbot
    public static final String CHATBOT_MESSAGING = "Messaging";
    /**
     * Chatbot credentials use the generic "userName" and "password", not the "MsgStore"-prefixed
     * forms used for the message store.
     */
    public static final String CHATBOT_USERNAME = "userName";
    public static final String CHATBOT_USER_PWD = "password";
    public static final String CHATBOT_STORE_HOME = "storehome";
    public static final String CHATBOT_MSG_TECH = "ChatbotMsgTech";
    public static final String CHATBOT_STORE_CATEGORIES = "storecategories";

    //CHAT
    public static final String GC_AUTH = "GroupChatAuth";
    /**
     * Ad hoc group size key; its closed-group variant sits in the Ext section above.
     */
    public static final String GC_MAX_ADHOC_SIZE = "max_adhoc_group_size";
    public static final String COMPOSER_AUTH = "composerAuth";
    public static final String CHAT_AUTH = "ChatAuth";
    /**
     * The two is-composing keys share the "isComposing" prefix, while
     * ON_COMPOSING_EXCEPTION_TIMEOUT uses "onComposing" instead.
     */
    public static final String ISCOMPOSING_REFRESH = "isComposingRefresh";
    public static final String ISCOMPOSING_IDLE_TIMEOUT = "isComposingIdleTimeout";
    public static final String ON_COMPOSING_EXCEPTION_TIMEOUT = "onComposingExceptionTimeout";
    public static final String GEOLOC_PULL_AUTH = "geolocPullAuth";
    public static final String GEOLOC_PUSH_AUTH = "geolocPushAuth";
    public static final String CHAT_REVOKE_TIME = "ChatRevokeTimer";
    public static final String TEL = "tel";
    public static final String IM_TECH = "imMsgTech";
    public static final String IM_GROUP_FULL_SF = "GroupChatFullStandFwd";
    public static final String LOCATION_MAX_TEXT_LENGTH = "TextMaxLength";
    /**
     * Upper snake case, unlike the surrounding camel-case keys.
     */
    public static final String NMS_URL = "NMS_URL";
    public static final String NC_URL = "NC_URL";
    public static final String SESSION_IDLE_TIMER = "TimerIdle";

    /**
     * The two expiry keys follow the CHAT section with no heading of their own; the non-RCS key is
     * "capInfoExpiry" with "nonRCS" prefixed.
     */
    public static final String CAPABILITIES_CACHE_EXPIRATION = "capInfoExpiry";
    public static final String NON_RCS_CAP_INFO_EXPIRY = "nonRCScapInfoExpiry";

}
