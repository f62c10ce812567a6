/*
 * Tracks one MSRP message for a SIM slot: either an outgoing message cut into byte-range chunks,
 * or an incoming message whose parsed parts are passed up to the owner. Each send method wraps its
 * payload in an MsrpTransaction and appends it to mToDoList under the object's lock. It then
 * starts a MsrpMessageSendTask thread if none is running; that thread drains the list in order and
 * writes each transaction to the stream the owner supplies. Data transactions are kept in
 * mTransactions by ID, so responses and reports routed in by transaction ID reach them.
 * MsrpTransactionIntfImpl turns their completion and reports into MsrpMessageIntf callbacks, and
 * incoming parsed data arrives through the on... methods and goes to the same listener.
 */
package com.bravelin.rcsservice.connection.msrp;

import android.content.Context;

import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.ChatbotMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.EnrichedMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.FileTransferHttpMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.FileTransferMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.GeolocMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.GsdmMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.GsdmMessageData.MessageType;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.ImdnMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.IsComposingMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.MsrpMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.ReportMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.ResponseMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.TextMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MsrpData;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportMessage;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.MsrpConstants;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.interfaces.database.IMsrpImdnTable;
import com.bravelin.rcsservice.log.SLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.UUID;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.DispositionStatus;
import java.io.OutputStream;
import java.math.BigInteger;
import com.bravelin.rcsservice.log.LoggerTopic;

public class MsrpMessage{
    /**
     * Owner that receives every progress, delivery, error and received-data callback, and supplies
     * the output stream that transactions write to.
     */
    final MsrpMessage.MsrpMessageIntf mParent;
    final int mSlotId;
    final private Context mContext;
    /**
     * Set by the caller, taken from parsed incoming data, or a random hex ID from generateID; it
     * is the ID passed in every callback to mParent.
     */
    String mMessageId;
    private String mFromPath;
    private String mToPath;
    /**
     * Bytes already assigned to queued chunks; send(byte[],...) derives each chunk's 1-based range
     * from it and rewinds it on resend.
     */
    private int mCurrentBytes = 0;
    /**
     * Total message size, or -1 when unknown; completion and delivery checks compare a chunk's end
     * range against it only when it is not -1.
     */
    int mSize = -1;
    private boolean mIsReportRequired;
    /**
     * Adapter given to every transaction so it can reach this message's timer, output stream and
     * listener callbacks.
     */
    private final MsrpMessage.MsrpTransactionIntfImpl mListener;
    private boolean mIsCpim = false;
    private ImdnReportMessage mImdnReportMessage = null;
    /**
     * Set from outside and read by the send thread after each transaction; once true, the thread
     * drops the rest of the queue.
     */
    boolean mIsCancelled = false;
    /**
     * FIFO of transactions waiting for the send thread; it is added to and drained only while
     * holding this object's monitor.
     */
    List mToDoList;
    private String mComposingState;
    private long mRefresh;
    private ContentType mComposingContentType;

    /**
     * Running send thread or null; the send methods set it, and the thread clears it itself, under
     * the same lock, when the queue is empty or the message is cancelled.
     */
    MsrpMessage.MsrpMessageSendTask mTask;
    /**
     * Shared timer that transactions obtain through getTimerQueue for their own timers.
     */
    Timer mTimer;
    final static String TAG = "[CONN][MSRP]";
    /**
     * Maps transaction ID to MsrpTransaction for sent transactions still waiting for a response or
     * report.
     */
    final HashMap mTransactions;
    private ContentType mContentType;
    private byte[] mIcon = null;
    private String mIconContentId;
    private ChatBitMask mBitMask;


    /**
     * constructor for send Text message data
     * @param context context
     * @param slotId sim slot id
     * @param toPath target path
     * @param fromPath from path
     * @param contentType content type
     * @param size size
     * @param isReportRequired is report required
     * @param listener listener to call functions when task is done
     * @param isCpim is cpim message
     * @param messageId message id
     */
    MsrpMessage(Context context, int slotId, String toPath, String fromPath,
            ContentType contentType, int size, boolean isReportRequired,
            MsrpMessage.MsrpMessageIntf listener, boolean isCpim, String messageId, ChatBitMask bitMask) {
        // The common constructor generates a random ID and logs before these fields are set, so
        // the caller's ID overwrites it here and the values are logged again.
        this(context, slotId, toPath, fromPath, listener);
        mMessageId = messageId;
        mSize = size;
        mIsReportRequired = isReportRequired;
        mIsCpim = isCpim;
        mBitMask = bitMask;
        mContentType = contentType;
        printMsrpMessage();
    }

