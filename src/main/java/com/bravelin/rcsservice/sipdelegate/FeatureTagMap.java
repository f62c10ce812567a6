/*
 * Assigns each capability bit of the RCS bitmask a feature tag string and looks entries up in
 * either direction. Each value is a single bit. Entries with a null type reserve a bit that has no
 * tag, and some bits, such as 0x2000, have no entry at all. Both lookups scan values() in
 * declaration order and return the first match, falling back to RCSC_UNKNOWN, so declaration order
 * decides which entry wins when two share a tag.
 */
package com.bravelin.rcsservice.sipdelegate;

public enum FeatureTagMap {

    /**
     * Value 0 with a null type: the fallback for both lookups, and the result of getEnumByLong(0).
     */
    RCSC_UNKNOWN(0x0, null),

    RCSC_CAP_STANDALONE_MSG(0x1,
            com.bravelin.rcsservice.datamodels.useragent.FeatureTag.OMA_CPM_LARGE_PAGER_MODE_CPM_MESSAGE.getCompleteTag()),

    RCSC_CAP_CHAT(0x2,
            com.bravelin.rcsservice.datamodels.useragent.FeatureTag.OMA_CPM_CHAT.getCompleteTag()),

    RCSC_GROUP_CHAT_SF(0x4,
            com.bravelin.rcsservice.datamodels.useragent.FeatureTag.FULL_STORE_AND_FORWARD_GROUP_CHAT.getCompleteTag()),

    RCSC_CAP_FILE_TRANSFER(0x8,
            com.bravelin.rcsservice.datamodels.useragent.FeatureTag.OMA_CPM_FILETRANSFER.getCompleteTag()),

    RCSC_CAP_FILE_TRANSFER_THUMB(0x10,
            com.bravelin.rcsservice.datamodels.useragent.FeatureTag.FILETRANSFER_THUMBNAIL.getCompleteTag()),

    RCSC_CAP_FILE_TRANSFER_SF(0x20,
            com.bravelin.rcsservice.datamodels.useragent.FeatureTag.FILETRANSFER_STORE_AND_FORWARD.getCompleteTag()),

    RCSC_CAP_FILE_TRANSFER_HTTP(0x40,
            com.bravelin.rcsservice.datamodels.useragent.FeatureTag.FILETRANSFER_VIA_HTTP.getCompleteTag()),

    RCSC_IMAGE_SHARE(0x80,
            com.bravelin.rcsservice.datamodels.useragent.FeatureTag.IMAGE_SHARE.getCompleteTag()),

    RCSC_VIDEO_SHARE_NOVIDCAL(0x100,
            com.bravelin.rcsservice.datamodels.useragent.FeatureTag.VIDEO_SHARE.getCompleteTag()),

    /**
     * Null-typed entries like this one are never returned by a name lookup, and their bits are
     * dropped when a mask is decoded.
     */
    RCSC_CAP_BI_DIRECTIONAL_VIDEO_SHARE(0x200, null),

    RCSC_CAP_UNI_DIRECTIONAL_VIDEO_SHARE(0x400, null),

    RCSC_CAP_SOCIAL_PRESENCE(0x800,
            com.bravelin.rcsservice.datamodels.useragent.FeatureTag.SOCIAL_PRESENCE_INFORMATION.getCompleteTag()),

    RCSC_CAP_DISC_VIA_PRESENCE(0x1000, null),

    RCSC_CAP_IP_VOICE_CALL_RCS(0x4000,
            com.bravelin.rcsservice.datamodels.useragent.FeatureTag.RCS_IP_CALL.getCompleteTag()),

    /**
     * Shares the IP call tag with 0x4000, and a name lookup returns the earlier 0x4000 entry, so
     * this bit is reached only from a mask.
     */
    RCSC_CAP_VIDEO_CALL_RCS(0x10000,
            com.bravelin.rcsservice.datamodels.useragent.FeatureTag.RCS_IP_CALL.getCompleteTag()),

    RCSC_CAP_IP_VIDEO_CALL_RCS_NOREM(0x20000,
            com.bravelin.rcsservice.datamodels.useragent.FeatureTag.RCS_IP_VIDEO_CALL_ONLY.getCompleteTag()),

    RCSC_CAP_GEOLOCATION_PULL(0x40000,
            com.bravelin.rcsservice.datamodels.useragent.FeatureTag.GEOLOCATION_PULL.getCompleteTag()),

