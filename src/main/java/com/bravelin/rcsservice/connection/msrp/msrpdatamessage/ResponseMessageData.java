/*
 * Represents a response to an MSRP request. It holds the MSRP part and a numeric response code,
 * leaves the CPIM and MIME parts null, and delivers itself to the listener's onResponseMessage
 * callback.
 */
package com.bravelin.rcsservice.connection.msrp.msrpdatamessage;

import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MsrpData;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.IIncomingMsrpListener;
import com.bravelin.rcsservice.log.SLogger;

public class ResponseMessageData extends MsrpMessageData {
    public final int responseCode;

    public ResponseMessageData(int slotId, MsrpData msrpData, int responseCode) {
        // Responses carry no CPIM or MIME part, so both inherited fields are null.
        super(slotId, msrpData, null, null);
        SLogger.dbg(TAG, mSlotId, "Constructor");
        this.responseCode = responseCode;
    }

    @Override
    public String toString() {
        return "ResponseMessageData{" +
                "responseCode=" + responseCode +
                "} " + super.toString();
    }

    @Override
    public void notify(IIncomingMsrpListener listener) {
        listener.onResponseMessage(this);
    }
}
