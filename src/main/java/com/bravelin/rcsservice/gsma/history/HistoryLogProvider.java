/*
 * Read-only content provider that presents one history log by unioning rows from several member
 * tables attached to a single SQLite session. Members are the four built-in RCS tables (group
 * chat, chat message, file transfer, bot message) plus any database registered later through
 * registerDatabase. Each registration records the database's canonical path as forbidden and has
 * QueryHelper build a sub-query from the member's column mapping. A query first attaches the
 * members it needs, recording each one's MAX(_id) through the member's own provider. It then wraps
 * the union in an outer SELECT with the caller's projection, selection and sort order. The member
 * map is static and shared by every instance; attach and unregister run under sHmdObject, and
 * insert, update and delete always throw.
 */
package com.bravelin.rcsservice.gsma.history;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bravelin.rcsservice.database.BotMessageTable;
import com.bravelin.rcsservice.database.ChatMessageTable;
import com.bravelin.rcsservice.database.FileTransferTable;
import com.bravelin.rcsservice.database.GroupChatTable;
import com.bravelin.rcsservice.database.GsmaDbHelper;
import com.bravelin.rcsservice.log.SLogger;

import java.io.File;
import java.io.IOException;
import java.security.ProviderException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * HistoryLog content provider
 */
public class HistoryLogProvider extends ContentProvider {

    public static final int MAX_ATTACHED_PROVIDERS = 20;

    /**
     * Canonical file paths that the public registerDatabase refuses: the protected GSMA database
     * path plus the path of every registered member, so one file cannot be registered under two
     * provider ids.
     */
    private final Set mForbiddenCanonicalPaths = new HashSet<>();
    /**
     * Owns the session that member databases are attached to; resetDatabaseHelper replaces it and
     * shutdown sets it to null.
     */
    private HistoryLogDatabaseHelper mOpenHelper = null;
    private Context mContext = null;
    /**
     * Set by a query once every registered member is attached, so later queries skip attaching;
     * every registration clears it so the next query checks again.
     */
    private boolean mAllDatabasesAttached = false;
    /**
     * Forwards a change from any internal member's provider as a change on HistoryLog.CONTENT_URI.
     */
    private ContentObserver mObserver = null;
    private static final String TAG = "[GSMA][HIST]";

    /**
     * No assignment to this field appears in this class; the value it holds at construction goes
     * to QueryHelper, to every member and to the log calls.
     */
    int mSlotId;
    protected final QueryHelper mQueryHelper = new QueryHelper(mSlotId);
    /**
     * Provider id to HistoryMemberDatabase; static, so every instance of this provider in the
     * process shares it, and reset and shutdown clear it for all of them.
     */
    static SparseArray mHistoryMemberDatabases = new SparseArray();
    /**
     * Static lock matching the static member map; attach and unregister take it.
     */
    private static final Object sHmdObject = new Object();

    /**
     * Columns selected when query is called with a null projection; each member mapping translates
     * some of these names to its own table's columns.
     */
    public static final String[] FULL_PROJECTION = new String[] {
            "_id", "provider_id", "id",
            "mime_type", "direction", "contact",
            "timestamp", "timestamp_sent", "timestamp_delivered",
            "timestamp_displayed", "status", "reason_code",
            "read_status", "chat_id",
            "content", "fileicon", "fileicon_mime_type",
            "filename", "filesize", "transferred",
            "duration", "disposition", "ext_protocol"
    };

    public static final String TYPE_DIRECTORY = "vnd.android.cursor.dir/history";

    // UriMatcher stuff
    public static final int HISTORY = 1;
    public static final int INTERNAL_HISTORY = 2;