    /**
     * constructor for send Text message data
     * @param context context
     * @param slotId sim slot id
     * @param toPath target path
     * @param fromPath from path
     * @param contentType content type
     * @param size size
     * @param isReportRequired is report required
     * @param listener listener to call functions when task is done
     * @param isCpim is cpim message
     * @param messageId message id
     */
    MsrpMessage(Context context, int slotId, String toPath, String fromPath,
            ContentType contentType, int size, boolean isReportRequired,
            MsrpMessage.MsrpMessageIntf listener, boolean isCpim, String messageId, ChatBitMask bitMask,
            String iconContentId, byte[] iconData) {
        // Same as the constructor above, but also stores an icon content ID and bytes that
        // send(byte[],...) passes to each chunk transaction; its only log line is the common
        // constructor's, written before these fields are set.
        this(context, slotId, toPath, fromPath, listener);
        mMessageId = messageId;
        mSize = size;
        mIsReportRequired = isReportRequired;
        mIsCpim = isCpim;
        mBitMask = bitMask;
        mContentType = contentType;
        mIconContentId = iconContentId;
        mIcon = iconData;
    }

    /**
     * constructor for send CPIM Message
     * @param context context
     * @param slotId sim slot id
     * @param toPath target path
     * @param fromPath from path
     * @param listener listener to call functions when task is done
     * @param isCpim is cpim message
     * @param imdnReportMessage report message
     */
    MsrpMessage(Context context, int slotId, String toPath, String fromPath,
            MsrpMessage.MsrpMessageIntf listener, boolean isCpim, ImdnReportMessage imdnReportMessage) {
        this(context, slotId, toPath, fromPath, listener);
        // An IMDN report gets a fresh random ID of its own; size stays -1 and the success-report
        // flag stays false.
        mMessageId = generateID();
        mIsCpim = isCpim;
        mImdnReportMessage = imdnReportMessage;
        printMsrpMessage();
    }

    /**
     * constructor for send CPIM Composing Message
     * @param context context
     * @param slotId sim slot id
     * @param toPath target path
     * @param fromPath from path
     * @param listener listener to call functions when task is done
     * @param refresh refresh interval
     * @param contentType content type
     * @param state state
     */
    MsrpMessage(Context context, int slotId, String toPath, String fromPath,
            ContentType contentType, MsrpMessage.MsrpMessageIntf listener, long refresh,
            ContentType composingContentType, String state) {
        this(context, slotId, toPath, fromPath, listener);
        mMessageId = generateID();
        // Size 0 and no CPIM wrapping; the refresh, composing content type and state stored here
        // are what sendIsComposing puts into its transaction.
        mSize = 0;
        mIsCpim = false;
        mRefresh = refresh;
        mContentType = contentType;
        mComposingContentType = composingContentType;
        mComposingState = state;
        printMsrpMessage();
    }

    /**
     *  constructor for receiving Text message data
     * @param context context
     * @param slotId - slot id
     * @param data - parsed data
     * @param listener listener to call functions when task is done
     */
    MsrpMessage(Context context, int slotId, MsrpMessageData data,
            MsrpMessage.MsrpMessageIntf listener) {
        // Receiving side: the ID, size, content type and success-report flag come from the parsed
        // data, and no paths, queue or timer are created, so mToDoList and mTimer stay null.
        mMessageId = data.msrpData.messageId;
        mContext = context;
        mParent = listener;
        mSlotId = slotId;
        SLogger.dbg(TAG, slotId, "Constructor, TextMessageData "+mMessageId);
        mTransactions = new HashMap<String, MsrpTransaction>();
        mListener = new MsrpMessage.MsrpTransactionIntfImpl(this);
        mContentType = data.getContentType();
        mSize = data.getContentSize();
        mIsReportRequired = data.msrpData.isSuccessReportRequired;
        printMsrpMessage();
    }

