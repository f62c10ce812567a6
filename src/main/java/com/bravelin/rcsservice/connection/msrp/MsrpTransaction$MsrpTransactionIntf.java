package com.bravelin.rcsservice.connection.msrp;

import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.ReportMessageData;

import java.io.OutputStream;
import java.util.Timer;

/**
 * MSRP transaction owner interface
 */
public interface MsrpTransaction$MsrpTransactionIntf {

    void onReport(ReportMessageData reportData);

    /**
     * Called with 200, 408, 481, or the peer's response or report code.
     */
    void onTransactionComplete(MsrpTransaction transaction, int responseCode);

    Timer getTimerQueue();

    OutputStream getOutputStream();
}
