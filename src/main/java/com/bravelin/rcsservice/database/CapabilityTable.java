/*
 * Keeps one row of RCS capabilities per contact for a slot and maps capability data onto that row.
 * Two writers feed the table. updateCapabilityDbRow turns a UserCapInfo into 0/1 flags, while
 * updateCapabilityTableSingleRow takes each column value as its own boxed argument, including
 * several columns the first never writes. Expiry times are kept apart from the flags; they are set
 * through updateExpiry and read through queryLongSingleFieldWithPK for one contact at a time.
 * Every write in the class goes through upsert with the selection contact = ?, so rows are matched
 * by contact alone.
 */
package com.bravelin.rcsservice.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.bravelin.rcsservice.datamodels.database.ColumnArray;
import com.bravelin.rcsservice.datamodels.database.ImsDbTable;
import com.bravelin.rcsservice.interfaces.database.ICapabilityTable;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.uce.UserCapInfo;

import java.util.List;

/**
 * Capability table of the contacts, one instance per slot (see ICapabilityTable.getInstance).
 * Rows are identified by contact, which is the public key.
 */
public class CapabilityTable extends ImsDbTable implements ICapabilityTable {
    /**
     * This is the same tag ChatMessageTable writes inline, so the log lines of both tables share
     * one tag.
     */
    private static final String TAG = "[DATB]";
    public static final String TABLE_NAME = "capability";
    /**
     * Built from the capability authority and the table name. getUri returns it, and because it is
     * static, code can name the table's URI without an instance.
     */
    public static final Uri CAPABILITY_CONTENT_URI =
            makeTableUri(GSMAContentProvider.AUTHORITY_CAPABILITY, TABLE_NAME);

    /**
     * These are column names. The capability flag columns hold 1 or 0 as updateCapabilityDbRow
     * writes them, and the expiry and expiration columns hold long values.
     */
    public static final String BASE_COLUMN_ID = "_id";
    public static final String CONTACT = "contact";
    public static final String DISPLAY_NAME = "display_name";
    public static final String IS_ONLINE = "is_online";
    public static final String TIMESTAMP = "timestamp";
    public static final String CAPABILITY_INFO_EXPIRY = "capability_info_expiry";
    public static final String NON_RCS_CAPABILITY_INFO_EXPIRY = "non_rcs_capability_info_expiry";
    public static final String CAPABILITY_IM_SESSION = "capability_im_session";
    public static final String CAPABILITY_FILE_TRANSFER = "capability_file_transfer";
    public static final String CAPABILITY_HTTP_FILE_TRANSFER = "capability_http_file_transfer";
    public static final String CAPABILITY_FILE_TRANSFER_VIA_SMS = "capability_file_transfer_via_sms";
    public static final String CAPABILITY_FILE_TRANSFER_SF = "capability_file_transfer_sf";
    public static final String CAPABILITY_FILE_TRANSFER_THUMBNAIL = "capability_file_transfer_thumbnail";
    public static final String CAPABILITY_CS_VIDEO = "capability_cs_video";
    public static final String CAPABILITY_IMAGE_SHARE = "capability_image_share";
    public static final String CAPABILITY_VIDEO_SHARE = "capability_video_share";
    public static final String CAPABILITY_VIDEO_SHARE_WITH_TC = "capability_video_share_with_tc";
    public static final String CAPABILITY_VIDEO_SHARE_WITH_SP = "capability_video_share_with_sp";
    public static final String CAPABILITY_VIDEO_CALL = "capability_video_call";
    public static final String CAPABILITY_IP_VOICE_CALL = "capability_ip_voice_call";
    public static final String CAPABILITY_GEOLOC_PUSH = "capability_geoloc_push";
    public static final String CAPABILITY_GEOLOC_PUSH_VIA_SMS = "capability_geoloc_push_via_sms";
    public static final String CAPABILITY_GEOLOC_PULL = "capability_geoloc_pull";
    public static final String CAPABILITY_GEOLOC_PULL_EXPIRATION = "capability_geoloc_pull_expiration";
    public static final String CAPABILITY_GEOLOC_PUSH_EXPIRATION = "capability_geoloc_push_expiration";
    public static final String CAPABILITY_PRESENCE = "capability_presence";
    public static final String CAPABILITY_EXTENSION = "capability_extension";
    public static final String CAPABILITY_GEO_PHOTO_SKETCH = "capability_geo_photo_sketch";
    public static final String CAPABILITY_GEO_FREE_TEXT = "capability_geo_free_text";
    public static final String CAPABILITY_FEATURE_TAG_IM_SESSION = "capability_feature_tag_im_session";
    public static final String CAPABILITY_BURN_MESSAGE = "capability_burn_message";
    public static final String CAPABILITY_SHARED_MAP_EXPIRATION = "capability_shared_map_expiration";
    public static final String CAPABILITY_USER_PHOTO_URL = "capability_user_photo_url";
    public static final String CAPABILITY_IS_CHATBOT = "capability_is_chatbot";
    public static final String CAPABILITY_CHATBOT_COMMUNICATION = "capability_chatbot_communication";
    public static final String CAPABILITY_CHATBOT_STANDALONE_COMMUNICATION = "capability_chatbot_standalone_communication";
    public static final String CAPABILITY_CALL_COMPOSER_MMTEL = "capability_call_composer_mmtel";
    public static final String CAPABILITY_CALL_COMPOSER_MSRP = "capability_call_composer_msrp";
    public static final String CAPABILITY_SHARED_SKETCH = "capability_shared_sketch";
    public static final String CAPABILITY_SHARED_MAP = "capability_shared_map";
    public static final String CAPABILITY_POST_CALL = "capability_post_call";
    public static final String AUTOMATA = "automata";

