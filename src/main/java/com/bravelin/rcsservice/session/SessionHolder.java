/*
 * Tracks one slot's live MSRP connections, file transfers and chat sessions alike, in a single
 * list kept in registration order. registerActiveMsrpConnection appends each connection, and for a
 * chat it first evicts and terminates the earliest registered chat once the configured limit is
 * reached. unregisterActiveMsrpConnection removes entries by MSRP session id, and
 * activeSessionExists reports whether any connection has messages in progress. Every public method
 * holds the list's monitor, so these calls run one at a time.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.interfaces.chat.IChatConfiguration;
import com.bravelin.rcsservice.interfaces.session.ISessionHolder;
import com.bravelin.rcsservice.interfaces.session.ITransferConnection;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

public class SessionHolder implements ISessionHolder {
    private static final String TAG = "[SESS]";

    private final int mSlotId;
    private Context mContext;

    // List to contain: 1) current FT (File Transfer) connections, 2) Chat sessions
    private final LinkedList mActiveMsrpConnections = new LinkedList();

    public SessionHolder(Context context, int slotId) {
        mContext = context;
        mSlotId = slotId;
    }

    /**
     * Register an active MSRP connection.
     */
    @Override
    public void registerActiveMsrpConnection(ITransferConnection connection) {
        synchronized (mActiveMsrpConnections) {
            SLogger.dbg(TAG, mSlotId, "registerActiveMsrpConnection, "
                    + "conversationId: " + connection.getConversationId()
                    + ", MSRP sessionId: " + connection.getMsrpSession().getSessionId()
                    + ", is FT session: " + connection.isFtConnection(), LoggerTopic.MODULE);

            // File transfers are appended with no limit check; only chat sessions count toward the
            // configured maximum.
            if (connection.isFtConnection()) {
                // Add to mActiveMsrpConnections
                mActiveMsrpConnections.add(connection);
            } else {
                // Terminate an older session if the active session size has reached the maximum
                // (a limit of 0 means no limit)
                final int maxSessionsLimit = IChatConfiguration.getInstance(mContext, mSlotId)
                        .getMaxConcurrentSessions();
                // The filtered copy keeps registration order, so its first element is the earliest
                // registered chat still listed.
                final LinkedList activeSessions = getActiveChatSessions();
                // Only one eviction runs per call: with a limit of 2 and chats A and B listed,
                // registering C removes and terminates A, leaving B and C; a list already above
                // the limit shrinks by just one.
                if (maxSessionsLimit != 0 &&
                        activeSessions.size() >= maxSessionsLimit) {
                    // Remove the oldest session
                    final ITransferConnection connectionToTerminate =
                            (ITransferConnection) activeSessions.getFirst();
                    // The connection is removed before it is terminated, so a later unregister for
                    // it finds no match and logs it as not found.
                    mActiveMsrpConnections.remove(connectionToTerminate);

                    // Terminate
                    String logDebugMsg = "Max number of active Msrp Chat Sessions("
                            + maxSessionsLimit + ") reached. Terminating session: "
                            + connectionToTerminate.getMsrpSession().getSessionId();
                    SLogger.dbg(TAG, mSlotId, logDebugMsg, LoggerTopic.MODULE);
                    connectionToTerminate.terminateSipConnection();
                }

                // Add to List
                mActiveMsrpConnections.add(connection);
            }
        }
    }

    @Override
    public void unregisterActiveMsrpConnection(ITransferConnection connection) {
        synchronized (mActiveMsrpConnections) {
            // A connection without an MSRP session has no id to match against, so nothing is
            // removed.
            if (connection.getMsrpSession() == null) {
                SLogger.dbg(TAG, mSlotId, "unregisterActiveMsrpConnection, "
                        + "MSRP session does not exist. Return.", LoggerTopic.MODULE);
                return;
            }

            String sessionId = connection.getMsrpSession().getSessionId();
            SLogger.dbg(TAG, mSlotId, "unregisterActiveMsrpConnection, ConversationId: " +
                    connection.getConversationId() + ", MSRP sessionId: " + sessionId, LoggerTopic.MODULE);

            // Unregistering while nothing is listed is logged as an abnormal event, and there is
            // nothing to remove.
            if (mActiveMsrpConnections.isEmpty()) {
                SLogger.err(TAG, mSlotId, "Size of mActiveMsrpConnections invalid: "
                                + mActiveMsrpConnections.size(),
                        LoggerTopic.ABNORMAL_EVENT);
            } else {
                // DEBUG Logging: Print sessionIds of all active MSRP connections
                AtomicInteger i = new AtomicInteger();
                // removeIf visits every entry, so each listed session id is logged with its index,
                // and every entry whose id equals sessionId is removed, duplicates included; it
                // returns true if at least one entry was removed.
                if (mActiveMsrpConnections.removeIf(conn -> {
                    final String sessionIdLocal =
                            ((ITransferConnection) conn).getMsrpSession().getSessionId();
                    SLogger.dbg(TAG, mSlotId, "(" + i.getAndIncrement() +
                            ") MSRP SessionId: " + sessionIdLocal, LoggerTopic.MODULE);

                    return sessionIdLocal.equals(sessionId);
                })) {
                    SLogger.dbg(TAG, mSlotId, "MSRP sessionId: " + sessionId + " was removed.");
                } else {
                    SLogger.dbg(TAG, mSlotId, "MSRP sessionId: " + sessionId + " not found.",
                            LoggerTopic.ABNORMAL_EVENT);
                }
            }
        }
    }

    /**
     * Builds a fresh list of the non-file-transfer connections; it reads mActiveMsrpConnections
     * without locking and is only called from registerActiveMsrpConnection while that lock is
     * held.
     */
    private LinkedList getActiveChatSessions() {
        final LinkedList chatSessions = new LinkedList();

        // Select ITransferConnection objects where isFtConnection() == false
        mActiveMsrpConnections.forEach(conn -> {
            if (!((ITransferConnection) conn).isFtConnection()) {
                chatSessions.add((ITransferConnection) conn);
            }
        });

        return chatSessions;
    }

    /**
     * Incoming or outgoing messages / files are in progress.
     *
     * @return true if there are active/pending MESSAGE sessions
     */
    @Override
    public boolean activeSessionExists() {
        // Scans in registration order and stops at the first connection whose message-in-progress
        // list is not empty; an empty registry yields false.
        synchronized (mActiveMsrpConnections) {
            boolean found = false;
            for (Iterator iterator = mActiveMsrpConnections.iterator(); iterator.hasNext(); ) {
                if (((ITransferConnection) iterator.next()).getMessageInProgressList().isEmpty())
                    continue;

                found = true;
                break;
            }

            SLogger.dbg(TAG, mSlotId, "activeSessionExist : " + (found ? "TRUE" : "FALSE"));
            return found;
        }
    }
}
