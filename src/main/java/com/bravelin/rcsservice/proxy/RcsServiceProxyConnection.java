/*
 * Tracks one slot's proxy service status and routes replies from proxy listeners to per-type reply
 * collectors. A caller first registers a collector with createReadyToEndReply, naming the
 * listeners that must answer; reply, scheduleReplyTimeout and cancelReplyTimeout then look the
 * collector up by type and forward to it. When every named listener has replied or timed out, the
 * collector runs a callback that calls onReadyToEnd on the connection listener. Provisioning
 * messages skip the collectors and go straight to the same listener.
 */
package com.bravelin.rcsservice.proxy;

import com.bravelin.rcsservice.datamodels.types.provisioning.ProvisioningMessage;
import com.bravelin.rcsservice.interfaces.proxy.IProxyConnection;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxyListener;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class RcsServiceProxyConnection {
    private static final String TAG = "[PROX]";

    private final int mSlotId;
    private final IProxyConnection mListener;
    /**
     * Maps a RcsServiceProxyReplyCollector.Type to its collector. Hashtable methods are
     * synchronized, so a lookup and a replacement made from different threads do not interleave.
     */
    private final Hashtable mReplyCollectors;

    private ServiceStatus mServiceStatus;

    public RcsServiceProxyConnection(int slotId, IProxyConnection listener) {
        mSlotId = slotId;
        mListener = listener;
        mServiceStatus = ServiceStatus.UNDEFINED;
        mReplyCollectors = new Hashtable();
    }

    public ServiceStatus getServiceStatus() {
        return mServiceStatus;
    }

    public void setServiceStatus(ServiceStatus status) {
        mServiceStatus = status;
    }

    /**
     * Replaces any earlier READY_TO_END collector, and replies still pending on the old one go
     * with it. The collector copies the list, so later changes to repliers do not affect it.
     */
    public void createReadyToEndReply(List repliers) {
        SLogger.dbg(TAG, mSlotId, "createReadyToEndReply", LoggerTopic.MODULE);
        mReplyCollectors.put(RcsServiceProxyReplyCollector.Type.READY_TO_END, new RcsServiceProxyReplyCollector(mSlotId,
                () -> mListener.onReadyToEnd(), repliers));
    }

    public void reply(RcsServiceProxyReplyCollector.Type type, IRcsServiceProxyListener replier) {
        SLogger.dbg(TAG, mSlotId, "reply, type: " + type.name() + ", from: " + replier);

        RcsServiceProxyReplyCollector replyCollector = (RcsServiceProxyReplyCollector)
                mReplyCollectors.get(type);
        // A reply for a type with no registered collector is ignored, such as one that arrives
        // before createReadyToEndReply.
        if (replyCollector != null) {
            replyCollector.reply(replier);
        }
    }

    public void scheduleReplyTimeout(RcsServiceProxyReplyCollector.Type type,
            IRcsServiceProxyListener replier, long milliseconds) {
        SLogger.dbg(TAG, mSlotId, "scheduleReplyTimeout, type: " + type.name() + ", from: "
                + replier + ", milliseconds: " + milliseconds, LoggerTopic.MODULE);

        RcsServiceProxyReplyCollector replyCollector = (RcsServiceProxyReplyCollector)
                mReplyCollectors.get(type);
        if (replyCollector != null) {
            replyCollector.scheduleReplyTimeout(replier, milliseconds);
        }
    }

    public void cancelReplyTimeout(RcsServiceProxyReplyCollector.Type type,
            IRcsServiceProxyListener replier) {
        SLogger.dbg(TAG, mSlotId, "cancelReplyTimeout, type: " + type.name() + ", from: "
                + replier, LoggerTopic.MODULE);

        RcsServiceProxyReplyCollector replyCollector = (RcsServiceProxyReplyCollector)
                mReplyCollectors.get(type);
        if (replyCollector != null) {
            replyCollector.cancelReplyTimeout(replier);
        }
    }

    public void notifyProxyMessage(ProvisioningMessage prereqGetReq, Map prereqGetRsps) {
        mListener.onProxyMessage(prereqGetReq, prereqGetRsps);
    }

    /**
     * Status of the RCS service proxy for each slot.
     */
    public enum ServiceStatus {
        UNDEFINED(0), PREPARING(1), PREPARED(2), UNPREPARED(3);

        int mValue;

        ServiceStatus(int value) {
            mValue = value;
        }

        public int getServiceStatus() {
            return mValue;
        }

        /**
         * Maps a stored integer back to its constant and falls back to UNDEFINED for any value
         * that matches none: 2 gives PREPARED, 7 gives UNDEFINED.
         */
        public static ServiceStatus getEnumByInt(final int value) {
            ServiceStatus returnValue = UNDEFINED;

            for (final ServiceStatus type : ServiceStatus.values()) {
                if (type.mValue == value) {
                    returnValue = type;
                    break;
                }
            }

            return returnValue;
        }
    }
}
