/*
 * Robolectric tests for the history log content provider. It merges rows from the chat, file
 * transfer and chatbot tables, and from extra members registered through IHistoryService, into one
 * timestamp-ordered result. The provider_id query parameters select which members take part.
 * queryHistory flattens each result row to "providerId:id:content", so one list equality checks
 * both membership and order. bindHistoryService reaches the service only through a proxy, so calls
 * are marshalled through parcels as for a separate client app. State shared across tests lives in
 * RcsHost and in the static HistoryLogProvider.mHistoryMemberDatabases; both are cleared around
 * every test.
 */
package com.bravelin.rcsservice.gsma.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.bravelin.rcsservice.database.BotMessageTable;
import com.bravelin.rcsservice.database.ChatMessageTable;
import com.bravelin.rcsservice.database.FileTransferTable;
import com.bravelin.rcsservice.database.GroupChatTable;
import com.bravelin.rcsservice.ShannonRcsService;
import com.bravelin.rcsservice.connection.msrp.MsrpSessionTest;
import com.bravelin.rcsservice.datamodels.types.session.FtType;
import com.bravelin.rcsservice.datamodels.types.session.SingleChatMode;
import com.bravelin.rcsservice.datamodels.types.settings.UserPreferredMode;
import com.bravelin.rcsservice.filetransfer.FtTestHost;
import com.bravelin.rcsservice.registration.RegistrationTest;
import com.garvivan.services.rcs.chat.IChatService;
import com.garvivan.services.rcs.contact.ContactId;
import com.garvivan.services.rcs.filetransfer.IFileTransferService;
import com.garvivan.services.rcs.history.IHistoryService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.ftserver.FtContentServer;
import stubs.host.RcsHost;
import stubs.modem.ChatSessionAnswers;
import stubs.modem.SipDelegateAnswers;
import stubs.modem.StandInModem;
import stubs.msrp.MsrpPeer;