    /**
     * common constructor used by the sending constructors
     * @param context context
     * @param slotId sim slot id
     * @param toPath target path
     * @param fromPath from path
     * @param listener listener to call functions when task is done
     */
    MsrpMessage(Context context, int slotId, String toPath, String fromPath,
            MsrpMessage.MsrpMessageIntf listener) {
        mContext = context;
        mSlotId = slotId;
        mToPath = toPath;
        mFromPath = fromPath;
        mParent = listener;
        mMessageId = generateID();
        mToDoList = new ArrayList<>();
        mTransactions = new HashMap<String, MsrpTransaction>();
        mListener = new MsrpMessage.MsrpTransactionIntfImpl(this);
        mTimer = new Timer();
        printMsrpMessage();
    }

    /**
     * Logs the current field values; since constructors call it, what it shows depends on how far
     * construction has got.
     */
    private void printMsrpMessage() {
        SLogger.dbg(TAG, mSlotId, "MsrpMessage: MessageId: " + mMessageId + ", "
                + "toPath: " + mToPath + ", fromPath: " + mFromPath + ", "
                + "size: " + mSize + ", type:" + mComposingContentType
                + ", IsReportRequired: " + mIsReportRequired
                + ", isCpim: " + mIsCpim);
    }

    /**
     * Tears the message down: forgets pending transactions and queued work, purges cancelled tasks
     * from the timer, and interrupts a send thread that is still running. The null checks cover
     * the receiving constructor, which leaves the queue and timer unset.
     */
    public synchronized void delete() {
        SLogger.dbg(TAG, mSlotId, "delete: " + this.getClass().hashCode());

        mTransactions.clear();

        if (mToDoList != null) {
            mToDoList.clear();
        }

        if (mTimer != null) {
            mTimer.purge();
        }

        if (mTask != null && mTask.isAlive()) {
            mTask.interrupt();
        }
    }

    /**
     * Maps the referenced message ID in the IMDN back to the stored message ID through the IMDN
     * table. When the IMDN carries no referenced ID, the listener gets an empty string.
     */
    public void onNotification(ImdnMessageData imdnMessageData) {
        SLogger.dbg(TAG, mSlotId, "onImdnMessage, messageId: "
                + imdnMessageData.msrpData.messageId);
        String realMessageId = "";
        if (imdnMessageData.responseMessageId != null) {
            realMessageId = IMsrpImdnTable.getInstance(mContext, mSlotId)
                    .getMessageId(imdnMessageData.responseMessageId);
            SLogger.dbg(TAG, mSlotId, "onNotification, messageId: "
                    + realMessageId + " date " + imdnMessageData.dateTime);
        }
        // The sender passed up is the text of the CPIM From value, not its URI as in the data
        // callbacks.
        String remotePhoneNumber = imdnMessageData.cpimData.cpimFrom.getText();
        mParent.onNotification(realMessageId, imdnMessageData.dispositionStatus,
                imdnMessageData.dispositionType, imdnMessageData.dateTime, remotePhoneNumber);
    }

    public void onIsComposingNotification(IsComposingMessageData isComposingMessageData) {
        SLogger.dbg(TAG, mSlotId, "onIsComposingNotification, messageId: "
                + isComposingMessageData.msrpData.messageId);
        mParent.onComposingNotification(isComposingMessageData.state,
                isComposingMessageData.cpimData.cpimFrom.getUri().toString());
    }

    /**
     * Only GSDM responses are passed on, with the parsed message ID, code and text; other GSDM
     * message types are ignored here.
     */
    public void onGroupDataManagement(GsdmMessageData gsdmMessageData) {
        SLogger.dbg(TAG, mSlotId, "onGroupDataManagement, messageId: "
                + gsdmMessageData.parsedMessageId);
        if(gsdmMessageData.messageType == GsdmMessageData.MessageType.RESPONSE) {
            mParent.onGroupDataManagementResponse(gsdmMessageData.parsedMessageId,
                    gsdmMessageData.parsedResponseCode, gsdmMessageData.parsedResponseText);
        }
    }

    /**
     * Geolocation without CPIM data is dropped; otherwise the geoloc text is passed up as bytes
     * with disposition, sender and transfer encoding, flagged as not FT over HTTP.
     */
    public void onGeoloc(GeolocMessageData geoData) {
        SLogger.dbg(TAG, mSlotId, "onGeoloc, messageId: " + geoData.msrpData.messageId);
        if(geoData.cpimData != null){
            mParent.onReceived(mMessageId, geoData.geolocText.getBytes(),
                    geoData.cpimData.imdnDispositionType,
                    geoData.cpimData.cpimFrom.getUri().toString(),
                    geoData.cpimData.contentTransferEncoding, false);
        }
    }