    RCSC_CAP_GEOLOCATION_PULL_FT(0x80000,
            com.bravelin.rcsservice.datamodels.useragent.FeatureTag.GEOLOCATION_PULL_USING_FILETRANSFER.getCompleteTag()),

    RCSC_CAP_GEOLOCATION_PUSH(0x100000,
            com.bravelin.rcsservice.datamodels.useragent.FeatureTag.GEOLOCATION_PUSH.getCompleteTag()),

    RCSC_CAP_GEOLOCATION_PULL_SMS(0x200000,
            com.bravelin.rcsservice.datamodels.useragent.FeatureTag.GEOLOCATION_PUSH_VIA_SMS.getCompleteTag()),

    RCSC_CAP_BURN_AFTER_READ(0x400000, null),

    RCSC_CAP_GROUP_MANAGE(0x800000, null),

    RCSC_CAP_EMOTICON_STORE(0x1000000, null),

    RCSC_CAP_PUBLICMSG(0x2000000, null),

    RCSC_CAP_CLOUDFILESHARING(0x4000000, null),

    RCSC_CAP_USER_OFFLINE(0x8000000, null),

    RCSC_CAP_MULTI_DEVICE(0x10000000, null),

    RCSC_CAP_SESS_CHAT_BOT(0x20000000,
            com.bravelin.rcsservice.datamodels.useragent.FeatureTag.CHATBOT_COMMUNICATION_USING_SESSION.getCompleteTag()),

    RCSC_CAP_SA_CHAT_BOT(0x40000000,
            com.bravelin.rcsservice.datamodels.useragent.FeatureTag.CHATBOT_COMMUNICATION_USING_STANDALONE_MESSAGING.getCompleteTag()),

    /**
     * Bit 31 carries no tag; FeatureTagBitmask reads bits 32 and above only when this bit is set.
     */
    RCSC_CAP_MASK64BIT_EXTENDED(0x80000000L, null),

    /**
     * Values from here on lie above 32 bits and need long literals; 0x200000000 has no entry.
     */
    RCSC_EXT_CAP_COMPOSE_SESSION(0x100000000L,
            com.bravelin.rcsservice.datamodels.useragent.FeatureTag.CALL_COMPOSER_VIA_ENRICHED_CALLING_SESSION.getCompleteTag()),

    RCSC_EXT_CAP_POST_CALL(0x400000000L,
            com.bravelin.rcsservice.datamodels.useragent.FeatureTag.POST_CALL.getCompleteTag()),

    RCSC_EXT_CAP_SHAREDMAP(0x800000000L,
            com.bravelin.rcsservice.datamodels.useragent.FeatureTag.SHARED_MAP.getCompleteTag()),

    RCSC_EXT_CAP_SHAREDSKETCH(0x1000000000L,
            com.bravelin.rcsservice.datamodels.useragent.FeatureTag.SHARED_SKETCH.getCompleteTag()),

    RCSC_EXT_CAP_FILE_TRANSFER_SMS(0x2000000000L,
            com.bravelin.rcsservice.datamodels.useragent.FeatureTag.FILETRANSFER_VIA_SMS.getCompleteTag()),

    /**
     * Bit 38; FeatureTagBitmask reads the eight bits above it, 39 to 46, as a chatbot version byte
     * rather than as tags.
     */
    RCSC_EXT_CAP_CHATBOT_VERSION_SUPPORT(0x4000000000L,
            com.bravelin.rcsservice.datamodels.useragent.FeatureTag.CHATBOT_VERSION_SUPPORT.getCompleteTag());

    private final long mValue;
    private final String mType;

    FeatureTagMap(long value, String type) {
        mValue = value;
        mType = type;
    }

    public long getValue() {
        return mValue;
    }

    public String getType() {
        return mType;
    }

    public static FeatureTagMap getEnumByLong(long value) {
        FeatureTagMap result = RCSC_UNKNOWN;
        for (FeatureTagMap e : FeatureTagMap.values()) {
            // Compares exactly, so a mask with several bits matches nothing and returns
            // RCSC_UNKNOWN.
            if (e.mValue == value) {
                result = e;
                break;
            }
        }
        return result;
    }

    public static FeatureTagMap getEnumByFeatureTagName(String tag) {
        FeatureTagMap result = RCSC_UNKNOWN;
        for (FeatureTagMap e : FeatureTagMap.values()) {
            // Entries with a null type are skipped, and a null tag equals no type, so a null
            // argument returns RCSC_UNKNOWN.
            if (e.mType != null && e.mType.equals(tag)) {
                result = e;
                break;
            }
        }
        return result;
    }
}
