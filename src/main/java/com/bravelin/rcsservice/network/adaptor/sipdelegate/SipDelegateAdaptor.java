/*
 * Carries SIP delegate traffic between the RCS service and the modem's RIL channel for one SIM
 * slot. Outgoing operations (sending SIP, closing a dialog, re-registration, answering a downlink
 * message) each build a RIL request object and add it to the inherited pending queue, and every
 * response releases that queue. Incoming unsolicited indications registered in initListener are
 * dispatched either to a per-call-id message listener or to the single network listener. A
 * downlink message whose call id has no registered listener is treated as out-of-dialog, so
 * listeners must be added before traffic for their call id arrives.
 */
package com.bravelin.rcsservice.network.adaptor.sipdelegate;

import android.content.Context;
import android.telephony.ims.SipDelegateConfiguration;
import android.telephony.ims.SipMessage;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RegisterReqType;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.interfaces.network.adaptor.sipdelegate.ISipDelegateAdaptor;
import com.bravelin.rcsservice.interfaces.network.adaptor.sipdelegate.ISipDelegateMessageListener;
import com.bravelin.rcsservice.interfaces.network.adaptor.sipdelegate.ISipDelegateNetworkListener;
import com.bravelin.rcsservice.interfaces.sipdelegate.ISipTransportConfiguration;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RcsNetworkAdaptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Set;