    public CapabilityTable(Context context, int slotId) {
        super(context, slotId, TABLE_NAME);
    }

    @Override
    public ColumnArray getColumnNames() {
        ColumnArray columnArray = new ColumnArray();
        // _id is a plain INTEGER here, with no key or autoincrement clause.
        columnArray.addColumn(BASE_COLUMN_ID, "INTEGER");
        // The primary key is contact, not _id. This matches publicKey and the contact = ?
        // selection that every write in this class uses.
        columnArray.addColumn(CONTACT, "TEXT PRIMARY KEY");
        columnArray.addColumn(DISPLAY_NAME, "TEXT");
        columnArray.addColumn(IS_ONLINE, "INTEGER");
        // Time columns are declared LONG and receive Java long values, which are milliseconds
        // whenever the System.currentTimeMillis fallback fills them.
        columnArray.addColumn(TIMESTAMP, "LONG");
        columnArray.addColumn(CAPABILITY_INFO_EXPIRY, "LONG");
        columnArray.addColumn(NON_RCS_CAPABILITY_INFO_EXPIRY, "LONG");
        columnArray.addColumn(CAPABILITY_IM_SESSION, "INTEGER");
        columnArray.addColumn(CAPABILITY_FILE_TRANSFER, "INTEGER");
        columnArray.addColumn(CAPABILITY_HTTP_FILE_TRANSFER, "INTEGER");
        columnArray.addColumn(CAPABILITY_FILE_TRANSFER_VIA_SMS, "INTEGER");
        columnArray.addColumn(CAPABILITY_FILE_TRANSFER_SF, "INTEGER");
        columnArray.addColumn(CAPABILITY_FILE_TRANSFER_THUMBNAIL, "INTEGER");
        columnArray.addColumn(CAPABILITY_CS_VIDEO, "INTEGER");
        columnArray.addColumn(CAPABILITY_IMAGE_SHARE, "INTEGER");
        columnArray.addColumn(CAPABILITY_VIDEO_SHARE, "INTEGER");
        columnArray.addColumn(CAPABILITY_VIDEO_SHARE_WITH_TC, "INTEGER");
        columnArray.addColumn(CAPABILITY_VIDEO_SHARE_WITH_SP, "INTEGER");
        columnArray.addColumn(CAPABILITY_VIDEO_CALL, "INTEGER");
        columnArray.addColumn(CAPABILITY_IP_VOICE_CALL, "INTEGER");
        columnArray.addColumn(CAPABILITY_GEOLOC_PUSH, "INTEGER");
        columnArray.addColumn(CAPABILITY_GEOLOC_PUSH_VIA_SMS, "INTEGER");
        columnArray.addColumn(CAPABILITY_GEOLOC_PULL, "INTEGER");
        columnArray.addColumn(CAPABILITY_GEOLOC_PULL_EXPIRATION, "LONG");
        columnArray.addColumn(CAPABILITY_GEOLOC_PUSH_EXPIRATION, "LONG");
        columnArray.addColumn(CAPABILITY_PRESENCE, "INTEGER");
        columnArray.addColumn(CAPABILITY_EXTENSION, "INTEGER");
        columnArray.addColumn(CAPABILITY_GEO_PHOTO_SKETCH, "INTEGER");
        columnArray.addColumn(CAPABILITY_GEO_FREE_TEXT, "INTEGER");
        // This is the only capability column typed TEXT apart from the photo URL; it holds the
        // feature tag string as passed in.
        columnArray.addColumn(CAPABILITY_FEATURE_TAG_IM_SESSION, "TEXT");
        columnArray.addColumn(CAPABILITY_BURN_MESSAGE, "INTEGER");
        columnArray.addColumn(CAPABILITY_SHARED_MAP_EXPIRATION, "LONG");
        columnArray.addColumn(CAPABILITY_USER_PHOTO_URL, "TEXT");
        columnArray.addColumn(CAPABILITY_IS_CHATBOT, "INTEGER");
        columnArray.addColumn(CAPABILITY_CHATBOT_COMMUNICATION, "INTEGER");
        columnArray.addColumn(CAPABILITY_CHATBOT_STANDALONE_COMMUNICATION, "INTEGER");
        columnArray.addColumn(CAPABILITY_CALL_COMPOSER_MMTEL, "INTEGER");
        columnArray.addColumn(CAPABILITY_CALL_COMPOSER_MSRP, "INTEGER");
        columnArray.addColumn(CAPABILITY_SHARED_SKETCH, "INTEGER");
        columnArray.addColumn(CAPABILITY_SHARED_MAP, "INTEGER");
        columnArray.addColumn(CAPABILITY_POST_CALL, "INTEGER");
        columnArray.addColumn(AUTOMATA, "INTEGER");
        return columnArray;
    }