    /**
     * Passes file-transfer text up through onReceivedLarge, whose argument order puts the encoding
     * before the sender. Unlike onData, it reads cpimData without a null check, so it must only
     * receive CPIM-wrapped data.
     */
    public void onFtToChatData(TextMessageData textMessageData) {
        SLogger.dbg(TAG, mSlotId, "onFileData, messageId: " + textMessageData.msrpData.messageId);
        mParent.onReceivedLarge(mMessageId, textMessageData.text.getBytes(),
                textMessageData.cpimData.imdnDispositionType,
                textMessageData.cpimData.contentTransferEncoding,
                textMessageData.cpimData.cpimFrom.getUri().toString());
    }

    /**
     * CPIM-wrapped text passes disposition, sender and transfer encoding; plain text passes nulls
     * for all three. Either way the ID given is this message's ID, not the parsed one.
     */
    public void onData(TextMessageData textMessageData) {
        SLogger.dbg(TAG, mSlotId, "onData, messageId: "
                + textMessageData.msrpData.messageId);
        if(textMessageData.cpimData != null){
            SLogger.dbg(TAG, mSlotId, "onData, non Ft Http cpim msg");
            mParent.onReceived(mMessageId, textMessageData.text.getBytes(),
                    textMessageData.cpimData.imdnDispositionType,
                    textMessageData.cpimData.cpimFrom.getUri().toString(),
                    textMessageData.cpimData.contentTransferEncoding, false);
        }else{
            SLogger.dbg(TAG, mSlotId, "onData, non cpim message");
            mParent.onReceived(mMessageId, textMessageData.text.getBytes(), null, null,
                    null, false);
        }
    }

    /**
     * Same as the CPIM branch of onData, but with the FT over HTTP flag set to true; data without
     * CPIM is dropped.
     */
    public void onFtHttpData(FileTransferHttpMessageData ftHttpMessageData) {

        SLogger.dbg(TAG, mSlotId, "onFtHttpData, messageId : "
                + ftHttpMessageData.msrpData.messageId) ;
        if(ftHttpMessageData.cpimData != null) {
            mParent.onReceived(mMessageId, ftHttpMessageData.ftHttpText.getBytes(),
                    ftHttpMessageData.cpimData.imdnDispositionType,
                    ftHttpMessageData.cpimData.cpimFrom.getUri().toString(),
                    ftHttpMessageData.cpimData.contentTransferEncoding, true);
        }
    }

    /**
     * Disposition and sender are null when there is no CPIM data; the content type string comes
     * from the parsed data.
     */
    public void onEnrichCallDataReceived(EnrichedMessageData receivedData) {
        SLogger.dbg(TAG, mSlotId, "onEnrichCallDataReceived, "
                        + "messageId: " + receivedData.msrpData.messageId);
        mParent.onEnrichCallDataReceived(mMessageId, receivedData.data,
                receivedData.cpimData == null ? null : receivedData.cpimData.imdnDispositionType,
                receivedData.cpimData == null ? null
                        : receivedData.cpimData.cpimFrom.getUri().toString(),
                receivedData.getContentType().getContentTypeString());
    }

    /**
     * Like onEnrichCallDataReceived, but with the FT over HTTP flag fixed to false and the parsed
     * boundary passed as the last argument.
     */
    public void onChatbotDataReceived(ChatbotMessageData receivedData) {
        SLogger.dbg(TAG, mSlotId, "onChatbotDataReceived, "
                + "messageId: " + receivedData.msrpData.messageId);
        mParent.onChatbotDataReceived(mMessageId, receivedData.data,
                receivedData.cpimData == null ? null : receivedData.cpimData.imdnDispositionType,
                receivedData.cpimData == null ? null
                        : receivedData.cpimData.cpimFrom.getUri().toString(),
                false, receivedData.getContentType().getContentTypeString(),
                receivedData.boundary);
    }