    /**
     * Maps the two history URIs to HISTORY and INTERNAL_HISTORY; any other URI gives NO_MATCH,
     * which getType rejects.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // UriMatcher expects the path without its leading '/', which substring(1) removes from
        // getPath().
        sUriMatcher.addURI(HistoryLog.CONTENT_URI.getAuthority(),
                            HistoryLog.CONTENT_URI.getPath().substring(1),
                            HISTORY);
        sUriMatcher.addURI(HistoryLogData.CONTENT_URI.getAuthority(),
                            HistoryLogData.CONTENT_URI.getPath().substring(1),
                            INTERNAL_HISTORY);
    }

    /**
     * Single-column projection sent to a member's own provider to learn its largest _id before the
     * member is attached.
     */
    private static final String MAX_PROJECTION = "MAX(_id)";

    /**
     * Ids of the four built-in members; unregisterDatabaseByProviderId uses them to keep those
     * members' paths forbidden.
     */
    public static Set INTERNAL_MEMBER_IDS = getInternalMemberIds();

    @Override
    public boolean onCreate() {
        mContext = getContext();
        // The helper must exist before registerInternalProviders runs, which returns early when
        // mOpenHelper is null.
        mOpenHelper = createNewHistoryLogDatabaseHelper(mContext, mSlotId);
        // The Handler on the main Looper makes onChange run on the main thread.
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                SLogger.dbg("[GSMA][HIST]", Integer.valueOf(-1), "onChange");

                // After shutdown sets mOpenHelper to null, member changes are no longer forwarded.
                if (getContext() != null && getContext().getContentResolver() != null
                        && mOpenHelper != null) {
                    Uri uri = HistoryLog.CONTENT_URI;
                    getContext().getContentResolver().notifyChange(uri, null);
                }
            }
        };
        // The IOException comes from resolving canonical paths; onCreate cannot throw checked
        // exceptions, so it is rethrown unchecked.
        try {
            registerInternalProviders();
        } catch (IOException exception) {
            throw new IllegalStateException("Problem registering internal history providers!",
                    exception);
        }
        return true;
    }

    /**
     * Package-private factory; a subclass in this package can return a different helper for both
     * onCreate and resetDatabaseHelper.
     */
    HistoryLogDatabaseHelper createNewHistoryLogDatabaseHelper(Context context, int slotId) {
        return new HistoryLogDatabaseHelper(context, slotId);
    }

    /**
     * Needs onCreate to have stored the Context first. Members registered through the public
     * registerDatabase are dropped and must register again; only the internal ones come back.
     */
    public void resetDatabaseHelper() {
        SLogger.dbg("[GSMA][HIST]", Integer.valueOf(mSlotId),
                "resetDatabaseHelper");
        if (mContext == null) {
            SLogger.dbg("[GSMA][HIST]",Integer.valueOf(mSlotId),
                    "Context is not ready");
            return;
        }
        // Members are detached from the old session before it is closed.
        mOpenHelper.detachAll();
        mOpenHelper.close();
        // Clearing is required: registerInternalProviders returns at once while the shared map
        // still has entries.
        mHistoryMemberDatabases.clear();
        mOpenHelper = createNewHistoryLogDatabaseHelper(mContext, mSlotId);
        try {
            registerInternalProviders();
        } catch (IOException exception) {
            throw new IllegalStateException("Problem registering internal history providers!",
                    exception);
        }
    }

    @Override
    public String getType(Uri uri) {
        if (uri == null) {
            throw new IllegalArgumentException("URI is null");
        }
        int match = sUriMatcher.match(uri);
        switch(match) {
            case HISTORY:
            case INTERNAL_HISTORY:
                SLogger.dbg("[GSMA][HIST]", Integer.valueOf(mSlotId),
                                "getType: "+TYPE_DIRECTORY);
                return TYPE_DIRECTORY;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

   /*
    * Ensures a requested member is attached to current session.
    *
    * @param providerId - the provider for the requested member database
    */
    protected void ensureDatabaseAttached(int providerId){
        HistoryMemberDatabase db = (HistoryMemberDatabase) mHistoryMemberDatabases.get(providerId);
        synchronized(sHmdObject){
            // An unknown id is only logged, so a query naming an unregistered provider_id goes on
            // without attaching anything for it.
            if(db == null){
                SLogger.err("[GSMA][HIST]", Integer.valueOf(mSlotId),
                        "unable to get HistoryMemberDatabase, providerId: "+providerId);
                return;
            } else if(db.isAttached()) {
                SLogger.err("[GSMA][HIST]", Integer.valueOf(mSlotId),
                        "unable to attached to memberDatabase, providerId: "+providerId);
                return;
            }
            // Query the member's current max id before attaching its database.
            Cursor cursor = null;
            Uri contentProviderUri = db.getContentProviderUri();
            try {
                if(getContext() != null && getContext().getContentResolver() != null){
                    // The member's own provider answers MAX(_id); only the first row is read, and
                    // an empty cursor leaves the stored max id unchanged.
                    cursor = getContext().getContentResolver().query(contentProviderUri,
                            new String[] { MAX_PROJECTION }, null, null, null);
                    if (cursor == null){
                        throw new IllegalStateException("cursor is null");
                    }
                    if (cursor.moveToNext()) {
                        db.setMaxId(cursor.getLong(0));
                    }
                } else {
                    SLogger.err("[GSMA][HIST]", Integer.valueOf(mSlotId),
                            "Context or ContentResolver is null");
                }
            } catch (Exception e) {
                SLogger.err("[GSMA][HIST]", Integer.valueOf(-1), "Unhandled exception.", e);
            } finally {
                if(cursor != null){
                    cursor.close();
                }
            }
            mOpenHelper.attach(providerId);
        }
    }

   /*
    * Ensures that requested providers are attached to current session.
    *
    * @param providerIdList - A list with providerId:s
    */
    void ensureDatabasesAttached(List providerIdList) {
        // Once every member is attached, later calls return here without looking at the id list.
        if (!mAllDatabasesAttached) {
            int providerId;
            Iterator idI = providerIdList.iterator();
            while(idI.hasNext()){
                // Ids arrive as URI strings; a non-numeric value throws NumberFormatException out
                // of query.
                providerId = Integer.parseInt((String)idI.next());
                ensureDatabaseAttached(providerId);
            }
            // With no provider id the query is the union over every member.
            if (providerIdList.isEmpty()) {
                for (int i = 0; i < mHistoryMemberDatabases.size(); i++) {
                    ensureDatabaseAttached(mHistoryMemberDatabases.keyAt(i));
                }
            }
            // Set first, then cleared if any registered member is still unattached; a query naming
            // only some members therefore leaves it false and the next query checks again.
            mAllDatabasesAttached = true;
            for (int i = 0; i < mHistoryMemberDatabases.size(); i++) {
                HistoryMemberDatabase hmd =
                        (HistoryMemberDatabase) mHistoryMemberDatabases.valueAt(i);
                if (hmd != null && !hmd.isAttached()) {
                    SLogger.err("[GSMA][HIST]", Integer.valueOf(mSlotId),
                                hmd.getDatabaseName()+" couldn't attach!!");
                    mAllDatabasesAttached = false;
                    break;
                }
            }
        }
    }

   /*
    * Get current max id for an attached member.
    *
    * @param providerId - the provider for the requested member database
    * @return id
    */
    long getMaxId(int providerId){
        // Expects providerId to be registered; attaches the member if needed, which records its
        // max id, then returns the stored value.
        ensureDatabaseAttached(providerId);
        long id = ((HistoryMemberDatabase)mHistoryMemberDatabases.get(providerId)).getMaxId();
        SLogger.dbg("[GSMA][HIST]", Integer.valueOf(mSlotId), "getMaxId: "+id);
        return id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        // Returns every value of a repeated provider_id parameter, or an empty list when there is
        // none.
        List providerIdList = uri.getQueryParameters("provider_id");
        ensureDatabasesAttached(providerIdList);

        StringBuilder qb = new StringBuilder();
        qb.append("SELECT ");

        if(projection == null){
            SQLiteQueryBuilder.appendColumns(qb, FULL_PROJECTION);
        } else {
            SQLiteQueryBuilder.appendColumns(qb, projection);
        }


        // The selection and its arguments also go to QueryHelper when it builds the union.
        String unionQuery = mQueryHelper.generateUnionQuery(providerIdList, selectionArgs,
                selection);
        // Example: projection {"_id","contact"}, selection "direction=?" and sortOrder "timestamp
        // DESC" give SELECT _id, contact FROM (<union>) WHERE direction=? ORDER BY timestamp DESC.
        qb.append(" FROM (").append(unionQuery).append(')');

        if(!TextUtils.isEmpty(selection)){
            qb.append(" WHERE ").append(selection);
        }

        if (sortOrder != null){
            qb.append(" ORDER BY ").append(sortOrder);
        }

        String sql = qb.toString();
        // rawQuery binds selectionArgs to the '?' placeholders in the order they appear in the
        // finished SQL.
        Cursor cursor = executeReadQuery(sql, selectionArgs);
        if (cursor != null && getContext() != null) {
            // A cursor opened on HistoryLog.CONTENT_URI is told to requery when the observer
            // forwards a member change.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

   /*
    * Registers internal providers.
    */
    private void registerInternalProviders() throws IOException {

        // The map is static, so a second instance, or a second call, finds members already
        // registered and changes nothing.
        if(mHistoryMemberDatabases.size() > 0){
            SLogger.dbg("[GSMA][HIST]", Integer.valueOf(mSlotId),
                    "mHistoryMemberDatabases.size(): "+mHistoryMemberDatabases.size());
            return;
        } else if(mOpenHelper == null){
            SLogger.err("[GSMA][HIST]", Integer.valueOf(mSlotId),
                    "mOpenHelper is null");
            return;
        }
        // Reset mOpenHelper database info and detach all databases
        mOpenHelper.detachAll();
        // Old attachments are gone, so the next query must attach again.
        mAllDatabasesAttached = false;
        // Reset our data struct
        mQueryHelper.clear();
        mForbiddenCanonicalPaths.clear();
        mHistoryMemberDatabases.clear();

        // Without a Context no member is registered and the map stays empty.
        if (getContext() == null){
            return;
        }
        // Internal databases may not be registered as external members
        Set protectedInternalDatabases = getProtectedInternalDatabases();
        String canonicalPath;
        Iterator iter = protectedInternalDatabases.iterator();
        while (iter.hasNext()) {
            Uri databaseUri = Uri.fromFile(getContext().getDatabasePath((String) iter.next()));
            if(databaseUri != null){
                canonicalPath = getCanonicalUri(databaseUri);
                mForbiddenCanonicalPaths.add(canonicalPath);
            } else {
                SLogger.err("[GSMA][HIST]", Integer.valueOf(mSlotId),
                        "databaseUri is null");
            }
        }

        // Register internal members and observe their content changes.
        getContext().getContentResolver().unregisterContentObserver(mObserver);
        for (Iterator emI = getInternalMembers().iterator(); emI.hasNext();) {
            HistoryMemberDatabase hmd = (HistoryMemberDatabase) emI.next();
            // Internal members are built with a database name but no URI; the URI is filled in
            // here so registerDatabase can resolve its canonical path.
            hmd.setDatabaseUri(Uri.fromFile(getContext().getDatabasePath(hmd.getDatabaseName())));
            // notifyForDescendants is true, so changes on child URIs of each member's content URI
            // also reach the observer.
            getContext().getContentResolver().registerContentObserver(hmd.getContentProviderUri(),
                    true, mObserver);
            registerDatabase(hmd);
        }
    }


    /**
     * Canonical paths resolve "." and ".." and symbolic links, so "a/../b.db" and "b.db" in one
     * directory compare equal in the forbidden set.
     */
    String getCanonicalUri(Uri uri) throws IOException {
        return new File(uri.getPath()).getCanonicalPath();
    }

    Cursor executeReadQuery(String sqlQuery, String[] values) {
        // The union reads every member through the schemas attached to this one database.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        return db.rawQuery(sqlQuery, values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The provider is read-only; ProviderException is unchecked, so callers get a runtime
        // failure.
        throw new ProviderException("Operation not supported!");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new ProviderException("Operation not supported!");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new ProviderException("Operation not supported!");
    }

   /*
    * Registers an external member database under the given provider id.
    */
    public void registerDatabase(int providerId, Uri contentProviderUri, Uri databaseUri,
            String table, Map columnsMappings) throws IOException {
        // Verify that provider id hasn't been taken.
        if (mHistoryMemberDatabases.get(providerId) != null) {
            throw new IllegalArgumentException("Cannot register external database for"
                    + " already registered provider id " + providerId);
        }
        Objects.requireNonNull(databaseUri.getPath());
        String canonicalPath = new File(databaseUri.getPath()).getCanonicalPath();
        // Verify not to include forbidden database uris.
        if (mForbiddenCanonicalPaths.contains(canonicalPath)) {
            throw new IllegalArgumentException("Forbidden to add '" + databaseUri + "' as a"
                    + " history log member!");
        } else {
            // Register provider
            HistoryMemberDatabase hlm = new HistoryMemberDatabase(mSlotId, providerId,
                    contentProviderUri, null, databaseUri, table, columnsMappings);
            registerDatabase(hlm);
        }
    }

    private void registerDatabase(HistoryMemberDatabase hlm) throws IOException {
        // Registration is lazy: the member only goes in the map here and is attached by the next
        // query.
        mHistoryMemberDatabases.put(hlm.getProviderId(), hlm);
        // The new member is attached by the next query.
        mAllDatabasesAttached = false;
        Objects.requireNonNull(hlm.getDatabaseUri().getPath());
        String canonicalPath = new File(hlm.getDatabaseUri().getPath()).getCanonicalPath();
        // The member's own path becomes forbidden, so the same file cannot be registered again
        // under another id.
        mForbiddenCanonicalPaths.add(canonicalPath);
        // QueryHelper stores the member's sub-query under its provider id; query later combines
        // these into the union.
        mQueryHelper.generateSubQuery(hlm.getProviderId(),
                hlm.getColumnMapping(),
                hlm.getTableName());
    }

    /**
     * Removes the sub-query, detaches the member if attached and drops it from the map. For an
     * unknown id only clearProvider and remove run.
     */
    public void unregisterDatabaseByProviderId(int providerId) {
        SLogger.dbg("[GSMA][HIST]", Integer.valueOf(mSlotId),
                "unregisterDatabaseByProviderId, providerId: "+providerId);
        HistoryMemberDatabase hmd = (HistoryMemberDatabase)mHistoryMemberDatabases.get(providerId);
        synchronized(sHmdObject){
            mQueryHelper.clearProvider(providerId);
            if(hmd != null && hmd.isAttached()){
                mOpenHelper.detach(providerId);
            }
            mHistoryMemberDatabases.remove(providerId);
            // An extra member's database may be registered again; the internal ones stay forbidden.
            if (hmd != null && !INTERNAL_MEMBER_IDS.contains(providerId)) {
                try {
                    mForbiddenCanonicalPaths.remove(getCanonicalUri(hmd.getDatabaseUri()));
                } catch (IOException exception) {
                    SLogger.err("[GSMA][HIST]", Integer.valueOf(mSlotId), exception);
                }
            }
        }
    }

    /**
     * Only this slot's GSMA database is protected.
     */
    private Set getProtectedInternalDatabases() {
        Set databases = new HashSet();
        databases.add(GsmaDbHelper.getDataBaseName(mContext, mSlotId));
        return databases;
    }

    private static Set getInternalMemberIds() {
        Set ids = new HashSet();
        ids.add(GroupChatTable.HISTORYLOG_MEMBER_ID);
        ids.add(ChatMessageTable.HISTORYLOG_MEMBER_ID);
        ids.add(FileTransferTable.HISTORYLOG_MEMBER_ID);
        ids.add(BotMessageTable.HISTORYLOG_MEMBER_ID);
        return ids;
    }

    /**
     * All four built-in members live in this slot's GSMA database, each with its own table,
     * content URI and mapping.
     */
    private Set getInternalMembers() {
        Set members = new HashSet();
        members.add(new HistoryMemberDatabase(mSlotId, GroupChatTable.HISTORYLOG_MEMBER_ID,
                GroupChatTable.GROUPCHAT_CONTENT_URI,
                GsmaDbHelper.getDataBaseName(mContext, mSlotId),
                null,
                "groupchat",
                HistoryLogProvider.getGroupChatProviderColumnMapping()));
        members.add(new HistoryMemberDatabase(mSlotId, ChatMessageTable.HISTORYLOG_MEMBER_ID,
                ChatMessageTable.MESSAGE_CONTENT_URI,
                GsmaDbHelper.getDataBaseName(mContext, mSlotId),
                null,
                "chatmessage",
                HistoryLogProvider.getChatMessageProviderColumnMapping()));
        members.add(new HistoryMemberDatabase(mSlotId, FileTransferTable.HISTORYLOG_MEMBER_ID,
                FileTransferTable.FILETRANSFER_CONTENT_URI,
                GsmaDbHelper.getDataBaseName(mContext, mSlotId),
                null,
                "filetransfer",
                HistoryLogProvider.getFileTransferProviderColumnMapping()));
        members.add(new HistoryMemberDatabase(mSlotId, BotMessageTable.HISTORYLOG_MEMBER_ID,
                BotMessageTable.MESSAGE_CONTENT_URI,
                GsmaDbHelper.getDataBaseName(mContext, mSlotId),
                null,
                "botmessage",
                HistoryLogProvider.getChatbotMessageProviderColumnMapping()));
        return members;
    }

    /**
     * Keys are history log columns and values are group chat columns: contact comes from
     * participants, status from state, content from subject; the provider_id entry holds
     * "groupchat".
     */
    private static Map getGroupChatProviderColumnMapping() {
        Map groupChatTranslator = new HashMap();

        groupChatTranslator.put("provider_id", "groupchat");
        groupChatTranslator.put("_id", "_id");
        groupChatTranslator.put("chat_id", "chat_id");
        groupChatTranslator.put("direction", "direction");
        groupChatTranslator.put("contact", "participants");
        groupChatTranslator.put("timestamp", "timestamp");
        groupChatTranslator.put("status", "state");
        groupChatTranslator.put("reason_code", "reason_code");
        groupChatTranslator.put("content", "subject");

        return groupChatTranslator;
    }

    /**
     * id comes from msg_id. expired_delivery is not in FULL_PROJECTION, so a null projection does
     * not return it.
     */
    private static Map getChatMessageProviderColumnMapping() {
        Map chatMessageTranslator = new HashMap();

        chatMessageTranslator.put("provider_id", "chatmessage");
        chatMessageTranslator.put("_id", "_id");
        chatMessageTranslator.put("id", "msg_id");
        chatMessageTranslator.put("mime_type", "mime_type");
        chatMessageTranslator.put("direction", "direction");
        chatMessageTranslator.put("contact", "contact");
        chatMessageTranslator.put("timestamp", "timestamp");
        chatMessageTranslator.put("timestamp_sent", "timestamp_sent");
        chatMessageTranslator.put("timestamp_delivered",
                "timestamp_delivered");
        chatMessageTranslator.put("timestamp_displayed",
               "timestamp_displayed");
        chatMessageTranslator.put("expired_delivery",
                "expired_delivery");
        chatMessageTranslator.put("status", "status");
        chatMessageTranslator.put("reason_code", "reason_code");
        chatMessageTranslator.put("read_status", "read_status");
        chatMessageTranslator.put("chat_id", "chat_id");
        chatMessageTranslator.put("content", "content");
        chatMessageTranslator.put("ext_protocol",
               "ext_protocol");

        return chatMessageTranslator;
    }

    /**
     * Same columns as the chat message mapping, with "botmessage" as the provider_id entry.
     */
    private static Map getChatbotMessageProviderColumnMapping() {
        Map messageTranslator = new HashMap();

        messageTranslator.put("provider_id", "botmessage");
        messageTranslator.put("_id", "_id");
        messageTranslator.put("id", "msg_id");
        messageTranslator.put("mime_type", "mime_type");
        messageTranslator.put("direction", "direction");
        messageTranslator.put("contact", "contact");
        messageTranslator.put("timestamp", "timestamp");
        messageTranslator.put("timestamp_sent", "timestamp_sent");
        messageTranslator.put("timestamp_delivered",
                "timestamp_delivered");
        messageTranslator.put("timestamp_displayed",
                "timestamp_displayed");
        messageTranslator.put("expired_delivery",
                "expired_delivery");
        messageTranslator.put("status", "status");
        messageTranslator.put("reason_code", "reason_code");
        messageTranslator.put("read_status", "read_status");
        messageTranslator.put("chat_id", "chat_id");
        messageTranslator.put("content", "content");
        messageTranslator.put("ext_protocol",
                "ext_protocol");

        return messageTranslator;
    }

    /**
     * id comes from ft_id, status from state and content from file. This is the only mapping for
     * fileicon, filename, filesize, transferred and disposition; no mapping here lists
     * fileicon_mime_type or duration.
     */
    private static Map getFileTransferProviderColumnMapping() {
        Map fileTransferTranslator = new HashMap();

        fileTransferTranslator.put("provider_id", "filetransfer");
        fileTransferTranslator.put("_id", "_id");
        fileTransferTranslator.put("id", "ft_id");
        fileTransferTranslator.put("mime_type", "mime_type");
        fileTransferTranslator.put("direction", "direction");
        fileTransferTranslator.put("contact", "contact");
        fileTransferTranslator.put("timestamp", "timestamp");
        fileTransferTranslator.put("timestamp_sent", "timestamp_sent");
        fileTransferTranslator.put("timestamp_delivered",
                "timestamp_delivered");
        fileTransferTranslator.put("timestamp_displayed" ,
                "timestamp_displayed");
        fileTransferTranslator.put("expired_delivery", "expired_delivery");
        fileTransferTranslator.put("status", "state");
        fileTransferTranslator.put("reason_code", "reason_code");
        fileTransferTranslator.put("read_status", "read_status");
        fileTransferTranslator.put("chat_id", "chat_id");
        fileTransferTranslator.put("content", "file");
        fileTransferTranslator.put("fileicon", "fileicon");
        fileTransferTranslator.put("filename", "filename");
        fileTransferTranslator.put("filesize", "filesize");
        fileTransferTranslator.put("transferred", "transferred");
        fileTransferTranslator.put("disposition", "disposition");
        fileTransferTranslator.put("ext_protocol", "ext_protocol");
        return fileTransferTranslator;
    }

    private static Map getImageSharingProviderColumnMapping() {
        return new HashMap();
    }

    private static Map getVideoSharingProviderColumnMapping() {
        return new HashMap();
    }

    private static Map getGeolocSharingProviderColumnMapping() {
        return new HashMap();
    }

    /**
     * Clearing the static map lets a later registerInternalProviders register the internal members
     * again instead of returning early.
     */
    @Override
    public void shutdown() {

        if (mOpenHelper != null) {
            mOpenHelper.detachAll();
            mOpenHelper.close();
        }
        if (mObserver != null && getContext() != null) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
        }
        mOpenHelper = null;
        mHistoryMemberDatabases.clear();
    }
}
