/*
 * Carries one outgoing MSRP request through its life: a constructor builds either a report request
 * or a send request with a fresh random transaction ID, send() or sendDummy() writes it to the
 * parent's output stream, and completion goes back through
 * MsrpTransactionIntf.onTransactionComplete. When the report class is MSRP_REPORT_REQUIRED, send()
 * stores a MsrpTransactionTimer in mTimers under the transaction ID and schedules it on the
 * parent's Timer. A matching response in onResponse cancels that timer; otherwise the timer
 * reports MSRP_TRANSACTION_TIMEOUT. Without a required report, completion is signalled at once
 * with MSRP_SUCCESS.
 */
package com.bravelin.rcsservice.connection.msrp;

import android.content.Context;

import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.ReportMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.ResponseMessageData;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportMessage;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.MsrpConstants;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.TimerTask;
import java.util.UUID;
import java.io.OutputStream;
import java.util.Timer;

public class MsrpTransaction {

    private static final String TAG = "[CONN][MSRP]";
    private final Context mContext;
    /**
     * Owner that supplies the Timer and OutputStream and receives every completion and report; it
     * is package-visible so MsrpTransactionTimer can reach it through mOwner.
     */
    final MsrpTransaction.MsrpTransactionIntf mParent;
    final int mSlotId;
    /**
     * The request this transaction sends; its transaction ID is what getID() returns and the key
     * used in mTimers.
     */
    private final MsrpRequestMessage mMessage;
    /**
     * Maps transaction ID to the pending timeout task; the only key ever put is this transaction's
     * own ID, so it holds at most one entry.
     */
    private final HashMap mTimers = new HashMap();
    /**
     * Compared with MSRP_REPORT_REQUIRED in both send methods to choose between waiting for a
     * response and completing at once.
     */
    private final int mReportClass;
    private boolean mIsCpim = false;
    private ImdnReportMessage mImdnReportMsg;

    /**
     * Builds a report request that carries a status code for the byte range startRange..endRange
     * of totalSize. The report class is fixed to MSRP_REPORT_NOT_REQUIRED, so send() completes
     * this transaction immediately instead of arming a timer.
     */
    MsrpTransaction(Context context, int slotId, String messageId, String toPath, String fromPath, int startRange, int endRange, int totalSize, int statusCode, MsrpTransaction.MsrpTransactionIntf parent) {
        this.mContext = context;
        this.mSlotId = slotId;
        this.mParent = parent;
        this.mReportClass = MsrpConstants.MSRP_REPORT_NOT_REQUIRED;
        this.mMessage = new MsrpReportRequest(context, slotId, messageId, this.generateID(), toPath, fromPath, startRange, endRange, totalSize, statusCode);
        SLogger.dbg("[CONN][MSRP]", Integer.valueOf(this.mSlotId), "Constructor, Transaction " + this.mMessage.getTransactionID() + " for " + messageId + " code: " + statusCode, LoggerTopic.MODULE);
    }

    /**
     * mReportClass takes the failure report setting here, so a value of 2 makes send() wait for a
     * response.
     */
    MsrpTransaction(Context context, int slotId, String messageId, String toPath, String fromPath, int successReport, int reportClass, MsrpTransaction.MsrpTransactionIntf parent, boolean isCpim, long refresh, ContentType composingContentType, String composingState) {
        this.mContext = context;
        this.mSlotId = slotId;
        this.mParent = parent;
        this.mReportClass = reportClass;
        this.mIsCpim = isCpim;
        this.mMessage = new MsrpSendRequest(context, slotId, messageId, this.generateID(), toPath, fromPath, successReport, reportClass, this.mIsCpim, refresh, composingContentType, composingState);
        SLogger.dbg("[CONN][MSRP]", Integer.valueOf(this.mSlotId), "Constructor, Transaction " + this.mMessage.getTransactionID() + " for " + messageId, LoggerTopic.MODULE);
    }

    /**
     * Builds a send request that carries an IMDN report message instead of a byte payload; unlike
     * the chunk constructor, its ID is not checked against any body content.
     */
    MsrpTransaction(Context context, int slotId, String messageId, String toPath, String fromPath, int successReport, int reportClass, MsrpTransaction.MsrpTransactionIntf parent, boolean isCpim, ImdnReportMessage imdnReportMessage) {
        this.mContext = context;
        this.mSlotId = slotId;
        this.mParent = parent;
        this.mReportClass = reportClass;
        this.mIsCpim = isCpim;
        this.mImdnReportMsg = imdnReportMessage;
        this.mMessage = new MsrpSendRequest(context, slotId, messageId, this.generateID(), toPath, fromPath, successReport, reportClass, this.mIsCpim, this.mImdnReportMsg);
        SLogger.dbg("[CONN][MSRP]", Integer.valueOf(this.mSlotId), "Constructor, Transaction " + this.mMessage.getTransactionID() + " for " + messageId, LoggerTopic.MODULE);
    }