    /**
     * Passes the raw file bytes up with their disposition, or with null when the chunk had no CPIM
     * wrapper.
     */
    public void onFileData(FileTransferMessageData data) {
        SLogger.dbg(TAG, mSlotId, "onFileData, messageId: "
                + data.msrpData.messageId);
        DispositionType imdnDisposition = data.cpimData == null ? null :
                data.cpimData.imdnDispositionType;
        mParent.onReceivedFile(mMessageId, data.data, imdnDisposition);
    }

    /**
     * Gives the owner the byte range of an incoming chunk so it can start its chunk timer for that
     * range.
     */
    public void onChunkProgress(MsrpData msrpData) {
        SLogger.dbg(TAG, mSlotId, "onChunkProgress, messageId: " + msrpData.messageId);
        mParent.onStartChunkTimer(mMessageId, msrpData.startRange, msrpData.endRange);
    }

    /**
     * Routes a report to the sent transaction with the same transaction ID. Reports for IDs no
     * longer in mTransactions, such as completed and removed ones, are ignored.
     */
    void onReport(ReportMessageData reportMessageData) {
        SLogger.dbg(TAG, mSlotId, "onReport");
        String transactionId = reportMessageData.msrpData.transactionId;
        MsrpTransaction transaction = (MsrpTransaction)mTransactions.get(transactionId);
        if (transaction != null) {
            transaction.onReport(reportMessageData);
        }
    }

    /**
     * Same routing by transaction ID as onReport, but for responses.
     */
    public void onResponse(ResponseMessageData responseData) {
        String transactionId = responseData.msrpData.transactionId;
        MsrpTransaction transaction = (MsrpTransaction)mTransactions.get(transactionId);
        if (transaction != null) {
            transaction.onResponse(responseData);
        }
    }

    /**
     * Handles the response to a sendDummy transaction: stops that transaction's timer and drops it
     * from the map, so later messages for that ID are ignored.
     */
    public void removeDummyMessage(ResponseMessageData responseData) {
        SLogger.dbg(TAG, mSlotId,
                "Removes timer: " + responseData.msrpData.transactionId);
        MsrpTransaction transaction = (MsrpTransaction) mTransactions
                .get(responseData.msrpData.transactionId);

        if (transaction != null) {
            transaction.removeTimer(responseData.msrpData.transactionId);
            mTransactions.remove(transaction.getID());
        }
    }

    /**
     * Returns the live map itself, so changes made by the caller affect this message's routing.
     */
    HashMap getTransactionIdList() {
        return mTransactions;
    }

    /**
     * Sends data to the remote side. The data is added to the "toDoList" and
     * the endRange is dynamically set to the amount of data we want to send.
     *
     * @param data Data to send
     * @param isMoreData whether more chunks follow
     * @param isResend is or not resend data
     */
    public synchronized void send(byte[] data, boolean isMoreData, boolean isResend) {
        int startRange;
        int endRange;

        int length = data.length;

        // A resend rewinds the byte counter by the chunk length so the chunk gets its earlier
        // range again. For example, after chunks 1-100 and 101-150 the counter is 150; a 50-byte
        // resend drops it to 100, and the chunk is again 101-150. This holds only if the resent
        // chunk is the latest one.
        if(isResend) {
            SLogger.dbg(TAG, mSlotId, "isResend: true, data length: " + length
                    + ", currentBytes: " + mCurrentBytes);
            mCurrentBytes -= length;
        }

        // A chunk longer than twice the configured buffer size is dropped with no transaction and
        // no callback.
        if (length > MsrpUtil.getBufferSize(mContext, mSlotId) * 2) {
            SLogger.dbg(TAG, mSlotId, "send, Data size is too big for one send");
            return;
        }

        // Ranges are 1-based and inclusive: with 0 bytes counted, a 100-byte chunk covers 1-100
        // and the counter becomes 100.
        startRange = mCurrentBytes + 1;
        endRange = mCurrentBytes + length;

        mCurrentBytes += length;

        SLogger.dbg(TAG, mSlotId, "Chunk details " + startRange + " - " + endRange +
                " / " + mSize + " more: " + isMoreData + ", currentBytes: "
                + mCurrentBytes);

        // Marks whether further chunks follow or this chunk ends the message.
        int continuationFlag = isMoreData ? MsrpConstants.MSRP_MESSAGE_CONTINUE : MsrpConstants.MSRP_MESSAGE_END;

        int successReport = mIsReportRequired ? MsrpConstants.MSRP_REPORT_REQUIRED : MsrpConstants.MSRP_REPORT_NOT_REQUIRED;

        MsrpTransaction transaction = new MsrpTransaction(mContext, mSlotId, mMessageId,
                mToPath, mFromPath,
                mContentType, data, startRange, endRange, mSize, continuationFlag, successReport,
                MsrpConstants.MSRP_REPORT_REQUIRED, mListener, mIsCpim, mBitMask, mIconContentId, mIcon);

        // The thread is started only when none is running; a running thread picks up the new entry
        // because it rechecks the queue under the same lock before it exits.
        mToDoList.add(transaction);

        if (mTask == null) {
            mTask = new MsrpMessage.MsrpMessageSendTask(MsrpMessage.this);
            mTask.start();
        }
    }

