/*
 * Names the string keys of chatbot directory and chatbot detail JSON, plus a few values compared
 * against them. Directory keys cover each bot entry and the paging counts of a result page, while
 * detail keys use the hyphenated lowercase names of the detail document's nested objects. Spelling
 * must match the JSON exactly, because JSON key lookup is case-sensitive.
 */
package com.bravelin.rcsservice.maap;

public class BotJsonConstants {

    //Chatbot directory JSON parameters
    public static final String BOTS = "bots";
    /**
     * BotSearchSyncData writes table columns under the same literal strings as these keys (id,
     * name, icon, startIndex, totalItems, itemsReturned), so renaming a constant here does not
     * rename those columns.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String ICON = "icon";
    public static final String URL = "url";
    /**
     * These three keys describe one page of directory results, such as startIndex 0, itemsReturned
     * 10 and totalItems 25.
     */
    public static final String ITEMS_RETURNED = "itemsReturned";
    public static final String START_INDEX = "startIndex";
    public static final String TOTAL_ITEMS = "totalItems";

    //Chatbot details JSON parameters
    public static final String DISPLAY_NAME = "display-name";
    public static final String PCC = "pcc";
    public static final String PCC_TYPE = "pcc-type";
    public static final String WEB_RESOURCES = "web-resources";
    public static final String MEDIA_LIST = "media-list";
    public static final String MEDIA_ENTRY = "media-entry";
    public static final String MEDIA_CONTENT = "media-content";
    public static final String MEDIA_URL = "media-url";
    public static final String COMM_ADDR = "comm-addr";
    public static final String URI_ENTRY = "uri-entry";
    public static final String TEL = "tel";
    public static final String TEL_TYPE = "tel-type";
    public static final String TEL_STR = "tel-str";
    public static final String ORG_DESCRIPTION = "org-description";
    public static final String ADD_URI = "addr-uri";
    public static final String ADD_URI_TYPE = "addr-uri-type";
    public static final String NAME_ENTRY = "name-entry";
    public static final String LABEL = "label";
    public static final String CUSTOM_LABEL = "custom-label";
    public static final String ORGANISATION_DETAILS = "org-details";
    public static final String BOT_VERIFICATION = "bot-verification";
    public static final String WEB_ENTRY = "web-entry";
    public static final String TEL_NB = "tel-nb";
    public static final String VERIFICATION_INFO = "verification-info";
    /**
     * Unlike the surrounding entries, this holds a field value rather than a field name.
     */
    public static final String VERIFICATION_FALSE = "false";
    public static final String VERIFIED = "verified";
    public static final String VERIFIED_BY = "verified-by";
    /**
     * Unlike the other detail entries, this string is in mixed case rather than hyphenated
     * lowercase.
     */
    public static final String SERVICE_ID_LABEL = "ServiceID";

    //Generic JSON Parameters
    public static final String CONTENT = "content";
    public static final String EXPIRES = "expires";

    //Chatbot Type Parameter
    public static final String NORMAL_BOT_TYPE = "Normal";
}
