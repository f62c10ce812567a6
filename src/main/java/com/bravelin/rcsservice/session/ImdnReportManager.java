/*
 * Builds IMDN delivery or display reports for received chat messages and file transfers, sends
 * them, and routes network answers about reports back to the owning object. Each outgoing report
 * gets a fresh session id from the parent session, and the Hashtable maps that id to the listener
 * of the message or transfer it concerns. Session-mode reports go over the MSRP connection when it
 * is established, and otherwise fall back to pager mode if the configuration allows it. Pager and
 * large-mode reports, and all aggregated reports, go through the IMDN adaptor. Incoming reports
 * are matched by IMDN id through the MSRP IMDN table and three lookups. response() keeps a
 * listener, while mtResponse() removes it.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.MsrpConnectionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.DispositionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportAggregatedMessage;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportMessage;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.interfaces.chat.IMessageHelper;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.database.IMsrpImdnTable;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttp;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttpCache;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.IImdnReportAdaptor;
import com.bravelin.rcsservice.interfaces.session.IFtSession;
import com.bravelin.rcsservice.interfaces.session.IImdnReportHandler;
import com.bravelin.rcsservice.interfaces.session.IImdnReportNetworkListener;
import com.bravelin.rcsservice.interfaces.session.IImdnReportNetworkListenerProvider;
import com.bravelin.rcsservice.interfaces.session.ISessionHelper;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * This class is responsible for processing IMDN Report functionality
 */
class ImdnReportManager implements IImdnReportHandler {
    private static final String TAG = "[CHAT]";
    private final Context mContext;
    private final int mSlotId;
    private final IImdnReportAdaptor mImdnReportAdaptor;
    private final SessionBase mSession;
    /**
     * Maps an IMDN session id (Integer) to the IImdnReportNetworkListener that must hear about
     * that report; entries are added by initializeImdnSessionId() and deliverReport() and removed
     * only in mtResponse().
     */
    private final Hashtable mImdnReportNetworkListeners = new Hashtable<>();
    /**
     * Written into every generated report as the sender; it stays at this default until
     * setSelfNumber() gets a non-null value.
     */
    private String mSelfNumber = "+12345670015";

    public ImdnReportManager(Context context, int slotId, SessionBase session) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mSession = session;
        mContext = context;
        mSlotId = slotId;

