package com.bravelin.rcsservice.database;

import com.bravelin.rcsservice.datamodels.database.BaseContentProvider;

/**
 * The tables that GSMAContentProvider serves, each under its own authority. The table name is the
 * URI path segment, and the public key is the column that single-row URIs filter on.
 */
public enum GsmaTable implements BaseContentProvider.Table {
    /**
     * GSMAContentProvider.getType switches on these ordinals, so keep the order as it is.
     */
    CAPABILITY(GSMAContentProvider.AUTHORITY_CAPABILITY, CapabilityTable.TABLE_NAME, CapabilityTable.publicKey()),
    CHAT_MESSAGE(GSMAContentProvider.AUTHORITY_CHAT, ChatMessageTable.TABLE_NAME, ChatMessageTable.publicKey()),
    CONFIGURATION(GSMAContentProvider.AUTHORITY_CONFIGURATION, ConfigurationTable.TABLE_NAME, ConfigurationTable.publicKey()),
    FILE_TRANSFER(GSMAContentProvider.AUTHORITY_FILE_TRANSFER, FileTransferTable.TABLE_NAME, FileTransferTable.publicKey()),
    GEOLOC_SHARE(GSMAContentProvider.AUTHORITY_GEOLOCATION, GeolocSharingTable.TABLE_NAME, GeolocSharingTable.publicKey()),
    GROUP_CHAT(GSMAContentProvider.AUTHORITY_CHAT, GroupChatTable.TABLE_NAME, GroupChatTable.publicKey()),
    GROUP_DELIVERY_INFO(GSMAContentProvider.AUTHORITY_GROUP_DELIVERY, GroupDeliveryInfoTable.TABLE_NAME, GroupDeliveryInfoTable.publicKey()),
    IMAGE_SHARE(GSMAContentProvider.AUTHORITY_IMAGE_SHARING, ImageShareTable.TABLE_NAME, ImageShareTable.publicKey()),
    BOT_MESSAGE(GSMAContentProvider.AUTHORITY_MAAP, BotMessageTable.TABLE_NAME, BotMessageTable.publicKey()),
    BOT_MESSAGE_PARTS(GSMAContentProvider.AUTHORITY_MAAP, BotMessagePartsTable.TABLE_NAME, BotMessagePartsTable.publicKey()),
    VIDEO_SHARE(GSMAContentProvider.AUTHORITY_VIDEO_SHARING, VideoShareTable.TABLE_NAME, VideoShareTable.publicKey());

    private final String mAuthority;
    private final String mTableName;
    private final String mPublicKey;

    GsmaTable(String authority, String tableName, String publicKey) {
        mAuthority = authority;
        mTableName = tableName;
        mPublicKey = publicKey;
    }

    @Override
    public String authority() {
        return mAuthority;
    }

    @Override
    public String tableName() {
        return mTableName;
    }

    @Override
    public String publicKey() {
        return mPublicKey;
    }
}