public class SipDelegateAdaptor extends RcsNetworkAdaptor.AdaptorChannel
        implements ISipDelegateAdaptor {

    /**
     * Written between the header section and the body when a message is flattened to bytes in
     * getEncodedMessage.
     */
    private static final String  CRLF           = "\r\n";

    /**
     * Shared response handler for all four request types: the status is only logged, and the
     * pending queue is released whether the request succeeded or failed.
     */
    void handleResponse(RilReqDelegateBase msg, OemRilConstants.Status status) {
        SLogger.dbg("[NETW]", mSlotId, "handleResponse, id: " + msg.getRcsRsmID() +
                " status: " + status);
        releasePendingQueue();
    }

    // {callId, message listener} pair map
    private final Hashtable<String, ISipDelegateMessageListener> mSipDelegateMessageListener =
            new Hashtable<>();

    // SipDelegate configuration value listener
    private ISipDelegateNetworkListener mSipDelegateNetworkListener = null;


    public SipDelegateAdaptor(Context context, int simId) {
        super(context, simId);
    }

    /**
     * Registers the three unsolicited indications in mUnsolList under their RIL message ids; each
     * consumer lambda captures the same indication object it is attached to, so the handler reads
     * the decoded fields from that object.
     */
    @Override
    protected void initListener() {
        RilIndSipConfig sipConfig = new RilIndSipConfig(mContext, mSlotId);
        sipConfig.setResultConsumer(status -> handleRilIndSipConfig(sipConfig, status));
        mUnsolList.put(RilMessageId.RILC_UNSOL_AIMS_SIP_CONFIG, sipConfig);

        RilIndDLSipMessage sipMsg = new RilIndDLSipMessage(mContext, mSlotId);
        sipMsg.setResultConsumer(status -> handleRilIndDLSipMessage(sipMsg, status));
        mUnsolList.put(RilMessageId.RILC_UNSOL_AIMS_SEND_DL_SIP_MSG, sipMsg);


        RilIndULSipMessageResult sipMsgResult = new RilIndULSipMessageResult(mContext, mSlotId);
        sipMsgResult.setResultConsumer(status -> handleRilIndULSipMessageResult(sipMsgResult,
                status));
        mUnsolList.put(RilMessageId.RILC_UNSOL_AIMS_UL_SIP_MSG_RESULT, sipMsgResult);
    }

    /**
     * The status argument is only logged; the outcome comes from the indication's own status, and
     * the listener is looked up by the call id the indication carries.
     */
    void handleRilIndULSipMessageResult(RilIndULSipMessageResult msg,
            OemRilConstants.Status status) {
        SLogger.dbg("[NETW]", mSlotId, "handleRilIndULSipMessageResult " + status);
        ISipDelegateMessageListener messageListener =
                getSipDelegateMessageListener(msg.getCallId());

        if (messageListener != null) {
            // Only SUCCESS and FAILURE reach the listener, with the transaction id (plus the
            // status code on failure); any other status is only logged.
            switch (msg.getStatus()) {
                case SUCCESS:
                    messageListener.onMessageSent(msg.getTransactionId());
                    break;
                case FAILURE:
                    messageListener.onMessageSendFailure(msg.getTransactionId(),
                            msg.getStatusCode());
                    break;
                default:
                    SLogger.err("[NETW]", mSlotId, "Invalid message status.");
                    break;
            }
        } else {
            SLogger.err("[NETW]", mSlotId, "Invalid messageListener");
        }
    }

    /**
     * A listener registered for the call id means an in-dialog message; otherwise the message goes
     * to the network listener as out-of-dialog, which requires addSipDelegateNetworkListener to
     * have been called.
     */
    void handleRilIndDLSipMessage(RilIndDLSipMessage msg, OemRilConstants.Status status) {
        SLogger.dbg("[NETW]", mSlotId, "handleRilIndDLSipMessage " + status);

        ISipDelegateMessageListener messageListener =
                getSipDelegateMessageListener(msg.getCallId());

        SipMessage sipMessage = new SipMessage(msg.getStartLine(), msg.getHeaderSection(),
                msg.getSipBody());

        if (messageListener != null) {
            messageListener.onMessageReceived(sipMessage);
        } else {
            // Rebuilds a 64-bit feature mask from two halves; masking the low half keeps it
            // unsigned, e.g. low -1 (0xFFFFFFFF) and high 1 give 0x1FFFFFFFF.
            long  l32 = msg.getFeatureBitMask() & 0xFFFFFFFFL;
            long  h32 = msg.getFeatureBitMaskExt();
            long  featureBitmask = (h32 << 32) | l32;
            getSipDelegateNetworkListener().onOutOfDialogMessage(sipMessage,
                    featureBitmask, msg.getTransactionId());
        }
    }

    void handleRilIndSipConfig(RilIndSipConfig msg, OemRilConstants.Status status) {
        SLogger.dbg("[NETW]", mSlotId, "handleRilIndSipConfig, status : " + status);

        // Config indications are dropped while SIP transport is not activated, so the network
        // listener only hears config updates while transport is on.
        if (ISipTransportConfiguration.getInstance(mContext, mSlotId).isSipTransportActivated()
                == false) {
            SLogger.dbg("[NETW]", mSlotId,
                    "SipTransport Deactivated, " +
                            "calling onImsConfigurationChanged not required");

            return;
        }
        // The builder itself, not a built configuration, is passed on, so the network listener
        // finishes building it.
        SipDelegateConfiguration.Builder builder = msg.convertValuesToSipDelegateConfiguration();
        getSipDelegateNetworkListener().onRegistrationConfigValuesUpdate(builder);
    }

    @Override
    /** {@inheritDoc} */
    public void onConnected() {
        SLogger.dbg("[NETW]", mSlotId, "OnConnected in SipDelegateAdaptor");
    }

    @Override
    /** {@inheritDoc} */
    public void onDisconnected() {
    }

    /**
     * Flattens a SipMessage into one byte array: start line and header section as UTF-8 text, then
     * CRLF, then the body bytes unchanged.
     */
    byte[] getEncodedMessage(SipMessage sipMessage) {
        ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();

        try {
            bOutputStream.write(sipMessage.getStartLine().getBytes(StandardCharsets.UTF_8));
            bOutputStream.write(sipMessage.getHeaderSection().getBytes(StandardCharsets.UTF_8));
            // This CRLF closes the header section so the body that follows is separated from the
            // headers, as the SIP wire format expects.
            bOutputStream.write(CRLF.getBytes(StandardCharsets.UTF_8));
            bOutputStream.write(sipMessage.getContent());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bOutputStream.toByteArray();
    }

    // SipDelegate Adaptor interface begins

    @Override
    public void sendSipMessage(SipMessage message, long configVer, String callId,
            String transactionId) {
        SLogger.dbg("[NETW]", mSlotId, "sendSipMessage, CallId : " + callId);

        // The request is only queued, not sent here; its RIL response goes to handleResponse, and
        // the delivery outcome arrives later through the UL result indication keyed by this call
        // id. Start line and headers are sent separately as well as inside the full encoded
        // message.
        RilReqULSipMessage msg = new RilReqULSipMessage(mSlotId, getLooper());
        msg.setResponseConsumer(status -> handleResponse(msg, status));
        msg.setConfigVersion(configVer);
        msg.setCallId(callId);
        msg.setTransactionId(transactionId);
        msg.setReqType(ULMessageReqType.SIP_UL_MSG);
        msg.setStartLine(message.getStartLine());
        msg.setHeaderSection(message.getHeaderSection());
        msg.setSipEncodedMessage(getEncodedMessage(message));

        this.addToPendingQueue(msg);
    }

    /**
     * Reuses the uplink request type with CLOSE_DIALOG and only the call id set. The message
     * listener for that call id stays registered until removeSipDelegateMessageListener is called.
     */
    @Override
    public void closeDialog(String callId) {
        SLogger.dbg("[NETW]", mSlotId, "closeDialog, callId : " + callId);

        RilReqULSipMessage msg = new RilReqULSipMessage(mSlotId, getLooper());
        msg.setResponseConsumer(status -> handleResponse(msg, status));
        msg.setCallId(callId);
        msg.setReqType(ULMessageReqType.CLOSE_DIALOG);
        this.addToPendingQueue(msg);
    }

    /**
     * Queues a registration request carrying the register type together with the SIP status code
     * and reason.
     */
    @Override
    public void triggerNetworkReregistration(RegisterReqType reqType,
            int sipCode, String sipReason) {
        SLogger.dbg("[NETW]", mSlotId, "triggerNetworkReregistration, sipCode : " + sipCode +
                ", sipReason : " + sipReason);

        RilReqDelegateRegistration msg = new RilReqDelegateRegistration(mSlotId, getLooper());
        msg.setResponseConsumer(status -> handleResponse(msg, status));
        msg.setRegisterReqType(reqType);
        msg.setSipStatusCode(sipCode);
        msg.setSipReason(sipReason);

        this.addToPendingQueue(msg);
    }

    /**
     * Answers a downlink message: the request is identified by transaction id alone and carries
     * the encoded reply bytes.
     */
    @Override
    public void sendDLSipMessageResult(SipMessage message, String transactionId) {
        SLogger.dbg("[NETW]", mSlotId, "sendDLSipMessageResult, TransactionId : "
                        + transactionId);

        RilReqDLSipMessageResult msg = new RilReqDLSipMessageResult(mSlotId, getLooper());
        msg.setResponseConsumer(status -> handleResponse(msg, status));
        msg.setTransactionId(transactionId);
        msg.setSipEncodedMessage(getEncodedMessage(message));

        this.addToPendingQueue(msg);
    }

    @Override
    public ISipDelegateMessageListener getSipDelegateMessageListener(String callId) {
        SLogger.dbg("[NETW]", mSlotId,
                "getSipDelegateMessageListener, callId: " + callId);

        // Hashtable rejects null keys, so a null call id throws NullPointerException here; an
        // unknown call id returns null.
        return mSipDelegateMessageListener.containsKey(callId) ?
                mSipDelegateMessageListener.get(callId) : null;
    }

    @Override
    public void addSipDelegateMessageListener(String callId,
            ISipDelegateMessageListener listener) {
        SLogger.dbg("[NETW]", mSlotId,
                "addSipDelegateMessageListener, callId: " + callId
                        + ", listener: " + listener);

        // A second listener for the same call id replaces the first; Hashtable also rejects a null
        // call id or listener.
        mSipDelegateMessageListener.put(callId, listener);
    }

    @Override
    public void removeSipDelegateMessageListener(String callId) {
        SLogger.dbg("[NETW]", mSlotId,
                "removeSipDelegateMessageListener, callId : " + callId);
        mSipDelegateMessageListener.remove(callId);
    }

    @Override
    public void removeSipDelegateMessageListener(Set callIds) {
        // The raw Set is treated as Set<String>; a non-String element throws ClassCastException
        // during the loop, after earlier ids were already removed.
        for (String callId : (Set<String>) callIds) {
            removeSipDelegateMessageListener(callId);
        }
    }

    @Override
    public ISipDelegateNetworkListener getSipDelegateNetworkListener() {
        SLogger.dbg("[NETW]", mSlotId, "getSipDelegateNetworkListener");
        return mSipDelegateNetworkListener;
    }

    /**
     * Only one network listener is kept, so each call replaces the previous one.
     */
    @Override
    public void addSipDelegateNetworkListener(ISipDelegateNetworkListener listener) {
        SLogger.dbg("[NETW]", mSlotId,
                "addSipDelegateNetworkListener, listener: " + listener);
        mSipDelegateNetworkListener = listener;
    }

    // SipDelegate Adaptor interface ends
}