    /**
     * Queues a transaction carrying the IMDN report message for sending.
     */
    public synchronized void send() {
        SLogger.dbg(TAG, mSlotId, "send");
        // Built from the IMDN report given to the constructor, using this message's generated ID
        // and paths.
        MsrpTransaction transaction = new MsrpTransaction(mContext, mSlotId,
                mMessageId, mToPath, mFromPath, MsrpConstants.MSRP_REPORT_NOT_REQUIRED,
                MsrpConstants.MSRP_REPORT_REQUIRED, mListener, mIsCpim,
                mImdnReportMessage);
        mToDoList.add(transaction);

        if (mTask == null) {
            SLogger.dbg(TAG, mSlotId, "send, task is null");
            mTask = new MsrpMessage.MsrpMessageSendTask(MsrpMessage.this);
            mTask.start();
        }
    }

    public synchronized void send(int startRange, int endRange, int statusCode) {
        SLogger.dbg(TAG, mSlotId, "send, start: " + startRange + ", end: "
                + endRange + ", code: " + statusCode);
        // Carries the given byte range and status code together with this message's ID and size;
        // it is queued like any other transaction.
        MsrpTransaction transaction = new MsrpTransaction(mContext, mSlotId,
                mMessageId, mToPath, mFromPath, startRange, endRange, mSize,
                statusCode, mListener);
        mToDoList.add(transaction);

        if (mTask == null) {
            SLogger.dbg(TAG, mSlotId, "send, task is null");
            mTask =  new MsrpMessage.MsrpMessageSendTask(MsrpMessage.this);
            mTask.start();
        }
    }

    public synchronized void sendIsComposing() {
        SLogger.dbg(TAG, mSlotId, "sendIsComposing");
        // Built from the state, composing content type and refresh set by the composing
        // constructor.
        MsrpTransaction transaction = new MsrpTransaction(mContext, mSlotId,
                mMessageId, mToPath, mFromPath, MsrpConstants.MSRP_REPORT_NOT_REQUIRED, MsrpConstants.MSRP_REPORT_REQUIRED, mListener,
                mIsCpim, mRefresh, mComposingContentType, mComposingState);
        mToDoList.add(transaction);

        if (mTask == null) {
            SLogger.dbg(TAG, mSlotId, "sendIsComposing, task is null");
            mTask =  new MsrpMessage.MsrpMessageSendTask(MsrpMessage.this);
            mTask.start();
        }
    }

    /**
     * Unlike the other senders, this one writes at once on the calling thread. It first registers
     * the transaction by ID so removeDummyMessage can find it when the response arrives, and
     * appends it to the queue without starting a thread. An IOException is only printed and not
     * reported to the listener.
     */
    public void sendDummy() {
        SLogger.dbg(TAG, mSlotId, "sendDummy");

        MsrpTransaction transaction = new MsrpTransaction(mContext, mSlotId,
                mMessageId, mToPath, mFromPath, MsrpConstants.MSRP_REPORT_NOT_REQUIRED,
                MsrpConstants.MSRP_REPORT_REQUIRED, mListener, mIsCpim,
                mImdnReportMessage);
        synchronized (this) {
            mToDoList.add(transaction);
        }
        mTransactions.put(transaction.getID(), transaction);
        try {
            transaction.sendDummy();
        } catch(IOException ignore) {
            ignore.printStackTrace();
        }
    }

    public String getMessageId() {
        return mMessageId;
    }

    public ContentType getContentType() {
        return mContentType;
    }

    boolean isSuccessfulReportRequired() {
        return mIsReportRequired;
    }

