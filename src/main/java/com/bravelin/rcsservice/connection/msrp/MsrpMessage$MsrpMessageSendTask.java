package com.bravelin.rcsservice.connection.msrp;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.io.IOException;

/**
 * Drains the message's to-do list in FIFO order on its own thread, then clears mTask.
 */
class MsrpMessage$MsrpMessageSendTask extends Thread {
    final MsrpMessage msrpMessage;

    MsrpMessage$MsrpMessageSendTask(MsrpMessage message) {
        super();
        this.msrpMessage = message;
    }

    public void run() {
        SLogger.dbg("[CONN][MSRP]", Integer.valueOf(this.msrpMessage.mSlotId),
                "run, Message: " + this.msrpMessage.mMessageId + ", to send: " + this.msrpMessage.mToDoList.size());
        while (!this.msrpMessage.mToDoList.isEmpty()) {
            MsrpTransaction transaction = (MsrpTransaction) this.msrpMessage.mToDoList.remove(0);
            try {
                if (transaction.isDataRequest()) {
                    // Registered before sending, so that a response that arrives quickly still
                    // finds its transaction.
                    this.msrpMessage.mTransactions.put(transaction.getID(), transaction);
                    transaction.send(this.msrpMessage.mIsCancelled);
                } else {
                    transaction.send();
                }
                // Cancellation is checked after each send. The rest of the queue is discarded.
                if (this.msrpMessage.mIsCancelled) {
                    this.msrpMessage.mToDoList.clear();
                    break;
                }
            } catch (IOException e) {
                SLogger.dbg("[CONN][MSRP]", Integer.valueOf(this.msrpMessage.mSlotId), "Exception is sending data",
                        LoggerTopic.MODULE);
                e.printStackTrace();
                this.msrpMessage.mParent.onError(this.msrpMessage.mMessageId, -1);
            }
        }
        this.msrpMessage.mTask = null;
        SLogger.dbg("[CONN][MSRP]", Integer.valueOf(this.msrpMessage.mSlotId),
                "run, Message: " + this.msrpMessage.mMessageId + " send done", LoggerTopic.MODULE);
    }
}
