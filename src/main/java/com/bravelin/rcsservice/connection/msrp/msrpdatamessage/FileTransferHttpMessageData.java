/*
 * Represents an incoming MSRP message whose body is a file-transfer-over-HTTP document, keeping
 * that body as text next to the MSRP, CPIM and MIME parts handed to the superclass. The
 * constructor reads the body from the channel once, into a final string. Callers then ask for
 * content type and size, and notify passes the object to the listener's FT-HTTP callback.
 */
package com.bravelin.rcsservice.connection.msrp.msrpdatamessage;

import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.CpimData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MimeData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MsrpData;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.IIncomingMsrpListener;
import com.bravelin.rcsservice.log.SLogger;

import java.nio.channels.SeekableByteChannel;

public class FileTransferHttpMessageData extends MsrpMessageData {

    public final String ftHttpText;

    public FileTransferHttpMessageData(int slotId, SeekableByteChannel bytes, MsrpData msrpData,
                                       CpimData cpimData, MimeData mimeData) {
        super(slotId, msrpData, cpimData, mimeData);
        SLogger.dbg(TAG, mSlotId, "Constructor");
        // Decoded with the platform default charset; getContentSize re-encodes with the same
        // charset so it reports the byte length, not the char count.
        ftHttpText = new String(parseData(bytes));
    }

    @Override
    public ContentType getContentType() {
        return ContentType.FT_HTTP;
    }

    @Override
    public int getContentSize() {
        return ftHttpText.getBytes().length;
    }

    /**
     * Logs only the body's character count, never the body text.
     */
    @Override
    public String toString() {
        return "FileTransferHttpMessageData{" +
                "text size= " + ftHttpText.length() + '\'' +
                "} " + super.toString();
    }

    /**
     * Double dispatch: the caller needs no type check, because this subclass picks onFtHttpMessage
     * itself.
     */
    @Override
    public void notify(IIncomingMsrpListener listener) {
        listener.onFtHttpMessage(this);
    }
}