    public void setIsCancelled(boolean isCancelled) {
        mIsCancelled = isCancelled;
    }

    /**
     * Hex of the low 64 bits of a random UUID, without leading zeros: low bits 0x00ff give "ff",
     * and any negative value gives all 16 digits.
     */
    private String generateID() {
        String hex;
        UUID id = UUID.randomUUID();
        hex = Long.toHexString(id.getLeastSignificantBits());
        SLogger.dbg(TAG, -1, "Generated ID: " + hex);
        return hex;
    }

    /**
     * Lets the owner set where the next chunk's range starts; setting 500 makes the next 100-byte
     * chunk 501-600.
     */
    public void setCurrentBytes(int bytes) {
        mCurrentBytes = bytes;
    }

    /**
     * Callbacks from a message to its owner; the same listener also supplies the output stream
     * that all transactions write to.
     */
    public interface MsrpMessageIntf {

        void onError(String messageId, int statusCode);

        void onDelivered(String messageId, int responseCode);

        void onDeliverUpdate(String messageId, int startRange, int endRange, int responseCode);

        void onTransferred(String messageId);

        void onNotification(String messageId, DispositionStatus dispositionStatus, DispositionType dispositionType,
                String dateTime, String from);

        void onReceived(String messageId, byte[] data, DispositionType dispositionType, String from,
                String contentTransferEncoding, boolean isFtHttp);

        void onReceivedLarge(String messageId, byte[] data, DispositionType dispositionType,
                String contentTransferEncoding, String from);

        void onReceivedFile(String messageId, byte[] data, DispositionType dispositionType);

        void onTransferUpdate(String messageId, int startRange, int endRange);

        void onStartChunkTimer(String messageId, int startRange, int endRange);

        OutputStream getOutputStream();

        void onComposingNotification(String state, String from);

        void onGroupDataManagementResponse(BigInteger messageId, int responseCode, String responseText);

        void onEnrichCallDataReceived(String messageId, byte[] data, DispositionType dispositionType, String from,
                String contentType);

        void onChatbotDataReceived(String messageId, byte[] data, DispositionType dispositionType, String from,
                boolean isFtHttp, String contentType, String extra);
    }

    /**
     * Implements the methods needed by the transaction to access the Message
     */
    static class MsrpTransactionIntfImpl implements
            MsrpTransaction.MsrpTransactionIntf {
        /**
         * Back-reference used to reach the message's timer, listener, ID and size.
         */
        final MsrpMessage msrpMessage;

        MsrpTransactionIntfImpl(MsrpMessage message) {
            msrpMessage = message;
        }

        @Override
        public Timer getTimerQueue() {
            return msrpMessage.mTimer;
        }

        @Override
        public OutputStream getOutputStream() {
            return msrpMessage.mParent.getOutputStream();
        }

        @Override
        public void onTransactionComplete(MsrpTransaction t, int statusCode) {
            SLogger.dbg(MsrpMessage.TAG, msrpMessage.mSlotId, "onTransactionComplete, code: "
                    + statusCode, LoggerTopic.MODULE);
            /*
             * if we were not able to deliver one chunk, the whole message was
             * not delivered and we have to pass the exception to the listener
             */
            if (MsrpConstants.MSRP_SUCCESS == statusCode) {
                // On success the transaction is no longer waiting, so it leaves mTransactions; on
                // failure it stays in the map.
                msrpMessage.mTransactions.remove(t.getID());
                int startRange = t.getStartRange();
                SLogger.dbg(MsrpMessage.TAG, msrpMessage.mSlotId,
                        "onTransactionComplete, transaction id: "
                                + t.getID() + ", start range: " + t.getStartRange() + ", status code: "
                                + statusCode);
                // A start range of -1 marks a transaction with no byte range; ranged chunks report
                // progress, then completion. With size 150, chunk 101-150 triggers onTransferred,
                // while chunk 1-100 only reports progress unless it is the last chunk or the
                // transmission was aborted.
                if (-1 != startRange) {
                    msrpMessage.mParent.onTransferUpdate(msrpMessage.mMessageId, t.getStartRange(),
                            t.getEndRange());

                    if ((-1 != msrpMessage.mSize && t.getEndRange() == msrpMessage.mSize)
                            || t.isLastTransaction()
                            || t.isTransmissionAborted()) {
                        msrpMessage.mParent.onTransferred(msrpMessage.mMessageId);
                    }

                } else if (t.isDataRequest()) {
                    // A successful data request without a range also counts as a finished
                    // transfer.
                    msrpMessage.mParent.onTransferred(msrpMessage.mMessageId);
                }
            } else {
                SLogger.dbg(MsrpMessage.TAG, msrpMessage.mSlotId,
                        "onTransactionComplete, Message: " + msrpMessage.mMessageId
                                + ", error:" + statusCode + " (" + t.getID() + ")");
                // Any non-success code on any transaction reports the whole message as failed.
                msrpMessage.mParent.onError(msrpMessage.mMessageId, statusCode);
            }
        }

        @Override
        public void onReport(ReportMessageData msrpData) {
            SLogger.dbg(MsrpMessage.TAG, msrpMessage.mSlotId,
                    "onReport, Report for :" + msrpMessage.mMessageId + " "
                            + msrpData.msrpData.startRange + "-" + msrpData.msrpData.endRange + " code: "
                            + msrpData.responseCode);

            // A report whose end range reaches a known size means the whole message arrived. With
            // size 150, report 101-150 gives onDelivered and report 1-100 gives onDeliverUpdate;
            // with size -1, every report is a partial update.
            if (-1 != msrpMessage.mSize && msrpData.msrpData.endRange == msrpMessage.mSize) {
                msrpMessage.mParent.onDelivered(msrpMessage.mMessageId, msrpData.responseCode.getValue());
            } else {
                msrpMessage.mParent.onDeliverUpdate(msrpMessage.mMessageId,
                        msrpData.msrpData.startRange, msrpData.msrpData.endRange,
                        msrpData.responseCode.getValue());
            }
        }
    }

