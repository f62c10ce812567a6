/*
 * Represents an MSRP report that carries the MSRP part and a status code, has no CPIM or MIME
 * part, and delivers itself to the listener's onReportMessage callback.
 */
package com.bravelin.rcsservice.connection.msrp.msrpdatamessage;

import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MsrpData;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.parser.common.MsrpStatusCode;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.IIncomingMsrpListener;
import com.bravelin.rcsservice.log.SLogger;

public class ReportMessageData extends MsrpMessageData {
    /**
     * Status code from the report, set once in the constructor and typed as MsrpStatusCode rather
     * than a plain int.
     */
    public final MsrpStatusCode responseCode;

    public ReportMessageData(int slotId, MsrpData msrpData, MsrpStatusCode responseCode) {
        // A report has no CPIM or MIME part, so cpimData and mimeData stay null and any code
        // reading them must check for null.
        super(slotId, msrpData, null, null);
        this.responseCode = responseCode;
        SLogger.dbg(TAG, mSlotId, "Constructor");
    }

    @Override
    public ContentType getContentType() {
        return ContentType.INVALID;
    }

    @Override
    public String toString() {
        return "ReportMessageData{" +
                "responseCode=" + responseCode +
                "} " + super.toString();
    }

    @Override
    public void notify(IIncomingMsrpListener listener) {
        listener.onReportMessage(this);
    }

    @Override
    public int getContentSize() {
        return 0;
    }
}
