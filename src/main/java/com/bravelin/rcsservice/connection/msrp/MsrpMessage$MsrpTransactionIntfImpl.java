package com.bravelin.rcsservice.connection.msrp;

import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.ReportMessageData;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.io.OutputStream;
import java.util.Timer;

/**
 * Implements the methods needed by the transaction to access the Message
 */
class MsrpMessage$MsrpTransactionIntfImpl implements
        MsrpTransaction$MsrpTransactionIntf {
    final MsrpMessage msrpMessage;

    MsrpMessage$MsrpTransactionIntfImpl(MsrpMessage message) {
        msrpMessage = message;
    }

    @Override
    public Timer getTimerQueue() {
        // This is null for a message built by the receive constructor.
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
        if (200 == statusCode) {
            // Only a 200 removes the transaction from the routing map; a failed transaction stays
            // registered.
            msrpMessage.mTransactions.remove(t.getID());
            int startRange = t.getStartRange();
            SLogger.dbg(MsrpMessage.TAG, msrpMessage.mSlotId,
                    "onTransactionComplete, transaction id: "
                            + t.getID() + ", start range: " + t.getStartRange() + ", status code: "
                            + statusCode);
            // A start range of -1 means the transaction carried no byte range; then only a data
            // request counts as transferred.
            if (-1 != startRange) {
                msrpMessage.mParent.onTransferUpdate(msrpMessage.mMessageId, t.getStartRange(),
                        t.getEndRange());

                // An mSize of -1 means the total is unknown, so completion then depends on the
                // last-chunk or aborted flags.
                if ((-1 != msrpMessage.mSize && t.getEndRange() == msrpMessage.mSize)
                        || t.isLastTransaction()
                        || t.isTransmissionAborted()) {
                    msrpMessage.mParent.onTransferred(msrpMessage.mMessageId);
                }

            } else if (t.isDataRequest()) {
                msrpMessage.mParent.onTransferred(msrpMessage.mMessageId);
            }
        } else {
            SLogger.dbg(MsrpMessage.TAG, msrpMessage.mSlotId,
                    "onTransactionComplete, Message: " + msrpMessage.mMessageId
                            + ", error:" + statusCode + " (" + t.getID() + ")");
            // One failed chunk fails the whole message.
            msrpMessage.mParent.onError(msrpMessage.mMessageId, statusCode);
        }
    }

    @Override
    public void onReport(ReportMessageData msrpData) {
        SLogger.dbg(MsrpMessage.TAG, msrpMessage.mSlotId,
                "onReport, Report for :" + msrpMessage.mMessageId + " "
                        + msrpData.msrpData.startRange + "-" + msrpData.msrpData.endRange + " code: "
                        + msrpData.responseCode);

        // A report whose end range reaches the total size means the whole message was delivered.
        // For example, with mSize 1000, a 1-1000 report is delivered and a 1-500 report is a
        // partial update.
        if (-1 != msrpMessage.mSize && msrpData.msrpData.endRange == msrpMessage.mSize) {
            msrpMessage.mParent.onDelivered(msrpMessage.mMessageId, msrpData.responseCode.getValue());
        } else {
            msrpMessage.mParent.onDeliverUpdate(msrpMessage.mMessageId,
                    msrpData.msrpData.startRange, msrpData.msrpData.endRange,
                    msrpData.responseCode.getValue());
        }
    }
}