    @Override
    public Uri getUri() {
        return CAPABILITY_CONTENT_URI;
    }

    @Override
    public String getPublicKey() {
        return publicKey();
    }

    public static String publicKey() {
        return CONTACT;
    }

    @Override
    public List getContactList() {
        return queryStringListAtALL(CONTACT);
    }

    /**
     * Writes every flag of the capability info, and its timestamp, into the contact's row.
     */
    @Override
    public void updateCapabilityDbRow(String contact, UserCapInfo capInfo) {
        // Builds one ContentValues from capInfo and upserts it under contact. The contact is both
        // written into the values and used as the selection argument, so the row keeps the same
        // key whether it is new or existing.
        SLogger.dbg(TAG, mSlotId, "updateCapabilityDbRow, contact: " + contact);
        ContentValues values = new ContentValues();
        values.put(CONTACT, contact);
        // A timestamp of 0 is replaced by the current time. For example, getTimestamp() of 5000 is
        // stored as 5000, while 0 becomes System.currentTimeMillis() at the moment of the call.
        values.put(TIMESTAMP, capInfo.getTimestamp() != 0 ? capInfo.getTimestamp() : System.currentTimeMillis());
        // Each boolean becomes 1 or 0; for example, a true isImSupported stores 1 in
        // capability_im_session.
        values.put(CAPABILITY_IM_SESSION, capInfo.isImSupported() ? 1 : 0);
        values.put(CAPABILITY_FILE_TRANSFER, capInfo.isFtSupported() ? 1 : 0);
        values.put(CAPABILITY_HTTP_FILE_TRANSFER, capInfo.isFtHttpSupported() ? 1 : 0);
        values.put(CAPABILITY_FILE_TRANSFER_VIA_SMS, capInfo.isFtSmsSupported() ? 1 : 0);
        values.put(CAPABILITY_FILE_TRANSFER_SF, capInfo.isFtSnFSupported() ? 1 : 0);
        values.put(CAPABILITY_FILE_TRANSFER_THUMBNAIL, capInfo.isFtThumbSupported() ? 1 : 0);
        // isVsDuringCSSupported fills the CS video column, and isIsSupported the image share
        // column; the getter names do not follow the column names.
        values.put(CAPABILITY_CS_VIDEO, capInfo.isVsDuringCSSupported() ? 1 : 0);
        values.put(CAPABILITY_IMAGE_SHARE, capInfo.isIsSupported() ? 1 : 0);
        values.put(CAPABILITY_VIDEO_SHARE, capInfo.isVsSupported() ? 1 : 0);
        // The video call column comes from isIpVideoSupported, and IP voice from
        // isIpVoiceSupported.
        values.put(CAPABILITY_VIDEO_CALL, capInfo.isIpVideoSupported() ? 1 : 0);
        values.put(CAPABILITY_IP_VOICE_CALL, capInfo.isIpVoiceSupported() ? 1 : 0);
        values.put(CAPABILITY_GEOLOC_PUSH, capInfo.isGeoPushSupported() ? 1 : 0);
        values.put(CAPABILITY_GEOLOC_PUSH_VIA_SMS, capInfo.isGeoPushViaSmsSupported() ? 1 : 0);
        values.put(CAPABILITY_GEOLOC_PULL, capInfo.isGeoPullSupported() ? 1 : 0);
        // The presence column comes from isCdViaPresenceSupported.
        values.put(CAPABILITY_PRESENCE, capInfo.isCdViaPresenceSupported() ? 1 : 0);
        values.put(CAPABILITY_IS_CHATBOT, capInfo.isChatbot() ? 1 : 0);
        values.put(CAPABILITY_CHATBOT_COMMUNICATION, capInfo.isChatbotSupported() ? 1 : 0);
        values.put(CAPABILITY_CHATBOT_STANDALONE_COMMUNICATION, capInfo.isChatbotSASupported() ? 1 : 0);
        // Call composer is split into two columns, MMTEL and MSRP, each with its own getter.
        values.put(CAPABILITY_CALL_COMPOSER_MMTEL, capInfo.isCallComposerViaMmTELSupported() ? 1 : 0);
        values.put(CAPABILITY_CALL_COMPOSER_MSRP, capInfo.isCallComposerViaMSRPSupported() ? 1 : 0);
        values.put(CAPABILITY_SHARED_SKETCH, capInfo.isSharedSketchSupported() ? 1 : 0);
        values.put(CAPABILITY_SHARED_MAP, capInfo.isSharedMapSupported() ? 1 : 0);
        values.put(CAPABILITY_POST_CALL, capInfo.isPostCallSupported() ? 1 : 0);
        // No entry is put for display name, online state, either expiry, video share with TC or
        // SP, the geoloc expirations, extension, geo photo sketch, free text, feature tag, burn
        // message, shared map expiration or photo URL. This upsert passes false as its last flag,
        // while updateCapabilityTableSingleRow passes true.
        upsert(CONTACT + " = ?", new String[]{contact}, values, false);
    }

