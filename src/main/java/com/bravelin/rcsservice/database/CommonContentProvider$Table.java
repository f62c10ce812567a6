package com.bravelin.rcsservice.database;

import com.bravelin.rcsservice.datamodels.database.BaseContentProvider$Table;

/**
 * Every constant shares one authority. The table name is the URI path segment, and the public key
 * is the column that single-row URIs filter on.
 */
public enum CommonContentProvider$Table implements BaseContentProvider$Table {
    /**
     * Declaration order sets the UriMatcher codes in CommonContentProvider, so add new constants
     * at the end only.
     */
    MAIN_CONFIG("com.bravelin.rcsservice.database.contentprovider", "rcsconfigmain", RcsConfigMainTable.publicKey()),
    SESSION("com.bravelin.rcsservice.database.contentprovider", "session", RcsSessionTable.publicKey()),
    MESSAGE("com.bravelin.rcsservice.database.contentprovider", "message", RcsMessageTable.publicKey()),
    PARTICIPANT("com.bravelin.rcsservice.database.contentprovider", "participant", RcsParticipantTable.publicKey()),
    MSRP_IMDN("com.bravelin.rcsservice.database.contentprovider", "msrpImdn", RcsMsrpImdnTable.publicKey()),
    FILE_DETAILS("com.bravelin.rcsservice.database.contentprovider", "FileDetails", RcsFileTransferTable.publicKey()),
    BLOCKED("com.bravelin.rcsservice.database.contentprovider", "blocked", RcsBlockedTable.publicKey()),
    BOT_SEARCH_TABLE("com.bravelin.rcsservice.database.contentprovider", "botsearchtable", BotSearchTable.publicKey()),
    BOT_TABLE("com.bravelin.rcsservice.database.contentprovider", "bot", BotTable.publicKey()),
    LOCAL_BLACKLISTED_CHATBOT_TABLE("com.bravelin.rcsservice.database.contentprovider", "localblacklistedchatbot", LocalBlacklistedChatbotTable.publicKey()),
    SPECIFIC_BOT_TABLE("com.bravelin.rcsservice.database.contentprovider", "specificDirectorySearchTable", SpecificDirectorySearchTable.publicKey()),
    REGISTRATION_INFO_TABLE("com.bravelin.rcsservice.database.contentprovider", "registrationinfo", RegistrationInfoTable.publicKey());
    
    private final String mCommonContentProviderAuthority;
    private final String mCommonContentProviderPublicKey;
    private final String mCommonContentProviderTableName;

    /**
     * The argument order is authority, table name, public key. Swapping the last two would make
     * URIs match on the key name.
     */
    CommonContentProvider$Table(String authority, String tableName, String publicKey) {
        this.mCommonContentProviderAuthority = authority;
        this.mCommonContentProviderTableName = tableName;
        this.mCommonContentProviderPublicKey = publicKey;
    }

    @Override
    public String authority() {
        return this.mCommonContentProviderAuthority;
    }

    @Override
    public String tableName() {
        return this.mCommonContentProviderTableName;
    }

    @Override
    public String publicKey() {
        return this.mCommonContentProviderPublicKey;
    }
}
