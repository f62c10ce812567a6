/*
 * Wires RCS adaptor channels to one network helper per slot and runs them on a single
 * HandlerThread started once when the class loads. RcsNetworkAdaptor owns the helper, by default
 * an RcsRilHelper on that thread's Looper, and hands it to each channel that registers.
 * AdaptorChannel subclasses register themselves while being constructed, decode unsolicited OEM
 * RIL results in onMessage and route them to UnsolicitedRcsMsg handlers held in two lookup tables.
 * Solicited requests from every channel and slot share one static queue under one lock: only the
 * head is sent, and releasePendingQueue drops the head and sends the next, so requests go out one
 * at a time in arrival order.
 */
package com.bravelin.rcsservice.network.adaptor;

import android.content.Context;
import android.os.AsyncResult;
import android.os.HandlerThread;
import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageType;
import com.bravelin.rcsservice.interfaces.network.adaptor.IAdaptorChannel;
import com.bravelin.rcsservice.interfaces.network.adaptor.IRcsNetworkAdaptor;
import com.bravelin.rcsservice.interfaces.network.adaptor.uce.IPresenceAdaptor;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public class RcsNetworkAdaptor implements IRcsNetworkAdaptor {
    private final static String TAG = "[NETW]";

    // Start a HandlerThread
    private final static HandlerThread mAdaptorThread = new HandlerThread(TAG);

    public static HandlerThread getAdaptorThread() {
        return mAdaptorThread;
    }

    /**
     * Raw list only grown by registerAdaptorChannel; toString reports its size.
     */
    private final ArrayList mAdaptors = new ArrayList();
    INetworkHelper mNetworkHelper;
    Context mContext;
    private final int mSlotId;
    /**
     * Lock for mChatRequestPendingQueue; being static, it serializes queue access across all
     * adaptor instances and slots.
     */
    static final Object sCrpqObject = new Object();
    /**
     * The head is the request already sent and awaiting release; entries behind it have not been
     * sent yet.
     */
    static final LinkedList mChatRequestPendingQueue = new LinkedList();

    static {
        // Runs at class load, before any constructor can ask the thread for its Looper.
        mAdaptorThread.start();
    }

    public RcsNetworkAdaptor(int slotId, Context context, INetworkHelper networkHelper) {
        this.mSlotId = slotId;
        this.mContext = context;
        this.mNetworkHelper = networkHelper;
    }

    /**
     * The default helper is an RcsRilHelper bound to the shared adaptor thread's Looper.
     */
    public RcsNetworkAdaptor(int slotId, Context context) {
        this(slotId, context, new RcsRilHelper(context,
                RcsNetworkAdaptor.getAdaptorThread().getLooper(), slotId));
    }

    @Override
    public void startNetworkHelper() {
        SLogger.dbg(TAG, mSlotId, "RcsNetworkAdaptor : startNetworkHelper");
        mNetworkHelper.open(mContext);
        IPresenceAdaptor.getInstance(mContext, mSlotId);
    }

    @Override
    public void stopNetworkHelper() {
        // Null-guarded so a second stop does nothing; afterwards registerAdaptorChannel can no
        // longer hand a helper to new channels.
        if(mNetworkHelper != null) mNetworkHelper.close();
        mNetworkHelper = null;
    }

    @Override
    public void registerAdaptorChannel(IAdaptorChannel adaptor) {
        // Without a helper the channel only gets an error log and keeps no helper to send requests
        // through.
        if (mNetworkHelper == null) {
            SLogger.err(TAG, mSlotId,
                    "NetworkHelper was not initiated as Adaptor created."
                            + "StartNetworkHelper must be after Adaptor creation!");
        } else {
            adaptor.registerNetworkHelper(mNetworkHelper);
        }
        // The channel is recorded whether or not it received a helper.
        mAdaptors.add(adaptor);
    }

    @Override
    public String toString() {
        return " Activated:" + mAdaptors.size();
    }

    /**
     * Transport behind the channels: channels register as listeners, and solicited requests leave
     * through sendRequest.
     */
    public interface INetworkHelper {
        public void open(Context context);

        public void close();

        public void registerListener(AdaptorChannel adaptor);

        public void unregisterListener(AdaptorChannel adaptor);

        public void sendRequest(SolicitedRcsMsg solicitedRcsMsg);
    }

    public static abstract class AdaptorChannel implements IAdaptorChannel {

        protected static final String TAG = "[NETW]";

        /**
         * Handlers keyed by RilMessageId, consulted by onMessage for results that are not
         * RCS_MESSAGE.
         */
        protected Hashtable mUnsolList = new Hashtable();
        /**
         * Handlers keyed by RcsIndRsmId, consulted by onMessage for RCS_MESSAGE results.
         */
        protected Hashtable mRcsUnsolList = new Hashtable();
        protected INetworkHelper mNetwork;
        protected Context mContext;
        protected int mSlotId;

        @Override
        public void setContext(Context context) {
            mContext = context;
        }

        @Override
        public Context getContext() {
            return mContext;
        }

        @Override
        public Looper getLooper() {
            return RcsNetworkAdaptor.getAdaptorThread().getLooper();
        }

        @Override
        public void registerNetworkHelper(INetworkHelper helper) {
            this.mNetwork = helper;
            // Links both ways: the channel keeps the helper for sendRequest, and the helper gets
            // the channel as a listener.
            helper.registerListener(this);
        }

        /**
         * Registration and initListener run inside this constructor, before any subclass field
         * initializers, so overrides called from here see only fields this constructor has
         * assigned.
         */
        public AdaptorChannel(Context context, int slotId) {
            mContext = context;
            mSlotId = slotId;
            IRcsNetworkAdaptor.getInstance(context, slotId).registerAdaptorChannel(this);
            initListener();
        }

        protected abstract void initListener();

        public abstract void onConnected();

        public abstract void onDisconnected();

        @Override
        public int getSlotId() {
            return mSlotId;
        }

        @Override
        public void onMessage(AsyncResult ar) {
            // The cast sits before the try, so a result that is not an OemRilResult fails outside
            // the handlers below.
            OemRilResult rilResult = (OemRilResult)ar.result;
            try {
                RilMessageId rilMessageId = RilMessageId.getEnum(rilResult.getId());
                OemRilConstants.Status status = OemRilConstants.Status.getEnum(rilResult.getStatus());
                // Only successful results reach a handler; any other status is just logged.
                if (status == OemRilConstants.Status.STATUS_SUCCESS) {
                    byte[] rawData = rilResult.getData();
                    int rawDataLength = rilResult.getDataLength();
                    UnsolicitedRcsMsg unsolRcsMsg;
                    RcsIndRsmId rsmId = RcsIndRsmId.UNKNOWN;
                    // RCS messages are looked up by the RSM id inside the payload, others by their
                    // RilMessageId. Example: payload bytes 2 and 3 of 0x05 and 0x01 read
                    // little-endian give 0x0105, which is 261. A payload of 2 or 3 bytes is
                    // zero-padded by copyOfRange; a shorter one throws and lands in the generic
                    // catch.
                    if (rilMessageId.getMessageType() == RilMessageType.RCS_MESSAGE) {
                        // The RSM id is the little-endian short at bytes 2..3 of the payload
                        byte[] rsmIdRaw = Arrays.copyOfRange(rawData, 2, 4);
                        short rsmIdVal = ByteBuffer.wrap(rsmIdRaw).order(ByteOrder.LITTLE_ENDIAN)
                                .getShort();
                        rsmId = RcsIndRsmId.getEnum(rsmIdVal);
                        unsolRcsMsg = (UnsolicitedRcsMsg)mRcsUnsolList.get(rsmId);
                        if (unsolRcsMsg == null) {
                            // Ids with no handler here throw IllegalArgumentException, which the
                            // catch below logs only at debug level.
                            throw new IllegalArgumentException(
                                    "Ignore. This RSM is not target of this channel:" + rsmIdVal
                                            + "(0x" + Integer.toHexString(rsmIdVal) + ")");
                        }
                    } else {
                        unsolRcsMsg = (UnsolicitedRcsMsg)mUnsolList.get(rilMessageId);
                        if (unsolRcsMsg == null) {
                            throw new IllegalArgumentException(
                                    "Ignore. This RCM is not target of this channel: "
                                            + rilResult.getId() + "(0x"
                                            + Integer.toHexString(rilResult.getId()) + ")");
                        }
                    }
                    // Context and payload are loaded into the stored handler before its onMessage,
                    // because the same handler object is fetched from the table for each matching
                    // message.
                    unsolRcsMsg.setContext(mContext);
                    unsolRcsMsg.update(rawData, rawDataLength);
                    // Status is read again here and is always STATUS_SUCCESS on this path.
                    unsolRcsMsg.onMessage(OemRilConstants.Status.getEnum(rilResult.getStatus()));
                    SLogger.info(TAG, getSlotId(), "UNSOL{" + unsolRcsMsg.getRilRcmId() + ": "
                            + rsmId + "} ", LoggerTopic.MODULE);
                    SLogger.info(TAG, getSlotId(), "{ " + unsolRcsMsg + " }");
                } else {
                    SLogger.err(TAG, getSlotId(),
                            "Error! UNSOL : rilResult:status: " + status, LoggerTopic.MODULE);
                }
            } catch (IllegalArgumentException e) {
                SLogger.dbg(TAG, getSlotId(), e.getMessage());
            } catch (NullPointerException e) {
                // A null payload or a null field inside a handler ends here instead of escaping
                // the Looper thread.
                SLogger.err(TAG, getSlotId(), "Null caused in Adaptor Channel.", e);
            } catch (Exception e) {
                SLogger.err(TAG, getSlotId(), "Exception in Adaptor Channel.", e);
            }
        }

        @Override
        public void addToPendingQueue(SolicitedRcsMsg solRcsMsg) {
            // Sends at once only when the queue is empty, then enqueues, so the sent request stays
            // at the head until releasePendingQueue removes it; otherwise the request just waits
            // behind earlier ones. The send happens while the lock is held.
            synchronized (sCrpqObject) {
                SLogger.dbg(TAG, getSlotId(), "addToPendingQueue: " + solRcsMsg.mSolRcsRsmId);
                if (mChatRequestPendingQueue.isEmpty()) {
                    mNetwork.sendRequest(solRcsMsg);
                    mChatRequestPendingQueue.add(solRcsMsg);
                } else {
                    mChatRequestPendingQueue.add(solRcsMsg);
                    int i = 0;
                    // Log the pending queue
                    Iterator iter = mChatRequestPendingQueue.iterator();
                    while (iter.hasNext()) {
                        SolicitedRcsMsg pendingSolRcsMsg = (SolicitedRcsMsg)iter.next();
                        SLogger.dbg(TAG, getSlotId(),
                                "add_Request Pending Queue ( " + (i++) + " ): "
                                        + pendingSolRcsMsg.mSolRcsRsmId);
                    }
                }
            }
        }

        @Override
        public void releasePendingQueue() {
            // Meant to run after the head request completes: it drops the head and sends the new
            // head, all under the lock so an add cannot send at the same time. Example: with [A,
            // B, C] and A already sent, the queue becomes [B, C] and B is sent; on an empty queue
            // nothing happens.
            synchronized (sCrpqObject) {
                if (mChatRequestPendingQueue.isEmpty()) {
                    SLogger.dbg(TAG, getSlotId(),
                            "mRequestPendingQueue empty, no operation required");
                } else {
                    int i = 0;
                    // Log the pending queue
                    Iterator iter = mChatRequestPendingQueue.iterator();
                    while (iter.hasNext()) {
                        SolicitedRcsMsg pendingSolRcsMsg = (SolicitedRcsMsg)iter.next();
                        SLogger.dbg(TAG, getSlotId(), "release_Request Pending Queue ( "
                                + (i++) + " ): " + pendingSolRcsMsg.mSolRcsRsmId);
                    }
                    SolicitedRcsMsg removeSolRcsMsg = (SolicitedRcsMsg)mChatRequestPendingQueue
                            .removeFirst();
                    SLogger.dbg(TAG, getSlotId(),
                            "removeFromPendingQueue: " + removeSolRcsMsg.mSolRcsRsmId);
                    // Send the next pending request, if any
                    if (!mChatRequestPendingQueue.isEmpty()) {
                        SolicitedRcsMsg nextSolRcsMsg = (SolicitedRcsMsg)mChatRequestPendingQueue
                                .getFirst();
                        SLogger.dbg(TAG, getSlotId(),
                                "triggerFromPendingQueue: " + nextSolRcsMsg.mSolRcsRsmId);
                        // This is the only place a queued request is sent besides the empty-queue
                        // case in addToPendingQueue.
                        mNetwork.sendRequest(nextSolRcsMsg);
                    } else {
                        SLogger.dbg(TAG, getSlotId(),
                                "No pending queue. mRequestPendingQueue empty");
                    }
                }
            }
        }

        @Override
        public void clearPendingQueue() {
            synchronized (sCrpqObject) {
                if (mChatRequestPendingQueue.isEmpty()) {
                    SLogger.dbg(TAG, getSlotId(),
                            "clearPendingQueue, no operation required");
                } else {
                    SLogger.dbg(TAG, getSlotId(), "clearPendingQueue");
                    // Nothing is sent; the next addToPendingQueue finds the queue empty and sends
                    // its request at once.
                    mChatRequestPendingQueue.clear();
                }
            }
        }

    }

}