/**
 * The history log over the GSMA tables, its extra members through IHistoryService, and a client
 * app reading a GSMA table through its content URI.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryLogTest {
    /**
     * Slot index passed to every table and to the service; the service database file name is
     * derived from it through GsmaDbHelper.getDataBaseName.
     */
    private static final int SLOT = 0;
    /**
     * Provider id for the extra member; it must not clash with the internal member ids 1, 2 and 3
     * that the tests below query by number. The createUniqueId test also uses the next id above
     * it.
     */
    private static final int EXTRA_PROVIDER_ID = 10;

    private Context mContext;

    @Before
    public void setUp() {
        // Resetting before the test as well means leftovers from another test class cannot leak
        // into this one.
        RcsHost.reset();
        mContext = RuntimeEnvironment.getApplication();
    }

    /**
     * The tables and the history log members are cached in static fields, which outlive the
     * application of one test.
     */
    @After
    public void tearDown() {
        RcsHost.reset();
        // Without this, a member registered under EXTRA_PROVIDER_ID in one test would still be
        // attached when the next test queries, and the expected row lists would gain a note row.
        HistoryLogProvider.mHistoryMemberDatabases.clear();
    }

    /**
     * Returns an IHistoryService proxy backed by a real HistoryServiceImpl for SLOT; each call
     * goes through transact on the wrapping Binder below.
     */
    private IHistoryService bindHistoryService() {
        // As ShannonRcsService.onBind hands it out for the IHistoryService action.
        final IBinder service = new HistoryServiceImpl(mContext, SLOT);
        // A client app in another process holds the binder without its local interface, so its
        // calls go through the proxy and the parcels.
        IBinder remote = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // A null local interface makes Stub.asInterface build a proxy rather than hand
                // back the implementation, so the Uri and Map arguments are written to and read
                // from a Parcel.
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                // Passes the marshalled call straight to the implementation's transact, whose
                // onTransact unpacks and dispatches it.
                return service.transact(code, data, reply, flags);
            }
        };
        return IHistoryService.Stub.asInterface(remote);
    }

    /**
     * chat_id and contact are set to the same value, so each contact is its own chat; only
     * timestamp and content differ between rows in these tests.
     */
    private static ContentValues row(String contact, long timestamp, String content) {
        ContentValues values = new ContentValues();
        values.put("chat_id", contact);
        values.put("contact", contact);
        values.put("timestamp", timestamp);
        values.put("direction", 1);
        values.put("content", content);
        values.put("mime_type", "text/plain");
        return values;
    }

    /**
     * Each id becomes its own repeated provider_id parameter; with no ids the URI carries no
     * parameter. Rows come back sorted by timestamp, not by the order in which ids were passed.
     */
    private List<String> queryHistory(int... providerIds) {
        Uri.Builder builder = HistoryLog.CONTENT_URI.buildUpon();
        for (int providerId : providerIds) {
            builder.appendQueryParameter("provider_id", String.valueOf(providerId));
        }
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = mContext.getContentResolver().query(builder.build(), null, null, null,
                "timestamp ASC")) {
            while (cursor.moveToNext()) {
                // One entry per row in the form providerId:id:content, so a failing list
                // comparison shows the member, the key and the text together.
                rows.add(cursor.getInt(cursor.getColumnIndexOrThrow("provider_id")) + ":"
                        + cursor.getString(cursor.getColumnIndexOrThrow("id")) + ":"
                        + cursor.getString(cursor.getColumnIndexOrThrow("content")));
            }
        }
        return rows;
    }

    /**
     * Timestamps are chosen out of member order: file transfer 1000, chatbot 2000, chat 3000. A
     * correct time sort therefore reverses the chat-first order in which the members are asked
     * for.
     */
    private void writeMessageTables() {
        ChatMessageTable.getInstance(mContext, SLOT)
                .insertMessageSyncData("msg-1", row("+15550001", 3000, "hello"));
        ContentValues ft = row("+15550002", 1000, "file:///sdcard/a.jpg");
        // File transfer rows keep the URI in a file column rather than content; the first test
        // still expects it back under the history's content column.
        ft.remove("content");
        ft.put("file", "file:///sdcard/a.jpg");
        FileTransferTable.getInstance(mContext, SLOT).insertFileTransferSyncData("ft-1", ft);
        BotMessageTable.getInstance(mContext, SLOT)
                .insertChatbotMessageSyncData("bot-1", row("sip:bot@botplatform.example", 2000, "menu"));
    }

    @Test
    public void historyQueryJoinsChatFileTransferAndChatbotRowsInTheOrderAsked() {
        writeMessageTables();

        // Traced: ft-1 at 1000, then bot-1 at 2000, then msg-1 at 3000, even though the chat
        // member is listed first in the query.
        assertEquals(List.of(
                        FileTransferTable.HISTORYLOG_MEMBER_ID + ":ft-1:file:///sdcard/a.jpg",
                        BotMessageTable.HISTORYLOG_MEMBER_ID + ":bot-1:menu",
                        ChatMessageTable.HISTORYLOG_MEMBER_ID + ":msg-1:hello"),
                queryHistory(ChatMessageTable.HISTORYLOG_MEMBER_ID,
                        FileTransferTable.HISTORYLOG_MEMBER_ID, BotMessageTable.HISTORYLOG_MEMBER_ID));
        // Only the members asked for take part.
        assertEquals(List.of(ChatMessageTable.HISTORYLOG_MEMBER_ID + ":msg-1:hello"),
                queryHistory(ChatMessageTable.HISTORYLOG_MEMBER_ID));
    }

    /**
     * On a fresh install the user sends a message and a file to a contact, as the clients do
     * through the service's chat and file transfer binders; the history over all members (no
     * provider_id) holds both.
     */
    @Test
    public void historyOverAllMembersHoldsTheSentMessageAndFile() throws Exception {
        Application app = (Application) mContext;
        FtContentServer server = new FtContentServer();
        MsrpPeer peer = new MsrpPeer();
        StandInModem modem = StandInModem.install(new SipDelegateAnswers(FtTestHost.ME),
                new ChatSessionAnswers(peer.getPath(), peer.getAddress(), peer.getPort()));
        ShannonRcsService service = RegistrationTest.startService(app);
        MsrpSessionTest.loadSim();
        MsrpSessionTest.registerOverWifi(app);
        // The loopback network thread runs until the finally block interrupts it.
        Thread network = MsrpSessionTest.announceWifiOnLoopback(app);
        try {
            FtTestHost.pointAtContentServer(app, server);
            // CPM single chat mode and HTTP file transfer are set before the binders are taken, so
            // both sends follow those modes.
            FtTestHost.setTestFeature(app, UserPreferredMode.SINGLE_CHAT_MODE,
                    String.valueOf(SingleChatMode.CPM_MODE.getInt()));
            FtTestHost.setTestFeature(app, UserPreferredMode.FT_TYPE,
                    String.valueOf(FtType.FT_HTTP.getInt()));
            IChatService chat = IChatService.Stub.asInterface(FtTestHost.fromClient(
                    service.onBind(new Intent(IChatService.class.getName()))));
            IFileTransferService ft = IFileTransferService.Stub.asInterface(FtTestHost.fromClient(
                    service.onBind(new Intent(IFileTransferService.class.getName()))));
            ContactId contact = new ContactId("+15550123");

            String msgId = chat.getOneToOneChat(contact).sendMessage("hello").getId();
            // Waits until the peer has received a frame containing the text, so the send has run
            // through the session before the history is read.
            FtTestHost.runUntil(() -> peer.received().stream()
                    .anyMatch(f -> f.bodyText().contains("hello")));
            String ftId = ft.transferFile(contact, FtTestHost.clientFile(app, "a.png", 3000), false)
                    .getTransferId();
            // The file's name reaching the peer marks the end of the file transfer flow in the
            // same way.
            FtTestHost.runUntil(() -> peer.received().stream()
                    .anyMatch(f -> f.bodyText().contains("a.png")));

            List<String> ids = new ArrayList<>();
            // No provider_id parameter here, so every member takes part.
            try (Cursor cursor = mContext.getContentResolver().query(HistoryLog.CONTENT_URI,
                    null, null, null, null)) {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getInt(cursor.getColumnIndexOrThrow("provider_id")) + ":"
                            + cursor.getString(cursor.getColumnIndexOrThrow("id")));
                }
            }
            // ids.toString() is the failure message, so a miss shows every id that was present.
            assertTrue(ids.toString(),
                    ids.contains(ChatMessageTable.HISTORYLOG_MEMBER_ID + ":" + msgId));
            assertTrue(ids.toString(),
                    ids.contains(FileTransferTable.HISTORYLOG_MEMBER_ID + ":" + ftId));
        } finally {
            // Cleanup runs whether the test passes or fails; the network thread is stopped first,
            // then the fake endpoints are closed.
            network.interrupt();
            peer.close();
            server.close();
            modem.close();
        }
    }

    @Test
    public void clientWatchingTheHistoryIsToldOfANewMessage() {
        // The client reads the history, then watches it.
        assertEquals(List.of(), queryHistory(ChatMessageTable.HISTORYLOG_MEMBER_ID));
        // notifyForDescendants is false, so the observer counts only changes reported on the
        // history URI itself.
        List<Uri> changes = new ArrayList<>();
        mContext.getContentResolver().registerContentObserver(HistoryLog.CONTENT_URI, false,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        changes.add(uri);
                    }
                });

        ChatMessageTable.getInstance(mContext, SLOT)
                .insertMessageSyncData("msg-1", row("+15550001", 3000, "hello"));
        // The onChange callback is posted to the main looper's handler, so it runs only once the
        // looper is idled.
        ShadowLooper.idleMainLooper();

        // The insert went into the chat table, yet exactly one change arrives, and it is for the
        // history URI.
        assertEquals(List.of(HistoryLog.CONTENT_URI), changes);
    }

    @Test
    public void extraMemberJoinsTheHistoryUntilUnregistered() throws Exception {
        writeMessageTables();
        // The history of every internal member was read before the member comes, so they are all
        // attached then.
        assertEquals(3, queryHistory(GroupChatTable.HISTORYLOG_MEMBER_ID, 1, 2, 3).size());

        // A separate database with its own schema, whose column names differ from the history's
        // id, timestamp and content.
        File file = mContext.getDatabasePath("notes.db");
        file.getParentFile().mkdirs();
        try (SQLiteDatabase notes = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            notes.execSQL("CREATE TABLE note (_id INTEGER PRIMARY KEY, note_id TEXT, ts LONG, body TEXT)");
            notes.execSQL("INSERT INTO note (note_id, ts, body) VALUES ('note-1', 2500, 'remember')");
        }
        // Keys are history columns and values are columns of the note table: note_id shows up as
        // id, ts as timestamp and body as content.
        Map<String, String> mapping = new HashMap<>();
        mapping.put("_id", "_id");
        mapping.put("id", "note_id");
        mapping.put("timestamp", "ts");
        mapping.put("content", "body");

        IHistoryService service = bindHistoryService();
        // Arguments: provider id, the member's content URI, the database file, the table name and
        // the column mapping.
        service.registerExtraHistoryLogMember(EXTRA_PROVIDER_ID,
                Uri.parse("content://com.example.notes/note"), Uri.fromFile(file), "note", mapping);

        // The note's ts of 2500 sorts between bot-1 at 2000 and msg-1 at 3000.
        assertEquals(List.of(
                        "2:ft-1:file:///sdcard/a.jpg",
                        "3:bot-1:menu",
                        EXTRA_PROVIDER_ID + ":note-1:remember",
                        "1:msg-1:hello"),
                queryHistory(1, 2, 3, EXTRA_PROVIDER_ID));

        // After this the id may still be asked for; it simply adds no rows and raises no error.
        service.unRegisterExtraHistoryLogMember(EXTRA_PROVIDER_ID);

        assertEquals(List.of("2:ft-1:file:///sdcard/a.jpg", "3:bot-1:menu", "1:msg-1:hello"),
                queryHistory(1, 2, 3, EXTRA_PROVIDER_ID));
    }

    @Test
    public void extraMemberRegisteredAgainAfterUnregisterRejoinsTheHistory() throws Exception {
        File file = mContext.getDatabasePath("notes.db");
        file.getParentFile().mkdirs();
        try (SQLiteDatabase notes = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            notes.execSQL("CREATE TABLE note (_id INTEGER PRIMARY KEY, note_id TEXT, ts LONG, body TEXT)");
            notes.execSQL("INSERT INTO note (note_id, ts, body) VALUES ('note-1', 2500, 'remember')");
        }
        Map<String, String> mapping = Map.of("_id", "_id", "id", "note_id", "timestamp", "ts",
                "content", "body");
        Uri notesUri = Uri.parse("content://com.example.notes/note");
        IHistoryService service = bindHistoryService();
        service.registerExtraHistoryLogMember(EXTRA_PROVIDER_ID, notesUri, Uri.fromFile(file),
                "note", mapping);
        // Unregistering must leave nothing behind that blocks a second registration under the same
        // id.
        service.unRegisterExtraHistoryLogMember(EXTRA_PROVIDER_ID);

        service.registerExtraHistoryLogMember(EXTRA_PROVIDER_ID, notesUri, Uri.fromFile(file),
                "note", mapping);

        // Only the extra member is queried, so the single row proves it is attached again.
        assertEquals(List.of(EXTRA_PROVIDER_ID + ":note-1:remember"),
                queryHistory(EXTRA_PROVIDER_ID));
    }

    @Test
    public void extraMemberMayNotBeTheServiceDatabase() throws Exception {
        queryHistory(1);
        File gsma = mContext.getDatabasePath(
                com.bravelin.rcsservice.database.GsmaDbHelper.getDataBaseName(mContext, SLOT));

        // The service's own GSMA database file is handed over as an extra member, here in its chat
        // message table.
        bindHistoryService().registerExtraHistoryLogMember(EXTRA_PROVIDER_ID,
                ChatMessageTable.MESSAGE_CONTENT_URI, Uri.fromFile(gsma), "chatmessage",
                Map.of("id", "msg_id"));

        // The call returns normally, but no database is cached under the id, so the member is
        // refused without an exception.
        assertEquals(null, HistoryLogProvider.mHistoryMemberDatabases.get(EXTRA_PROVIDER_ID));
    }

    @Test
    public void createUniqueIdGivesIdsThatDoNotRepeat() throws Exception {
        IHistoryService service = bindHistoryService();
        Set<Long> ids = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            // Both providers' ids go into one set, so across five rounds no id given to one
            // provider is repeated for either provider.
            assertTrue(ids.add(service.createUniqueId(EXTRA_PROVIDER_ID)));
            assertTrue(ids.add(service.createUniqueId(EXTRA_PROVIDER_ID + 1)));
        }
        // Ids are kept across a new binding of the service.
        assertFalse(ids.contains(bindHistoryService().createUniqueId(EXTRA_PROVIDER_ID)));

        // Internal members and ids above the limit get none.
        assertThrows(RemoteException.class,
                () -> service.createUniqueId(ChatMessageTable.HISTORYLOG_MEMBER_ID));
        // One above the limit is refused; the limit itself is not exercised here.
        assertThrows(RemoteException.class,
                () -> service.createUniqueId(HistoryLogProvider.MAX_ATTACHED_PROVIDERS + 1));
    }

    @Test
    public void clientReadsChatTableThroughGsmaProviderUri() {
        ChatMessageTable table = ChatMessageTable.getInstance(mContext, SLOT);
        table.insertMessageSyncData("msg-1", row("+15550001", 1000, "one"));
        table.insertMessageSyncData("msg-2", row("+15550001", 2000, "two"));
        // Three rows across two chats: +15550001 twice and +15550003 once.
        table.insertMessageSyncData("msg-3", row("+15550003", 3000, "three"));

        // One row by its public key, the last path segment.
        try (Cursor cursor = mContext.getContentResolver().query(
                Uri.withAppendedPath(ChatMessageTable.MESSAGE_CONTENT_URI, "msg-2"),
                new String[] {"content"}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("two", cursor.getString(0));
        }
        // The DISTINCT path gives each chat once.
        try (Cursor cursor = mContext.getContentResolver().query(
                Uri.withAppendedPath(ChatMessageTable.MESSAGE_CONTENT_URI, "DISTINCT"),
                new String[] {"chat_id"}, null, null, null)) {
            // Two rows, one per distinct chat_id, even though +15550001 has two messages.
            assertEquals(2, cursor.getCount());
        }
        // The table's content URI reports a directory MIME type.
        assertEquals("vnd.android.cursor.dir/com.garvivan.services.rcs.chat",
                mContext.getContentResolver().getType(ChatMessageTable.MESSAGE_CONTENT_URI));
        // The delete returns the number of rows removed; a non-zero count means msg-1 was found by
        // its public key.
        assertNotEquals(0, table.deleteSingleRowWithPK("msg-1"));
    }
}
