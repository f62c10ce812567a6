/*
 * Fans out RCS service lifecycle events for one SIM slot to registered listeners and to a per-slot
 * connection object that tracks service status and collects unpreparing replies. Nearly every
 * public call is queued onto a single-thread executor, so listener changes, status updates and
 * notifications run one at a time in submission order. start must come first, because the event
 * methods only log "connection lost" until its queued task has stored the connection. The last
 * RegistrationInfo from the preparing and prepared events is cached, so a listener added later is
 * told the current state at once.
 */
package com.bravelin.rcsservice.proxy;

import com.bravelin.rcsservice.datamodels.types.provisioning.ProvisioningMessage;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationInfo;
import com.bravelin.rcsservice.interfaces.proxy.IProxyConnection;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxy;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxyListener;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RcsServiceProxy implements IRcsServiceProxy {
    private static final String TAG = "[PROX]";
    private final int mSlotId;
    /**
     * Maps a slot id to its connection. start only stores under mSlotId and most lookups use that
     * key, so other entries exist only through setConnection.
     */
    private final HashMap mConnections;
    /**
     * Copy-on-write, so each notify loop walks a snapshot and is not disturbed by a listener added
     * or removed while it runs.
     */
    private final CopyOnWriteArrayList mListeners;
    /**
     * One worker thread, so queued tasks run strictly in the order they were submitted; it can be
     * replaced through setExecutor.
     */
    private ExecutorService mExecutor;
    /**
     * Starts null and is set only by notifyServicePreparing and notifyServicePrepared; the
     * unpreparing and unprepared events leave it unchanged.
     */
    private RegistrationInfo mLastInfo;

    public RcsServiceProxy(int slotId) {
        mSlotId = slotId;
        mConnections = new HashMap();
        mListeners = new CopyOnWriteArrayList();
        mExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void start(IProxyConnection proxyConnection) {
        // The connection is stored asynchronously, so getServiceStatus called right after start
        // may still return UNDEFINED until this task has run.
        mExecutor.execute(() -> {
            synchronized (mConnections) {
                mConnections.put(mSlotId, new RcsServiceProxyConnection(mSlotId, proxyConnection));
            }
        });
    }

    @Override
    public void addListener(IRcsServiceProxyListener listener) {
        SLogger.dbg(TAG, mSlotId, "adding listener");
        mExecutor.execute(() -> {
            SLogger.dbg(TAG, mSlotId, "listener from: " + listener);
            List overlappingListeners = new ArrayList();
            mListeners.forEach((registered) -> {
                // True when the registered listener's class is the new listener's class or a
                // subclass of it. Adding an instance of A drops every A and every subclass B of A,
                // while adding a B leaves an existing A in place.
                if (listener.getClass().isAssignableFrom(registered.getClass())) {
                    SLogger.dbg(TAG, mSlotId, registered + " already registered. Will be replaced with: "
                            + listener);
                    overlappingListeners.add(registered);
                }
            });
            if (!overlappingListeners.isEmpty()) {
                mListeners.removeAll(overlappingListeners);
            }

            mListeners.add(listener);
            // Runs on the executor right after the add, so the new listener learns the current
            // state before any event queued after this call reaches it.
            notifyStatusForIncomingListener(listener);
        });
    }

    void notifyStatusForIncomingListener(IRcsServiceProxyListener listener) {
        RcsServiceProxyConnection.ServiceStatus prevStatus = getServiceStatus();
        SLogger.dbg(TAG, mSlotId, "ServiceStatus: " + prevStatus.name(), LoggerTopic.MODULE);
        // PREPARED and PREPARING are replayed only once info is cached, UNPREPARED is always
        // replayed, and UNDEFINED (no connection stored) sends nothing.
        if (prevStatus == RcsServiceProxyConnection.ServiceStatus.PREPARED) {
            if (mLastInfo != null){
                listener.onServicePrepared(mLastInfo);
            }
        } else if (prevStatus == RcsServiceProxyConnection.ServiceStatus.PREPARING) {
            if (mLastInfo != null) {
                listener.onServicePreparing(mLastInfo);
            }
        } else if (prevStatus == RcsServiceProxyConnection.ServiceStatus.UNPREPARED) {
            listener.onServiceUnprepared();
        }
    }

    @Override
    public void removeListener(IRcsServiceProxyListener listener) {
        mExecutor.execute(() -> {
            SLogger.dbg(TAG, mSlotId, "removeListener: " + listener);
            // Queued like every other change, so events submitted before this call can still reach
            // the listener.
            mListeners.remove(listener);
        });
    }

    @Override
    public void notifyServicePreparing(RegistrationInfo info){
        SLogger.dbg(TAG, mSlotId, "notifying service preparing");
        mExecutor.execute(() -> {
            SLogger.dbg(TAG, mSlotId, "notifyServicePreparing");
            // Cached before the connection check, so the info is kept even when no connection
            // exists yet.
            mLastInfo = info;
            RcsServiceProxyConnection conn = (RcsServiceProxyConnection) mConnections.get(mSlotId);
            if (conn == null) {
                SLogger.dbg(TAG, mSlotId, "connection lost");
            } else {
                // The status changes before listeners run, so a listener calling getServiceStatus
                // from its callback already sees PREPARING.
                conn.setServiceStatus(RcsServiceProxyConnection.ServiceStatus.PREPARING);
                for (Iterator iterator = mListeners.iterator(); iterator.hasNext(); ) {
                    IRcsServiceProxyListener listener = (IRcsServiceProxyListener) iterator.next();
                    listener.onServicePreparing(info);
                }
            }
        });
    }

    @Override
    public void notifyServicePrepared(RegistrationInfo info) {
        SLogger.dbg(TAG, mSlotId, "notifying service prepared");
        mExecutor.execute(() -> {
            SLogger.dbg(TAG, mSlotId, "notifyServicePrepared");
            mLastInfo = info;
            RcsServiceProxyConnection conn = (RcsServiceProxyConnection) mConnections.get(mSlotId);
            if (conn == null) {
                SLogger.dbg(TAG, mSlotId, "connection lost");
            } else {
                // The same ordering holds here: the status is PREPARED before any
                // onServicePrepared call.
                conn.setServiceStatus(RcsServiceProxyConnection.ServiceStatus.PREPARED);
                for (Iterator iterator = mListeners.iterator(); iterator.hasNext(); ) {
                    IRcsServiceProxyListener listener = (IRcsServiceProxyListener) iterator.next();
                    listener.onServicePrepared(info);
                }
            }
        });
    }

    @Override
    public void notifyServiceUnpreparing() {
        SLogger.dbg(TAG, mSlotId, "notifying service unpreparing");
        mExecutor.execute(() -> {
            SLogger.dbg(TAG, mSlotId, "notifyServiceUnpreparing");
            RcsServiceProxyConnection conn = (RcsServiceProxyConnection) mConnections.get(mSlotId);
            if (conn == null) {
                SLogger.dbg(TAG, mSlotId, "connection lost");
            } else {
                conn.setServiceStatus(RcsServiceProxyConnection.ServiceStatus.UNPREPARED);
                // The connection receives the live listener list before any listener is told.
                // Replies a listener sends through replyUnpreparing from its callback are
                // themselves queued and run only after this task finishes.
                conn.createReadyToEndReply(mListeners);

                for (Iterator iterator = mListeners.iterator(); iterator.hasNext();) {
                    IRcsServiceProxyListener listener = (IRcsServiceProxyListener) iterator.next();
                    listener.onServiceUnpreparing();
                }
            }
        });
    }

    @Override
    public void notifyServiceUnprepared() {
        SLogger.dbg(TAG, mSlotId, "notifying service unprepared");
        mExecutor.execute(() -> {
            SLogger.dbg(TAG, mSlotId, "notifyServiceUnprepared");
            RcsServiceProxyConnection conn = (RcsServiceProxyConnection) mConnections.get(mSlotId);
            if (conn == null) {
                SLogger.dbg(TAG, mSlotId, "connection lost");
            } else {
                // mLastInfo is not cleared, so getCachedRegistrationInfo still returns the last
                // preparing or prepared info after this.
                conn.setServiceStatus(RcsServiceProxyConnection.ServiceStatus.UNPREPARED);
                for (Iterator iterator = mListeners.iterator(); iterator.hasNext();) {
                    IRcsServiceProxyListener listener = (IRcsServiceProxyListener) iterator.next();
                    listener.onServiceUnprepared();
                }
            }
        });
    }

    @Override
    public void notifyProxyMessage(ProvisioningMessage message, Map attrs) {
        SLogger.dbg(TAG, mSlotId, "notifying new proxy message");
        mExecutor.execute(() -> {
            SLogger.dbg(TAG, mSlotId, "notifyProxyMessage:" + message + " " + attrs);
            // Listeners are called even when no connection exists; the connection is told only
            // after all of them.
            for (Iterator iterator = mListeners.iterator(); iterator.hasNext();) {
                IRcsServiceProxyListener listener = (IRcsServiceProxyListener) iterator.next();
                listener.onProxyMessage(message, attrs);
            }

            RcsServiceProxyConnection conn = (RcsServiceProxyConnection) mConnections.get(mSlotId);
            if (conn == null) {
                SLogger.dbg(TAG, mSlotId, "connection lost");
            } else {
                conn.notifyProxyMessage(message, attrs);
            }
        });
    }

    @Override
    public void notifyNetworkInfoChanged(RegistrationInfo info) {
        SLogger.dbg(TAG, mSlotId, "notifying new Network Info");
        mExecutor.execute(() -> {
            SLogger.dbg(TAG, mSlotId, "notifyNetworkInfoChanged:" + info);
            // Network info changes reach only listeners and change neither mLastInfo nor the
            // connection status.
            for (Iterator iterator = mListeners.iterator(); iterator.hasNext();) {
                IRcsServiceProxyListener listener = (IRcsServiceProxyListener) iterator.next();
                listener.onNetworkInfoChanged(info);
            }
        });
    }

    @Override
    public void notifyRcsServiceRecovered() {
        SLogger.dbg(TAG, mSlotId, "notifying RCS service recovered");
        mExecutor.execute(() -> {
            SLogger.dbg(TAG, mSlotId, "notifyRcsServiceRecovered");
            for (Iterator iterator = mListeners.iterator(); iterator.hasNext();) {
                IRcsServiceProxyListener listener = (IRcsServiceProxyListener) iterator.next();
                listener.onServiceRecovered();
            }
        });
    }

    @Override
    public RcsServiceProxyConnection.ServiceStatus getServiceStatus() {
        // UNDEFINED is the result whenever no connection is stored for mSlotId.
        RcsServiceProxyConnection.ServiceStatus retVal = RcsServiceProxyConnection.ServiceStatus.UNDEFINED;
        RcsServiceProxyConnection conn;
        // Runs on the caller's thread rather than the executor, so it reports the status as of
        // now, ignoring events still queued; the lock guards this lookup against the put in start.
        synchronized (mConnections) {
            conn = (RcsServiceProxyConnection) mConnections.get(mSlotId);
        }
        if (conn != null) {
            retVal = conn.getServiceStatus();
        }
        return retVal;
    }

    @Override
    public void replyUnpreparing(IRcsServiceProxyListener listener) {
        mExecutor.execute(() -> {
            SLogger.dbg(TAG, mSlotId, "replyUnpreparing from: " + listener);
            RcsServiceProxyConnection conn = (RcsServiceProxyConnection) mConnections.get(mSlotId);
            if (conn == null) {
                SLogger.dbg(TAG, mSlotId, "connection lost");
            } else {
                // Records the listener's READY_TO_END reply on the connection; with no connection
                // the reply is only logged and dropped.
                conn.reply(RcsServiceProxyReplyCollector.Type.READY_TO_END, listener);
            }
        });
    }

    @Override
    public void scheduleReplyUnpreparing(IRcsServiceProxyListener listener, long timeout) {
        mExecutor.execute(() -> {
            SLogger.dbg(TAG, mSlotId, "scheduleReplyUnpreparing from: " + listener);
            RcsServiceProxyConnection conn = (RcsServiceProxyConnection) mConnections.get(mSlotId);
            if (conn == null) {
                SLogger.dbg(TAG, mSlotId, "connection lost");
            } else {
                // Passes the timeout through unchanged to the connection for this listener's
                // READY_TO_END reply.
                conn.scheduleReplyTimeout(RcsServiceProxyReplyCollector.Type.READY_TO_END,
                        listener, timeout);
            }
        });
    }

    @Override
    public void cancelReplyUnpreparing(IRcsServiceProxyListener listener) {
        mExecutor.execute(() -> {
            SLogger.dbg(TAG, mSlotId, "cancelReplyUnpreparing from: " + listener);
            RcsServiceProxyConnection conn = (RcsServiceProxyConnection) mConnections.get(mSlotId);
            if (conn == null) {
                SLogger.dbg(TAG, mSlotId, "connection lost");
            } else {
                // Cancels the pending READY_TO_END timeout for this listener only.
                conn.cancelReplyTimeout(RcsServiceProxyReplyCollector.Type.READY_TO_END, listener);
            }
        });
    }

    @Override
    public RegistrationInfo getCachedRegistrationInfo() {
        // Read directly on the caller's thread, so it reflects only events whose queued tasks have
        // already run.
        return mLastInfo;
    }

    RcsServiceProxyConnection getConnection(int slotId) {
        return (RcsServiceProxyConnection) mConnections.get(slotId);
    }

    void setConnection(int slotId, RcsServiceProxyConnection connection) {
        mConnections.put(slotId, connection);
    }

    /**
     * Returns the live list itself, so changes made through it alter who receives events.
     */
    List getListeners() {
        return mListeners;
    }

    ExecutorService getExecutor() {
        return mExecutor;
    }

    @Override
    public void setExecutor(ExecutorService executor) {
        // Only later calls use the new executor; tasks already queued stay on the old one, which
        // this method does not shut down.
        mExecutor = executor;
    }
}
