/*
 * Carries the received bytes of a file transfer chunk and its content type. Header data goes to
 * the MsrpMessageData superclass, and the body is filled by the inherited parseData from the
 * channel. notify routes the object to onFtMessage.
 */
package com.bravelin.rcsservice.connection.msrp.msrpdatamessage;

import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.CpimData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MimeData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MsrpData;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.IIncomingMsrpListener;

import java.nio.channels.SeekableByteChannel;

public class FileTransferMessageData extends MsrpMessageData {
    public final byte[] data;
    private final ContentType contentType;

    public FileTransferMessageData(int subId, ContentType contentType, SeekableByteChannel data, MsrpData msrpData, CpimData cpimData, MimeData mimeData) {
        super(subId, msrpData, cpimData, mimeData);
        this.contentType = contentType;
        // The channel parameter is named data, while this.data is the byte array that parseData
        // produces from it.
        this.data = parseData(data);
    }

    @Override
    public ContentType getContentType() {
        return contentType;
    }

    @Override
    public int getContentSize() {
        return (data != null) ? data.length : 0;
    }

    @Override
    public String toString() {
        // Logs only the byte count, not the content, so large or binary files are not expanded
        // into the string.
        return "FileTransferMessageData{" +
                "data size=" + getContentSize() +
                ", contentType=" + contentType +
                "} " + super.toString();
    }

    @Override
    public void notify(IIncomingMsrpListener delegate) {
        delegate.onFtMessage(this);
    }
}
