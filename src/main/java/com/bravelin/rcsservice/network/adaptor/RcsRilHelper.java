/*
 * Links one SIM slot's RCS channels to the OEM RIL. Channels join a shared list, connect and
 * disconnect events are passed to every listed channel, and unsolicited results for this slot are
 * routed by message id. Requests go out through the inherited mOemRil, which open attaches and
 * close detaches. Every access to the listener list locks the list itself, and mIsConnected
 * records the last state that was passed on.
 */
package com.bravelin.rcsservice.network.adaptor;

import android.content.Context;
import android.os.AsyncResult;
import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.sipdelegate.SipDelegateAdaptor;

import java.util.ArrayList;
import java.util.Iterator;

public class RcsRilHelper extends RcsBaseOemRilHelper implements RcsNetworkAdaptor.INetworkHelper {

    /**
     * registerListener keeps this list free of duplicates, and code synchronizes on the list
     * itself to guard it.
     */
    protected final ArrayList<RcsNetworkAdaptor.AdaptorChannel> mListener = new ArrayList<>();
    private boolean mIsConnected = false;

    RcsRilHelper(Context context, Looper looper, int slotId) {
        super(context, looper, slotId);
    }

    @Override
    protected void onConnected() {
        synchronized (this.mListener) {
            for (RcsNetworkAdaptor.AdaptorChannel adaptorChannel : this.mListener) {
                SLogger.dbg("[NETW]", this.mSlotId, "onConnected adaptor: " + adaptorChannel.toString());
                adaptorChannel.onConnected();
            }
        }
        // Set only after every channel has been told, so toString called from a callback still
        // shows the previous state.
        this.mIsConnected = true;
    }

    @Override
    protected void onDisconnected() {
        synchronized (this.mListener) {
            for (RcsNetworkAdaptor.AdaptorChannel adaptorChannel : this.mListener) {
                adaptorChannel.onDisconnected();
            }
        }
        this.mIsConnected = false;
    }

    @Override
    protected void onHandleUnsolicitedResponse(AsyncResult asyncResult) {
        OemRilResult oemRilResult = (OemRilResult) asyncResult.result;
        // Results that carry another slot's channel number are ignored entirely.
        if (oemRilResult.getChannel() == this.mSlotId) {
            // Copied under the lock so the callbacks below run without it. This lets a channel
            // register or unregister from inside onMessage without changing the list being walked.
            ArrayList channels = new ArrayList();
            synchronized (this.mListener) {
                for (Object channel : this.mListener) {
                    channels.add((RcsNetworkAdaptor.AdaptorChannel) channel);
                }
            }
            switch (RilMessageId.getEnum(oemRilResult.getId())) {
                // SIP configuration and SIP message ids reach only SipDelegateAdaptor channels;
                // other channels never see them.
                case RILC_UNSOL_AIMS_SIP_CONFIG:
                case RILC_UNSOL_AIMS_UL_SIP_MSG_RESULT:
                case RILC_UNSOL_AIMS_SEND_DL_SIP_MSG:
                    Iterator it = channels.iterator();
                    while (it.hasNext()) {
                        RcsNetworkAdaptor.AdaptorChannel adaptorChannel = (RcsNetworkAdaptor.AdaptorChannel) it.next();
                        if (adaptorChannel instanceof SipDelegateAdaptor) {
                            adaptorChannel.onMessage(asyncResult);
                        }
                    }
                    return;
                // RCS service ids are sent to every channel in the copy, in registration order.
                case RILC_UNSOL_AIMS_RCS_MULTI_FRAME:
                case RILC_UNSOL_AIMS_RCS_CHAT:
                case RILC_UNSOL_AIMS_RCS_GROUP_CHAT:
                case RILC_UNSOL_AIMS_RCS_OFFLINE_MODE:
                case RILC_UNSOL_AIMS_RCS_FILE_TRANSFER:
                case RILC_UNSOL_AIMS_RCS_COMMON_MESSAGE:
                case RILC_UNSOL_AIMS_RCS_CONTENT_SHARE:
                case RILC_UNSOL_AIMS_RCS_PRESENCE:
                case RILC_UNSOL_AIMS_RCS_XCAP_MANAGE:
                case RILC_UNSOL_AIMS_RCS_CONFIG_MANAGE:
                case RILC_UNSOL_AIMS_RCS_TLS_MANAGE:
                case RILC_UNSOL_AIMS_RCS_ENRICH_CALL:
                    Iterator it2 = channels.iterator();
                    while (it2.hasNext()) {
                        ((RcsNetworkAdaptor.AdaptorChannel) it2.next()).onMessage(asyncResult);
                    }
                    return;
                // Ids outside both groups are dropped without logging.
                default:
                    return;
            }
        }
    }