    /**
     * Null arguments leave their columns as they are. The callers pass the time of the answer as
     * timestampFieldValue, and it is kept as the row's timestamp.
     */
    @Override
    public void updateCapabilityTableSingleRow(
            String contactUri,
            Integer isImSupportFieldValue,
            Integer isFtHttpSupportFieldValue,
            Integer isFtViaMsrpSupportFieldValue,
            Integer isSFSupportFieldValue,
            Integer isCSSupportFieldValue,
            Integer isISHSupportFieldValue,
            Integer isVsSupportFieldValue,
            Integer isVsWithTcSupportFieldValue,
            Integer isVsWithSpSupportFieldValue,
            Integer isGeolocPushSupportFieldValue,
            Integer isGeolocPullSupportFieldValue,
            Integer isCallComposerSupportFieldValue,
            Integer isPostCallSupportFieldValue,
            Long timestampFieldValue,
            Long geolocPushExpTimeStampFieldValue,
            Integer isExtensionSupportFieldValue,
            Integer isRcsIpVoiceSupportFieldValue,
            Integer isRcsIpVideoSupportFieldValue,
            Integer isGeoPhotoSketchSupportFieldValue,
            Integer isGeoFreeTextSupportFieldValue,
            String featureTagSupportIMsession,
            Integer isBurnMsgSupportFieldValue,
            Long sharedMapExpTimeFieldValue,
            String userPhotoUrlFieldValue,
            Integer isSharedMapsupportedFieldValue,
            Integer isSharedSketchSupportedFieldValue) {
        // Maps each argument to its column one at a time. The argument order differs from the
        // column order, so any new argument has to be matched by name, not by position.
        SLogger.dbg(TAG, mSlotId, "updateCapabilityTableSingleRow, contact: " + contactUri);
        ContentValues values = new ContentValues();
        // The contact goes into the values as well as the selection, so an upsert that creates the
        // row also stores its key.
        values.put(CONTACT, contactUri);
        values.put(CAPABILITY_IM_SESSION, isImSupportFieldValue);
        // isFtHttpSupportFieldValue feeds capability_http_file_transfer, and on the next line
        // isFtViaMsrpSupportFieldValue feeds the plain capability_file_transfer column.
        values.put(CAPABILITY_HTTP_FILE_TRANSFER, isFtHttpSupportFieldValue);
        values.put(CAPABILITY_FILE_TRANSFER, isFtViaMsrpSupportFieldValue);
        values.put(CAPABILITY_FILE_TRANSFER_SF, isSFSupportFieldValue);
        // isCSSupportFieldValue goes to the CS video column, and isISHSupportFieldValue to image
        // share.
        values.put(CAPABILITY_CS_VIDEO, isCSSupportFieldValue);
        values.put(CAPABILITY_IMAGE_SHARE, isISHSupportFieldValue);
        values.put(CAPABILITY_VIDEO_SHARE, isVsSupportFieldValue);
        values.put(CAPABILITY_VIDEO_SHARE_WITH_TC, isVsWithTcSupportFieldValue);
        values.put(CAPABILITY_VIDEO_SHARE_WITH_SP, isVsWithSpSupportFieldValue);
        values.put(CAPABILITY_GEOLOC_PUSH, isGeolocPushSupportFieldValue);
        values.put(CAPABILITY_GEOLOC_PULL, isGeolocPullSupportFieldValue);
        // The single call composer argument fills only the MSRP column;
        // capability_call_composer_mmtel is not among these values.
        values.put(CAPABILITY_CALL_COMPOSER_MSRP, isCallComposerSupportFieldValue);
        values.put(CAPABILITY_POST_CALL, isPostCallSupportFieldValue);
        // Unlike updateCapabilityDbRow, no current-time fallback is applied here; the caller's
        // value goes into the values as given, null included.
        values.put(TIMESTAMP, timestampFieldValue);
        values.put(CAPABILITY_GEOLOC_PUSH_EXPIRATION, geolocPushExpTimeStampFieldValue);
        values.put(CAPABILITY_EXTENSION, isExtensionSupportFieldValue);
        values.put(CAPABILITY_IP_VOICE_CALL, isRcsIpVoiceSupportFieldValue);
        // isRcsIpVideoSupportFieldValue fills capability_video_call, and
        // isRcsIpVoiceSupportFieldValue fills the IP voice column above it.
        values.put(CAPABILITY_VIDEO_CALL, isRcsIpVideoSupportFieldValue);
        values.put(CAPABILITY_GEO_PHOTO_SKETCH, isGeoPhotoSketchSupportFieldValue);
        values.put(CAPABILITY_GEO_FREE_TEXT, isGeoFreeTextSupportFieldValue);
        values.put(CAPABILITY_FEATURE_TAG_IM_SESSION, featureTagSupportIMsession);
        values.put(CAPABILITY_BURN_MESSAGE, isBurnMsgSupportFieldValue);
        values.put(CAPABILITY_SHARED_MAP_EXPIRATION, sharedMapExpTimeFieldValue);
        values.put(CAPABILITY_USER_PHOTO_URL, userPhotoUrlFieldValue);
        // The shared map and shared sketch arguments arrive map first, and each is put under its
        // own column.
        values.put(CAPABILITY_SHARED_MAP, isSharedMapsupportedFieldValue);
        values.put(CAPABILITY_SHARED_SKETCH, isSharedSketchSupportedFieldValue);
        // This upsert passes true as its last flag, the only call in the class to do so.
        upsert(CONTACT + " = ?", new String[]{contactUri}, values, true);
    }

