/*
 * Holds one parsed MSRP message for a slot, with its optional CPIM and MIME parts, and hands it to
 * an IIncomingMsrpListener through notify, which each subclass implements by choosing its own
 * callback. Subclasses that do not override them report an INVALID content type and a content size
 * of 0.
 */
package com.bravelin.rcsservice.connection.msrp.msrpdatamessage;

import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.CpimData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MimeData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MsrpData;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.IIncomingMsrpListener;
import com.bravelin.rcsservice.log.SLogger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;

public abstract class MsrpMessageData {
    protected static final String TAG = "[CONN][MSRP]";

    /**
     * Slot id used to tag the log lines this object and its subclasses write.
     */
    protected final int mSlotId;

    public final MsrpData msrpData;
    public final CpimData cpimData;
    public final MimeData mimeData;

    public MsrpMessageData(int slotId, MsrpData msrpData, CpimData cpimData, MimeData mimeData) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mSlotId = slotId;
        this.msrpData = msrpData;
        this.cpimData = cpimData;
        this.mimeData = mimeData;
    }

    /**
     * Reads the channel from its current position into a buffer sized to the whole channel and
     * returns that buffer's backing array. On an IOException the error is logged and null is
     * returned, so callers must handle null.
     */
    public byte[] parseData(SeekableByteChannel parsedData) {
        ByteBuffer buffer;
        try {
            // The long size is cast to int, so the channel's size must fit in an int.
            buffer = ByteBuffer.allocate((int) parsedData.size());
            parsedData.read(buffer);
        } catch (IOException e) {
            SLogger.err(TAG, mSlotId, "Parse error", e);
            return null;
        }
        return buffer.array();
    }

    public abstract void notify(IIncomingMsrpListener chatSession);

    public ContentType getContentType() {
        return ContentType.INVALID;
    }

    @Override
    public String toString() {
        return "MsrpMessageData{" + "msrpData=" + msrpData + ", cpimData=" + cpimData + ", mimeData="
                + mimeData + '}';
    }

    public int getContentSize() {
        return 0;
    }
}