    /**
     * Builds a data chunk request for bytes startRange..endRange of totalSize; data must not be
     * null, because both generateID(data) and the log line read it.
     */
    MsrpTransaction(Context context, int slotId, String messageId, String toPath, String fromPath, ContentType contentType, byte[] data, int startRange, int endRange, int totalSize, int ending, int successReport, int reportClass, MsrpTransaction.MsrpTransactionIntf parent, boolean isCpim, ChatBitMask bitMask, String iconContentId, byte[] iconData) {
        this.mContext = context;
        this.mParent = parent;
        this.mReportClass = reportClass;
        this.mIsCpim = isCpim;
        this.mSlotId = slotId;
        // The ID is picked against the payload in data, so the end line built from it cannot
        // appear inside the body.
        this.mMessage = new MsrpSendRequest(context, messageId, this.generateID(data), toPath, fromPath, contentType, data, startRange, endRange, totalSize, ending, successReport, reportClass, isCpim, bitMask, slotId, iconContentId, iconData);
        SLogger.dbg("[CONN][MSRP]", Integer.valueOf(this.mSlotId), "Constructor, Transaction: " + this.mMessage.getTransactionID() + ", messageID: " + messageId + ", len: " + data.length, LoggerTopic.MODULE);
    }

    /**
     * Arms the timeout or signals completion first, and only then writes the request, so
     * MSRP_SUCCESS reaches the parent before the bytes go out and an IOException from the write
     * comes after completion was already reported. A timeout of 0 from MsrpUtil.getTimeout (no
     * context or no permission) lets the task run as soon as the Timer thread reaches it.
     */
    public void send() throws IOException {
        SLogger.dbg("[CONN][MSRP]", Integer.valueOf(this.mSlotId), "send");
        if(MsrpConstants.MSRP_REPORT_REQUIRED == this.mReportClass) {
            SLogger.dbg("[CONN][MSRP]", Integer.valueOf(this.mSlotId), "send, msrp report required");
            MsrpTransaction.MsrpTransactionTimer timerTask = new MsrpTransaction.MsrpTransactionTimer(this, this);
            this.mTimers.put(this.mMessage.getTransactionID(), timerTask);
            this.mParent.getTimerQueue().schedule(timerTask, (long) MsrpUtil.getTimeout(this.mContext, this.mSlotId));
        } else {
            SLogger.dbg("[CONN][MSRP]", Integer.valueOf(this.mSlotId), "send, msrp report not required");
            this.mParent.onTransactionComplete(this, MsrpConstants.MSRP_SUCCESS);
        }

        this.mMessage.send(this.mParent.getOutputStream());
    }

    /**
     * Same flow as send(), except that isEnding true first marks the request as ending; the cast
     * assumes mMessage is an MsrpSendRequest, as built by the last three constructors.
     */
    public void send(boolean isEnding) throws IOException {
        SLogger.dbg("[CONN][MSRP]", Integer.valueOf(this.mSlotId), "send, aborted: " + isEnding);
        if(isEnding) {
            SLogger.dbg("[CONN][MSRP]", Integer.valueOf(this.mSlotId), "send, aborted");
            ((MsrpSendRequest)this.mMessage).setEnding();
        }

        if(MsrpConstants.MSRP_REPORT_REQUIRED == this.mReportClass) {
            SLogger.dbg("[CONN][MSRP]", Integer.valueOf(this.mSlotId), "send, msrp report required");
            MsrpTransaction.MsrpTransactionTimer timerTask = new MsrpTransaction.MsrpTransactionTimer(this, this);
            this.mTimers.put(this.mMessage.getTransactionID(), timerTask);
            this.mParent.getTimerQueue().schedule(timerTask, (long) MsrpUtil.getTimeout(this.mContext, this.mSlotId));
        } else {
            SLogger.dbg("[CONN][MSRP]", Integer.valueOf(this.mSlotId), "send, msrp report not required");
            this.mParent.onTransactionComplete(this, MsrpConstants.MSRP_SUCCESS);
        }

        this.mMessage.send(this.mParent.getOutputStream());
    }

    /**
     * Arms the timeout whatever the report class is, then asks the request to write its dummy
     * form.
     */
    public void sendDummy() throws IOException {
        MsrpTransaction.MsrpTransactionTimer timerTask = new MsrpTransaction.MsrpTransactionTimer(this, this);
        this.mTimers.put(this.mMessage.getTransactionID(), timerTask);
        this.mParent.getTimerQueue().schedule(timerTask, (long) MsrpUtil.getTimeout(this.mContext, this.mSlotId));
        this.mMessage.sendDummy(this.mParent.getOutputStream());
    }

    /**
     * A response with a different transaction ID completes the transaction with
     * MSRP_SESSION_DOES_NOT_EXIST and leaves the timer scheduled. A matching one cancels and drops
     * the timer before passing the response code on, so the timer cannot later report a timeout
     * for a transaction that is already complete.
     */
    public void onResponse(ResponseMessageData rsp) {
        if(!this.getID().equals(rsp.msrpData.transactionId)) {
            this.mParent.onTransactionComplete(this, MsrpConstants.MSRP_SESSION_DOES_NOT_EXIST);
        } else {
            TimerTask timerTask = (TimerTask)this.mTimers.get(rsp.msrpData.transactionId);
            if(timerTask != null) {
                timerTask.cancel();
                this.mTimers.remove(rsp.msrpData.transactionId);
                SLogger.dbg("[CONN][MSRP]", Integer.valueOf(this.mSlotId), "onResponse, timer removed for transaction id: " + rsp.msrpData.transactionId);
            }

            this.mParent.onTransactionComplete(this, rsp.responseCode);
        }
    }