    @Override
    public void updateCapabilityInfoExpiry(String phoneNumber, long expiryTimestamp) {
        // phoneNumber must match the stored contact value exactly, because updateExpiry both
        // selects and writes on the contact column.
        updateExpiry(phoneNumber, CAPABILITY_INFO_EXPIRY, expiryTimestamp);
    }

    @Override
    public Long getCapabilityInfoExpiry(String phoneNumber) {
        // Reads this column from the row whose public key, contact, equals phoneNumber.
        return queryLongSingleFieldWithPK(phoneNumber, CAPABILITY_INFO_EXPIRY);
    }

    @Override
    public Long getNonRcsCapabilityInfoExpiry(String phoneNumber) {
        return queryLongSingleFieldWithPK(phoneNumber, NON_RCS_CAPABILITY_INFO_EXPIRY);
    }

    @Override
    public void updateNonRcsCapabilityInfoExpiry(String phoneNumber, long expiryTimestamp) {
        updateExpiry(phoneNumber, NON_RCS_CAPABILITY_INFO_EXPIRY, expiryTimestamp);
    }

    /**
     * Shared by both expiry setters. The values hold only the contact and the one expiry column,
     * so no capability flag is put. For example, updateNonRcsCapabilityInfoExpiry("x", 9000) puts
     * contact=x and non_rcs_capability_info_expiry=9000.
     */
    private void updateExpiry(String phoneNumber, String column, long expiryTimestamp) {
        ContentValues values = new ContentValues();
        values.put(CONTACT, phoneNumber);
        values.put(column, expiryTimestamp);
        // Passes false as the last flag, as updateCapabilityDbRow does.
        upsert(CONTACT + " = ?", new String[]{phoneNumber}, values, false);
    }
}