    /**
     * Background sender for one message: it exits when the queue is empty or the message is
     * cancelled, and a later send call starts a new one.
     */
    static class MsrpMessageSendTask extends Thread {
        final MsrpMessage msrpMessage;

        MsrpMessageSendTask(MsrpMessage message) {
            super();
            this.msrpMessage = message;
        }

        public void run() {
            SLogger.dbg("[CONN][MSRP]", Integer.valueOf(this.msrpMessage.mSlotId),
                    "run, Message: " + this.msrpMessage.mMessageId + ", to send: " + this.msrpMessage.mToDoList.size());
            while (true) {
                MsrpTransaction transaction;
                // The queue is read and mTask cleared under the message's lock, which the send
                // methods hold while they queue and check mTask, so no queued transaction is missed.
                synchronized (this.msrpMessage) {
                    if (this.msrpMessage.mToDoList.isEmpty()) {
                        this.msrpMessage.mTask = null;
                        break;
                    }
                    transaction = (MsrpTransaction) this.msrpMessage.mToDoList.remove(0);
                }
                try {
                    // Data transactions are registered before being written, so a response or
                    // report arriving during or right after the write finds them; other
                    // transactions are written without being tracked.
                    if (transaction.isDataRequest()) {
                        this.msrpMessage.mTransactions.put(transaction.getID(), transaction);
                        transaction.send(this.msrpMessage.mIsCancelled);
                    } else {
                        transaction.send();
                    }
                    // Cancellation is checked after each write, so the transaction in progress is
                    // still sent (data transactions receive the flag) before the rest of the queue
                    // is discarded.
                    if (this.msrpMessage.mIsCancelled) {
                        synchronized (this.msrpMessage) {
                            this.msrpMessage.mToDoList.clear();
                            this.msrpMessage.mTask = null;
                        }
                        break;
                    }
                } catch (IOException e) {
                    // A failed write reports error -1 for the message, and the loop goes on with
                    // the next queued transaction.
                    SLogger.dbg("[CONN][MSRP]", Integer.valueOf(this.msrpMessage.mSlotId), "Exception is sending data",
                            LoggerTopic.MODULE);
                    e.printStackTrace();
                    this.msrpMessage.mParent.onError(this.msrpMessage.mMessageId, -1);
                }
            }
            SLogger.dbg("[CONN][MSRP]", Integer.valueOf(this.msrpMessage.mSlotId),
                    "run, Message: " + this.msrpMessage.mMessageId + " send done", LoggerTopic.MODULE);
        }
    }
}
