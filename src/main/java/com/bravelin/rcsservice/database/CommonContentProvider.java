/*
 * Registers content URIs for a fixed set of RCS tables that all share a single authority, and
 * serves them from a database helper created in device protected storage. A static block builds a
 * list of URI formats, four per table, and registers each format with the matcher under its list
 * position. getQueryData turns that position back into the format and hands it to the base class.
 * The helper is created in onCreate, rebuilt lazily by getDatabaseHelper if it is missing, and
 * closed and cleared by shutdown.
 */
package com.bravelin.rcsservice.database;

import android.content.Context;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.bravelin.rcsservice.datamodels.database.BaseContentProvider;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.bravelin.rcsservice.datamodels.database.BaseContentProvider.Table;

public class CommonContentProvider extends BaseContentProvider {

    public static final String AUTHORITY_COMMON = "com.bravelin.rcsservice.database.contentprovider";
    private static final String TAG = "[DATB]";
    private static final int DB_VERSION = 1;
    /**
     * Match codes registered here are positions in sUriFormats, so a successful match can be used
     * directly as a list index.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final List<UriFormat> sUriFormats;

    private CommonDbHelper mDatabase;

    static {
        // Each table gets four formats, in this order: the whole table, a DISTINCT query, a single
        // row selected by the public key, and a DISTINCT single row. For example, "session/abc"
        // fills the "publicKey = ?" selection with "abc".
        final List<UriFormat> uriFormats = new ArrayList<UriFormat>();
        for (CommonContentProvider.Table table : CommonContentProvider.Table.values()) {
            uriFormats.add(new UriFormat(table, table.tableName(), null));
            uriFormats.add(new UriFormat(table, table.tableName() + "/DISTINCT", null));
            uriFormats.add(new UriFormat(table, table.tableName() + "/*",
                    table.publicKey() + " = ?"));
            uriFormats.add(new UriFormat(table, table.tableName() + "/DISTINCT/*",
                    table.publicKey() + " = ?"));
        }
        // The list is made unmodifiable because the matcher codes depend on every entry keeping
        // its position.
        sUriFormats = Collections.unmodifiableList(uriFormats);

        for (int i = 0; i < sUriFormats.size(); i++) {
            final UriFormat uriFormat = sUriFormats.get(i);
            // Code i is the list position. With four formats per table, the table at position 2
            // registers codes 8 to 11.
            sUriMatcher.addURI(uriFormat.table().authority(), uriFormat.path(),
                    i);
        }
    }

    public CommonContentProvider() {
    }

    @Override
    public boolean onCreate() {
        SLogger.dbg(TAG, -1, "onCreate CommonContentProvider");

        boolean rtn = true;
        try {
            // Without a context no helper is created, so mDatabase stays null and onCreate reports
            // false.
            if (getContext() != null) {
                // DB objects shall be created within device protected storage
                mDatabase = createNewCommonDbHelper(getContext().createDeviceProtectedStorageContext(), 0,
                        null, DB_VERSION);
            } else {
                SLogger.err(TAG, -1, "onCreate, Context is null", LoggerTopic.ABNORMAL_EVENT);
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            SLogger.err(TAG, -1, "onCreate, SQLiteCantOpenDatabaseException", LoggerTopic.ABNORMAL_EVENT);
        } catch (Exception e) {
            SLogger.err(TAG, -1, "onCreate, undefined exception", LoggerTopic.ABNORMAL_EVENT);
        }
        // A null context or any caught exception leaves mDatabase null, which turns the result
        // into false. The exceptions are logged and not rethrown.
        rtn = (mDatabase == null) ? false : rtn;

        return rtn;
    }

    /**
     * Public and non-final, so a subclass can override it to supply a different helper without
     * changing onCreate.
     */
    public CommonDbHelper createNewCommonDbHelper(Context context, int slotId, SQLiteDatabase.CursorFactory factory, int version) {
        return new CommonDbHelper(context, slotId, factory, version);
    }


    @Override
    public QueryData getQueryData(Uri uri) {
        QueryData rtn = null;
        // An unregistered URI makes match return NO_MATCH, and the else branch turns that into an
        // IllegalArgumentException instead of a null result.
        int match = sUriMatcher.match(uri);
        if (match != UriMatcher.NO_MATCH) {
            UriFormat uriFormat = sUriFormats.get(match);
            rtn = queryDataFrom(uriFormat, uri);
        } else {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return rtn;
    }

    @Override
    public SQLiteOpenHelper getDatabaseHelper() {
        // Rebuilds the helper when onCreate failed or shutdown cleared it. This path passes slot
        // id -1, while onCreate passes 0.
        if (mDatabase == null) {
            SLogger.dbg(TAG, -1, "database helper is not ready. re-initializing..");
            if (getContext() != null) {
                mDatabase = new CommonDbHelper(getContext().createDeviceProtectedStorageContext(), -1,
                        null, DB_VERSION);
            }else {
                SLogger.err(TAG, -1, "Context is null");
            }
        }
        return mDatabase;
    }

    @Override
    public String getType(Uri uri) {
        SLogger.dbg(TAG, mSlotId, "getType: " + getClass().getSimpleName());
        // Gives no MIME type for any URI in this provider.
        return null;
    }

    @Override
    public void shutdown() {
        if (mDatabase != null) {
            mDatabase.close();
            // Clearing the field lets a later getDatabaseHelper call create a fresh helper.
            mDatabase = null;
        }
    }

    /**
     * Every constant uses the same authority string as AUTHORITY_COMMON. The public key comes from
     * the matching table class and becomes the column in the single-row selection.
     */
    public enum Table implements BaseContentProvider.Table {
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

        Table(String authority, String tableName, String publicKey) {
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
}
