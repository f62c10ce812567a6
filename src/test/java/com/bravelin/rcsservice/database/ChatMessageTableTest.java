/*
 * Inserts rows directly into the slot-0 ChatMessageTable and checks three of its queries against
 * them. message() sets only the columns these queries filter on and inserts them under a message
 * id. RcsHost.reset runs before and after each test, and the row count asserted in the last test
 * assumes the table starts empty.
 */
package com.bravelin.rcsservice.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.MessageReadStatus;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import stubs.host.RcsHost;

/**
 * The chat message table's own queries that the display reports, the group chat retry and the
 * session start rest on, through the GSMA provider.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageTableTest {
    private Context mContext;
    private ChatMessageTable mTable;

    @Before
    public void setUp() {
        RcsHost.reset();
        mContext = RuntimeEnvironment.getApplication();
        // The same slot-0 instance serves every insert and query in a test.
        mTable = ChatMessageTable.getInstance(mContext, 0);
    }

    @After
    public void tearDown() {
        RcsHost.reset();
    }

    /**
     * Sets only chat_id, direction, status, read_status and timestamp, storing getInt() for each
     * enum; the id goes in as insertMessageSyncData's first argument.
     */
    private void message(String msgId, String chatId, Direction direction,
            ChatLog.Message.Content.Status status, MessageReadStatus readStatus, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("chat_id", chatId);
        values.put("direction", direction.getInt());
        values.put("status", status.getInt());
        values.put("read_status", readStatus.getInt());
        values.put("timestamp", timestamp);
        mTable.insertMessageSyncData(msgId, values);
    }

    @Test
    public void unreadIncomingMessagesAreOnlyTheReceivedUnreadOnesOfTheChat() {
        // Each of the other three rows fails one condition (read, outgoing, other chat), so only
        // in-1 qualifies.
        message("in-1", "chat-a", Direction.INCOMING, ChatLog.Message.Content.Status.RECEIVED,
                MessageReadStatus.UNREAD, 100);
        message("in-read", "chat-a", Direction.INCOMING, ChatLog.Message.Content.Status.RECEIVED,
                MessageReadStatus.READ, 200);
        message("out-1", "chat-a", Direction.OUTGOING, ChatLog.Message.Content.Status.SENT,
                MessageReadStatus.UNREAD, 300);
        message("in-other", "chat-b", Direction.INCOMING, ChatLog.Message.Content.Status.RECEIVED,
                MessageReadStatus.UNREAD, 400);

        // Each result pairs an id with its timestamp: here only (in-1, 100).
        assertEquals(List.of(Pair.create("in-1", 100L)),
                mTable.getUnreadIncomingMessageIdsWithTimestamps("chat-a"));
    }

    @Test
    public void queuedMessagesAreGroupedByChatInTheOrderStored() {
        // The two group-1 queued rows are separated by a SENT row and a group-2 row; the SENT row
        // must be left out and group-1 keep its insertion order.
        message("q-1", "group-1", Direction.OUTGOING, ChatLog.Message.Content.Status.QUEUED,
                MessageReadStatus.UNREAD, 100);
        message("s-1", "group-1", Direction.OUTGOING, ChatLog.Message.Content.Status.SENT,
                MessageReadStatus.UNREAD, 200);
        message("q-2", "group-2", Direction.OUTGOING, ChatLog.Message.Content.Status.QUEUED,
                MessageReadStatus.UNREAD, 300);
        message("q-3", "group-1", Direction.OUTGOING, ChatLog.Message.Content.Status.QUEUED,
                MessageReadStatus.UNREAD, 400);

        // Map.equals ignores key order but List.equals does not, so only the order within each
        // chat is checked.
        assertEquals(Map.of("group-1", List.of("q-1", "q-3"), "group-2", List.of("q-2")),
                mTable.getQueuedMessages());
    }

    @Test
    public void sessionStartRowIsWrittenOnlyForAChatWithoutRows() {
        ContentValues start = new ContentValues();
        start.put("msg_id", "start-1");
        start.put("chat_id", "chat-a");
        start.put("content", "session_started");
        mTable.updateTable("chat-a", start);

        ContentValues again = new ContentValues(start);
        again.put("msg_id", "start-2");
        // Same chat, new msg_id; had this call inserted a row for a chat that already has one, the
        // count below would be 2.
        mTable.updateTable("chat-a", again);

        try (Cursor cursor = mTable.getCursorEntireRowInTable()) {
            assertEquals(1, cursor.getCount());
        }
    }
}