        mImdnReportAdaptor = IImdnReportAdaptor.getInstance(context, slotId);
    }

    /**
     * Takes a new id from the parent session's id manager and registers the provider's listener
     * under it, so that response() and mtResponse() for this report reach the right message or
     * transfer.
     */
    private int initializeImdnSessionId(IImdnReportNetworkListenerProvider networkListenerProvider) {
        int sessionId = mSession.mSessionIdManager.getSessionId();
        mImdnReportNetworkListeners.put(sessionId, networkListenerProvider.getImdnReportNetworkListener());
        return sessionId;
    }

    /**
     * Process generate IMDN message processes: 1. retrieve stored params from db, 2. generate IMDN
     * message obj 3. send IMDN & handle TransferStatus
     */
    public void generateImdnMessage(DispositionType notificationRequested, IRcsChatMessage chatmessage) {
        SLogger.dbg(TAG, mSlotId, "generateImdnMessage, type: " + notificationRequested
                + ", messageId: " + chatmessage.getMessageId());

        // A chat message without an id is dropped before any id is allocated or listener
        // registered.
        if (chatmessage.getMessageId() == null) {
            SLogger.err(TAG, mSlotId, "Cannot send IMDN notification - no ID");
            return;
        }

        // In session or large mode this is the IMDN id stored for the message; in pager mode it is
        // the message id itself; an empty string means the table had no entry.
        final String imdnMessageId = retrieveImdnID(chatmessage);
        if (imdnMessageId.isEmpty()) {
            SLogger.err(TAG, mSlotId, "Cannot send IMDN notification - no ID");
            return;
        }
        SLogger.dbg(TAG, mSlotId, "imdnMessageId: " + imdnMessageId);
        // The listener is registered before sending, so it stays in the map even when
        // checkSessionAndSend() returns false.
        int sessionId = initializeImdnSessionId(chatmessage);
        ImdnReportMessage imdnMessage = generateImdnMessage(sessionId, notificationRequested, imdnMessageId,
                chatmessage.getContributionId(), chatmessage.getConversationId(), chatmessage.getTimestamp());

        // The report is attached to the message only when sending did not fail at once; a
        // session-mode message with no live MSRP connection and no pager support keeps no report.
        if (checkSessionAndSend(imdnMessage, chatmessage.getChatMode())) {
            chatmessage.addImdnReportMessage(imdnMessage);
        }
    }

    /**
     * Builds a report with its own random message id and the current time, next to the original
     * message's timestamp; the status starts as INVALID and is then set from the disposition type.
     */
    public ImdnReportMessage generateImdnMessage(int sessionId,
                                                 DispositionType disposition,
                                                 String imdnMessageId,
            String contributionId, String conversationId, RcsDateTime timestamp) {
        SLogger.dbg(TAG, mSlotId, "generateImdnMessage, imdnMessageId: " + imdnMessageId);
        String messageId = generateId(mSlotId);
        RcsDateTime rcsDateTime = new RcsDateTime();
        DispositionStatus status = DispositionStatus.INVALID;
        ImdnReportMessage imdnMessage = new ImdnReportMessage(sessionId, status, disposition,
                imdnMessageId, messageId, contributionId, conversationId, mSelfNumber, timestamp, rcsDateTime);

        setImdnDispositionStatus(imdnMessage);
        return imdnMessage;
    }

    /**
     * Generates an aggregated IMDN Notification
     */
    public void generateAggregatedImdnMessage(DispositionType notificationRequested, List messages,
        List ftHttps, List fts) {

        SLogger.dbg(TAG, mSlotId, "generateAggregatedImdnMessage, type : " + notificationRequested);

        // Collects one report per chat message, pager file session and HTTP file transfer, and
        // sends them all as a single adaptor request.
        ImdnReportAggregatedMessage aggregatedImdnMsg = new ImdnReportAggregatedMessage();

        for (Iterator i = messages.iterator(); i.hasNext();) {
            IRcsChatMessage rcsChatMessage = (IRcsChatMessage) i.next();

            // One message without an id or IMDN id ends the whole method, so nothing at all is
            // sent, including reports already built for earlier messages.
            if (rcsChatMessage.getMessageId() == null) {
                SLogger.err(TAG, mSlotId, "Cannot send IMDN notification - no ID");
                return;
            }
            final String imdnMessageId = retrieveImdnID(rcsChatMessage);
            if (imdnMessageId.isEmpty()) {
                SLogger.err(TAG, mSlotId, "Cannot send IMDN notification - no ID");
                return;
            }
            SLogger.dbg(TAG, mSlotId, "imdnMessageId: " + imdnMessageId);
            int sessionId = initializeImdnSessionId(rcsChatMessage);

            ImdnReportMessage imdnMessage = generateImdnMessage(sessionId, notificationRequested,
                    imdnMessageId, rcsChatMessage.getContributionId(), rcsChatMessage.getConversationId(),
                    rcsChatMessage.getTimestamp());

            aggregatedImdnMsg.getReportMessages().add(imdnMessage);
        }

        // File sessions supply their own IMDN id and get the current time as the original
        // timestamp; each session stores its report at once, before the aggregate is sent.
        for (Iterator iterator = fts.iterator(); iterator.hasNext();) {
            IFtSession ftSession = (IFtSession) iterator.next();
            int sessionId = initializeImdnSessionId(ftSession);

            ImdnReportMessage imdnMessage = generateImdnMessage(sessionId, notificationRequested,
                    ftSession.getImdnMessageId(), ftSession.getContributionId(), ftSession.getConversationId(),
                    new RcsDateTime());
            ftSession.updateImdn(imdnMessage);

            aggregatedImdnMsg.getReportMessages().add(imdnMessage);
        }

        for (Iterator iterator = ftHttps.iterator(); iterator.hasNext();) {
            IFtHttp ftHttp = (IFtHttp) iterator.next();
            int sessionId = initializeImdnSessionId(ftHttp);

            // Both the contribution and conversation arguments come from the transfer's
            // conversation id.
            ImdnReportMessage imdnMessage = generateImdnMessage(sessionId, notificationRequested,
                    ftHttp.getImdnId(), ftHttp.getConversationId(), ftHttp.getConversationId(), new RcsDateTime());
            ftHttp.updateImdn(imdnMessage);

            aggregatedImdnMsg.getReportMessages().add(imdnMessage);
        }
        // Sent through the adaptor whatever the chat mode of the items, and even when all three
        // lists are empty.
        sendAggregatedImdnReport(aggregatedImdnMsg);
    }

    /**
     * Example: a SESSION_MODE report while the MSRP status is not CONNECTION_ESTABLISHED is sent
     * in PAGE_MODE if stand-alone messaging is authorised, and otherwise returns false without
     * sending; other modes, or an established session, go straight to sendImdnReport().
     */
    private boolean checkSessionAndSend(ImdnReportMessage imdnMessage, ChatMode chatMode) {
        SLogger.dbg(TAG, mSlotId, "checkSessionAndSend");
        boolean pagerModeSupport = mSession.mChatConfiguration.isStandAloneMsgAuth();

        if (chatMode == ChatMode.SESSION_MODE && !isSessionActive()) {
            if (pagerModeSupport) {
                SLogger.dbg(TAG, mSlotId, "No active MSRP session exists. Send IMDN via Pager Mode");
                chatMode = ChatMode.PAGE_MODE;
            } else {
                SLogger.dbg(TAG, mSlotId, "Session not active, and Pager Mode not supported");
                return false;
            }
        }
        return sendImdnReport(chatMode, imdnMessage);
    }

    private boolean isSessionActive() {
        return mSession.mTransferConnection.getMsrpConnectionStatus() == MsrpConnectionStatus.CONNECTION_ESTABLISHED;
    }

    /**
     * Session and large-mode messages were sent with a separate IMDN id kept in the MSRP IMDN
     * table, so the report must quote that id; a null or empty table entry gives "".
     */
    private String retrieveImdnID(IRcsChatMessage message) {
        String messageId = message.getMessageId();

        if (message.getChatMode() == ChatMode.SESSION_MODE || message.getChatMode() == ChatMode.LARGE_MODE) {
            IMsrpImdnTable imdnTable = IMsrpImdnTable.getInstance(mContext, mSlotId);
            String imdnMessageId = imdnTable.getImdnMessageId(messageId);
            if (imdnMessageId == null || "".equals(imdnMessageId)) {
                SLogger.err(TAG, mSlotId, "IMDN Message ID not found for message ID: " + messageId);
                return "";
            }
            messageId = imdnMessageId;
        }
        SLogger.dbg(TAG, mSlotId, "retrieveImdnID: " + messageId);
        return messageId;
    }

    /**
     * Process DispositionType requested in SuccessImdnMessage
     */
    private void setImdnDispositionStatus(ImdnReportMessage imdnMessage) {
        SLogger.dbg(TAG, mSlotId, "setImdnDispositionStatus");

        // Only delivery and display dispositions become SUCCESS; any other type leaves the report
        // at INVALID, and the caller still returns and sends it.
        switch (imdnMessage.getDispositionType()) {
            case DELIVERY_NOTIFICATION:
                SLogger.dbg(TAG, mSlotId, "process DELIVERY_NOTIFICATION");
                imdnMessage.setDispositionStatus(DispositionStatus.SUCCESS);
                break;
            case DISPLAY_NOTIFICATION:
                SLogger.dbg(TAG, mSlotId, "process DISPLAY_NOTIFICATION");
                imdnMessage.setDispositionStatus(DispositionStatus.SUCCESS);
                break;
            default:
                SLogger.err(TAG, mSlotId, "invalid Disposition type requested: " + imdnMessage.getDispositionType());
                break;
        }
    }

    /**
     * PAGE_MODE and LARGE_MODE share the adaptor path, which always reports true; SESSION_MODE
     * returns whatever the MSRP connection reports; any other mode sends nothing and returns
     * false.
     */
    public Boolean sendImdnReport(ChatMode chatMode, ImdnReportMessage imdnMessage) {
        SLogger.dbg(TAG, mSlotId, "sendImdnReport, ImdnMessageId: " + imdnMessage.getImdnMessageId()
                + ", type: " + imdnMessage.getDispositionType() + ", chatMode: " + chatMode);

        switch (chatMode) {
            case PAGE_MODE:
            case LARGE_MODE:
                return sendRilImdn(imdnMessage);
            case SESSION_MODE:
                return mSession.mTransferConnection.sendMsrpImdnReport(imdnMessage);
            default:
                SLogger.err(TAG, mSlotId, "invalid chatMode: " + chatMode);
                return false;
        }
    }

    /**
     * Returns true once the request is handed to the adaptor; any later result arrives through
     * response() and mtResponse().
     */
    private Boolean sendRilImdn(ImdnReportMessage imdnMessage) {
        SLogger.dbg(TAG, mSlotId, "sendRilImdn, ImdnMessageId: " + imdnMessage.getImdnMessageId());
        mImdnReportAdaptor.sendImdnReportReq(imdnMessage);
        return true;
    }

    private Boolean sendAggregatedImdnReport(ImdnReportAggregatedMessage imdnMessage) {
        SLogger.dbg(TAG, mSlotId, "sendAggregatedImdnReport");
        mImdnReportAdaptor.sendAggregatedImdn(imdnMessage);
        return true;
    }

    /**
     * Process generate IMDN message for file
     */
    public void generateImdnMessageForFile(DispositionType disposition, String imdnMsgId, IFtSession ftSession) {
        SLogger.dbg(TAG, mSlotId, "generateImdnMessageForFile, type: " + disposition + ", imdnMsgId: " + imdnMsgId);
        // File session reports are always sent in pager mode, with the current time as the
        // original timestamp.
        int sessionId = initializeImdnSessionId(ftSession);
        ImdnReportMessage imdnMessage = generateImdnMessage(sessionId, disposition, imdnMsgId,
                ftSession.getContributionId(), ftSession.getConversationId(), new RcsDateTime());
        // The session keeps the report only if sending returned true.
        if (sendImdnReport(ChatMode.PAGE_MODE, imdnMessage)) {
            ftSession.updateImdn(imdnMessage);
        }
    }

    /**
     * Treated as session mode, so the report goes over MSRP when connected, falls back to pager
     * mode when allowed, and is neither sent nor stored otherwise.
     */
    public void generateImdnMessageForFtHttp(DispositionType disposition,
                                             String imdnMessageId,
                                             IFtHttp ftHttp) {
        SLogger.dbg(TAG, mSlotId, "generateImdnMessageForFtHttp, type: " + disposition + ", imdnMsgId: "
                + imdnMessageId + ", TransferId: " + ftHttp.getTransferId());
        int sessionId = initializeImdnSessionId(ftHttp);

        ImdnReportMessage imdnMessage = generateImdnMessage(sessionId, disposition, imdnMessageId,
                ftHttp.getConversationId(), ftHttp.getConversationId(), new RcsDateTime());
        if (checkSessionAndSend(imdnMessage, ChatMode.SESSION_MODE)) {
            ftHttp.updateImdn(imdnMessage);
        }
    }

    public void setSelfNumber(String selfNumber) {
        SLogger.dbg(TAG, mSlotId, "setSelfNumber, selfNumber: " + selfNumber);
        // A null number keeps the previous self number.
        if (selfNumber == null) {
            return;
        }

        // Example: "tel:+100" is stored as "+100", the text after the first colon; values not
        // starting with "tel", such as a SIP URI, are stored unchanged.
        if (selfNumber.startsWith("tel")) {
            mSelfNumber = selfNumber.split(":")[1];
        } else {
            mSelfNumber = selfNumber;
        }

        SLogger.dbg(TAG, mSlotId, "mSelfNumber: " + mSelfNumber);
    }

    String generateId(int slotId) {
        // Hex of the UUID's low 64 bits, read as unsigned, with no leading zeros, so the result
        // has 1 to 16 lowercase hex digits.
        String rcsId = Long.toHexString(UUID.randomUUID().getLeastSignificantBits());
        SLogger.dbg(TAG, slotId, "Generated ID: " + rcsId);
        return rcsId;
    }

    /**
     * Handles a report received from the network: the report's message id is an IMDN id, which the
     * MSRP IMDN table maps back to the local message id.
     */
    @Override
    public void deliverReport(ImdnReportMessage imdnReportMessage) {
        String imdnMessageId = imdnReportMessage.getMessageId();
        String messageId = IMsrpImdnTable.getInstance(mContext, mSlotId).getMessageId(imdnMessageId);
        if (messageId == null) {
            SLogger.err(TAG, mSlotId,
                    "Couldn't find messageId in RcsMsrpImdnTable for ImdnId = " + imdnMessageId);
            return;
        }

        SLogger.dbg(TAG, mSlotId, "messageId: " + messageId);

        // Lookup order is HTTP file transfer by message id, then chat message by message id, then
        // file session by IMDN id; the first non-null result is used.
        IImdnReportNetworkListenerProvider notificationProvider = IFtHttpCache
                .getInstance(mSlotId).getFtHttp(messageId);

        if (notificationProvider == null) {
            notificationProvider = IMessageHelper.getInstance(mContext, mSlotId)
                    .getRcsChatMessage(messageId);
        }

        if (notificationProvider == null) {
            notificationProvider = ISessionHelper.getInstance(mContext, mSlotId)
                .getRcsFtSessionForReports(imdnMessageId);
        }

        if (notificationProvider == null) {
            SLogger.err(TAG, mSlotId,
                    "unable to retrieve RcsChatMessage, FtHttp and FtSession with Id : "
                            + messageId);
            return;
        }

        IImdnReportNetworkListener imdnReportNetworkListener = notificationProvider
                .getImdnReportNetworkListener();
        // Registering under the report's own session id lets the later mtResponse() for this
        // incoming report find the same listener.
        mImdnReportNetworkListeners.put(imdnReportMessage.getSessionId(), imdnReportNetworkListener);
        imdnReportNetworkListener.onIndImReportMt(messageId, imdnReportMessage);
    }

    @Override
    public void response(int imdnSessionId, String messageId, int statusCode) {
        // Only passes the status on; the entry stays so the final mtResponse() for the same id can
        // still find it. Ids not in the map are ignored.
        IImdnReportNetworkListener listener = (IImdnReportNetworkListener) mImdnReportNetworkListeners.get(imdnSessionId);
        if (listener == null) {
            return;
        }
        listener.onReqImReportRsp(messageId, statusCode);
    }

    @Override
    public void mtResponse(int imdnSessionId, String messageId, SipResponseCode sipResponseCode) {
        // The last answer for an id registered by deliverReport() or by one of the generate
        // methods, after response(): the listener is removed here. An unknown id is ignored.
        IImdnReportNetworkListener listener = (IImdnReportNetworkListener) mImdnReportNetworkListeners.remove(imdnSessionId);
        if (listener == null) {
            return;
        }
        listener.onIndImReportMtRsp(messageId, sipResponseCode);
    }
}