    @Override
    public void sendRequest(SolicitedRcsMsg solicitedRcsMsg) {
        // Without an attached mOemRil, the request is dropped and only an error is logged;
        // obtainMessage is not called in that case.
        if (this.mOemRil != null) {
            byte[] bytes = solicitedRcsMsg.getBytes();
            // The RIL request code comes from getRilRcmID and the payload from getBytes.
            this.mOemRil.invokeRequestRaw(solicitedRcsMsg.getRilRcmID().getCode(), bytes, solicitedRcsMsg.obtainMessage());
            SLogger.info("[NETW]", this.mSlotId, "SOL TX{" + solicitedRcsMsg.getRilRcmID().toString() + ":" + solicitedRcsMsg.getRcsRsmID().toString() + "}", LoggerTopic.MODULE);
            SLogger.info("[NETW]", this.mSlotId, "{ " + solicitedRcsMsg.getRcsRsmID().toString() + " }");
            return;
        }
        SLogger.err("[NETW]", this.mSlotId, "Error : mOemRil(NULL)", LoggerTopic.MODULE);
    }

    @Override
    public void open(Context context) {
        super.attach(context,mSlotId);
    }

    @Override
    public void close() {
        super.detach();
    }

    @Override
    public void registerListener(RcsNetworkAdaptor.AdaptorChannel adaptorChannel) {
        synchronized (this.mListener) {
            // contains compares with equals, so an equal but distinct channel also counts as a
            // duplicate and is not added.
            if (this.mListener.contains(adaptorChannel)) {
                SLogger.err("[NETW]", this.mSlotId, "Duplicate registration for AdaptorChannel. " + adaptorChannel.getClass().getName());
            } else {
                this.mListener.add(adaptorChannel);
            }
        }
    }

    @Override
    public void unregisterListener(RcsNetworkAdaptor.AdaptorChannel adaptorChannel) {
        synchronized (this.mListener) {
            // Removing an absent channel changes nothing and is only logged.
            if (this.mListener.contains(adaptorChannel)) {
                this.mListener.remove(adaptorChannel);
            } else {
                SLogger.err("[NETW]", this.mSlotId, "Listener does not exist in the ril helper. " + adaptorChannel.getClass().getName());
            }
        }
    }

    @Override
    public String toString() {
        // For example, slot 0 after onConnected gives "Slot:0 Active:true".
        return "Slot:" + this.mSlotId + " Active:" + this.mIsConnected;
    }

    /**
     * The AMF flag of the common frame: whether a payload goes in one frame.
     */
    public enum AmfFlag {
        SINGLE_FRAME(0);

        private final int mValue;

        AmfFlag(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Returns null for a value with no constant.
         */
        public static AmfFlag getEnum(int value) {
            // Linear scan over the constants: getEnum(0) returns SINGLE_FRAME, and any other value
            // falls through to null.
            for (AmfFlag flag : values()) {
                if (flag.getValue() == value) {
                    return flag;
                }
            }
            return null;
        }
    }
}