    /**
     * Cancels and forgets the timer for the given ID; an unknown ID is ignored, so a second call
     * is harmless.
     */
    public void removeTimer(String transactionId) {
        SLogger.dbg("[CONN][MSRP]", Integer.valueOf(this.mSlotId), "Removes timer, id: " + transactionId);
        TimerTask timerTask = (TimerTask)this.mTimers.get(transactionId);
        if(timerTask != null) {
            timerTask.cancel();
            this.mTimers.remove(transactionId);
            SLogger.dbg("[CONN][MSRP]", Integer.valueOf(this.mSlotId), "onResponse, timer removed for transaction id: " + transactionId);
        }

    }

    /**
     * Hands the report to the parent before completing with the report's code; mTimers is not
     * touched here, and removeTimer is the separate way to cancel the timeout.
     */
    public void onReport(ReportMessageData report) {
        SLogger.dbg("[CONN][MSRP]", Integer.valueOf(this.mSlotId), "onReport");
        this.mParent.onReport(report);
        this.mParent.onTransactionComplete(this, report.responseCode.getValue());
    }

    public String getID() {
        return this.mMessage.getTransactionID();
    }

    int getStartRange() {
        return this.mMessage.getStartRange();
    }

    int getEndRange() {
        return this.mMessage.getEndRange();
    }

    boolean isDataRequest() {
        return MsrpConstants.isDataRequest(this.mMessage.getMethod());
    }

    /**
     * This method and isTransmissionAborted both cast mMessage to MsrpSendRequest, so they apply
     * only to transactions built by the send constructors.
     */
    boolean isLastTransaction() {
        MsrpSendRequest sendRequest = (MsrpSendRequest)this.mMessage;
        SLogger.dbg("[CONN][MSRP]", Integer.valueOf(this.mSlotId), "isLastTransaction: " + sendRequest.isTransferredCompletely());
        return sendRequest.isTransferredCompletely();
    }

    boolean isTransmissionAborted() {
        SLogger.dbg("[CONN][MSRP]", Integer.valueOf(this.mSlotId), "isTransmissionAborted");
        MsrpSendRequest sendRequest = (MsrpSendRequest)this.mMessage;
        return sendRequest.isTransmissionAborted();
    }

    /**
     * randomUUID sets the variant bits at the top of the low 64 bits, so the long is negative and
     * toHexString gives 16 hex digits.
     */
    private String generateID() {
        String id = Long.toHexString(UUID.randomUUID().getLeastSignificantBits());
        SLogger.dbg("[CONN][MSRP]", Integer.valueOf(this.mSlotId), "Generated ID: " + id);
        return id;
    }

    // Generates an ID whose end line does not occur inside the payload
    private String generateID(byte[] data) {
        SLogger.dbg("[CONN][MSRP]", Integer.valueOf(this.mSlotId), "generateID");
        // new String(data) decodes with the platform default charset, so the search runs over that
        // decoding of the payload.
        String stringBuffer = new String(data);

        String id;
        // Redraws until the end line for the candidate ID is absent from the payload; each draw is
        // a fresh 64-bit value, so a repeat is rarely needed.
        do {
            id = this.generateID();
        } while(stringBuffer.contains(MsrpBaseMessage.buildEndLineString(this.mSlotId, id)));

        return id;
    }

    /**
     * MSRP transaction owner interface
     */
    public interface MsrpTransactionIntf {

        /**
         * Called by onReport just before the matching onTransactionComplete.
         */
        void onReport(ReportMessageData reportData);

        void onTransactionComplete(MsrpTransaction transaction, int responseCode);

        /**
         * The Timer that runs every MsrpTransactionTimer; java.util.Timer runs tasks on its own
         * background thread, so onTransactionComplete can arrive from that thread.
         */
        Timer getTimerQueue();

        OutputStream getOutputStream();
    }

    /**
     * transaction timer handle
     */
    static class MsrpTransactionTimer extends TimerTask {
        final MsrpTransaction mOwner;
        MsrpTransaction mTransaction;

        MsrpTransactionTimer(MsrpTransaction mOwner, MsrpTransaction mTransaction) {
            this.mOwner = mOwner;
            SLogger.dbg("[CONN][MSRP]",mOwner.mSlotId,"Constructor");
            this.mTransaction = mTransaction;
        }

        @Override
        public void run() {
            SLogger.dbg("[CONN][MSRP]",mOwner.mSlotId,"run, Transaction: " + mTransaction.getID() + "timeout", LoggerTopic.MODULE);
            mOwner.mParent.onTransactionComplete(mTransaction, MsrpConstants.MSRP_TRANSACTION_TIMEOUT);
        }
    }
}
