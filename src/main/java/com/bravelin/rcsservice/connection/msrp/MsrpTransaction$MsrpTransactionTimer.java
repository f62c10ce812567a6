package com.bravelin.rcsservice.connection.msrp;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.TimerTask;

/**
 * transaction timer handle
 */
class MsrpTransaction$MsrpTransactionTimer extends TimerTask {
    final MsrpTransaction mOwner;
    MsrpTransaction mTransaction;

    /**
     * Every caller shown passes the same transaction as both owner and target.
     */
    MsrpTransaction$MsrpTransactionTimer(MsrpTransaction mOwner, MsrpTransaction mTransaction) {
        this.mOwner = mOwner;
        SLogger.dbg("[CONN][MSRP]",mOwner.mSlotId,"Constructor");
        this.mTransaction = mTransaction;
    }

    /**
     * Fires after MsrpUtil.getTimeout milliseconds unless cancelled first, and reports the
     * transaction complete with 408.
     */
    @Override
    public void run() {
        SLogger.dbg("[CONN][MSRP]",mOwner.mSlotId,"run, Transaction: " + mTransaction.getID() + "timeout", LoggerTopic.MODULE);
        mOwner.mParent.onTransactionComplete(mTransaction, 408);
    }
}
